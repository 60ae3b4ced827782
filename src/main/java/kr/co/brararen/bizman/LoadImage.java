package kr.co.brararen.bizman;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class LoadImage extends AsyncTask<String, String, Object> {

	public interface Listener
	{
		void onFinished(Bitmap _bmp);
	}

	private final Listener _listener;

	public LoadImage(Listener _listener)
	{
		this._listener = _listener;
	}

	protected Object doInBackground(String... args)
	{
		Bitmap bitmap = null;

		try
		{
			if (Cmf.hasPrefix(args[0], "/"))
			{
				bitmap = BitmapFactory.decodeFile(args[0]);
			}

			else
			{
				args[0] = (Cmf.hasPrefix(args[0], "http") ? "" : "http://") + args[0];
				bitmap = Cmf.getBitmapFromURL(args[0]);
			}
		}

		catch (Exception ex)
		{
			// On failure the listener still runs, receiving a null bitmap.
			Cmf._lastMessage = ex.getMessage();
		}

		return bitmap;
	}

	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);

		if (_listener != null)
			_listener.onFinished((Bitmap)result);
	}
}
