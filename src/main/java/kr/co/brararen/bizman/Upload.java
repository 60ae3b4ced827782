/*
 * Runs Cmf.upload in the background with the file parameter, plus a second parameter when one is
 * given. It returns "" on success or an error message otherwise, and onPostExecute passes that
 * result to the listener. The loading counter is raised and lowered within doInBackground.
 */
package kr.co.brararen.bizman;

import android.os.AsyncTask;

public class Upload extends AsyncTask<String, String, String> {
	public interface Listener {
		void onFinished(String result);
	}

	private final Listener _listener;

	public Upload(Listener listener) {
		_listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		Cmf.__loading++;
		try {
			if(params.length == 0) {
				return "업로드할 파일을 입력하세요.";
			}
			
			boolean result = false;			

			// The second parameter is passed only when present, and any parameters after it are
			// ignored.
			if(params.length > 1) result = Cmf.upload(params[0], Cmf.getUploadUrl(), params[1]);
			else result = Cmf.upload(params[0], Cmf.getUploadUrl());

			String ret = "네트워크 연결에 실패하였습니다.";
			if (result) {
				ret = "";
			}
			return ret;
		}catch(Exception ex){
			// The exception message is also stored in Cmf._lastMessage and may be null.
			Cmf._lastMessage = ex.getMessage();
			return Cmf._lastMessage;
		} finally {
			Cmf.__loading--;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (_listener == null) return;

		_listener.onFinished(result);
	}

}
