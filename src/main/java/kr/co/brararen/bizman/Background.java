/*
 * Runs Listener.onBackground on an AsyncTask worker thread and delivers its String result to
 * onFinished on the UI thread. Unlike Ajax, Cmf.__loading is raised only while the background call
 * runs. Exceptions are stored in Cmf._lastMessage and leave the result null.
 */
package kr.co.brararen.bizman;

import android.os.AsyncTask;

public class Background extends AsyncTask<String, String, String> {
    public interface Listener {
        public String onBackground(String... strings);
        public void onFinished(String result);
    }

    /**
     * Carries the value from the worker to onPostExecute; the task's own return value is not used.
     */
    public String _result = null;
    private final Listener _listener;

    public Background(Listener listener) {
        _listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        ++Cmf.__loading;
        try {
            // Reset first, so a call that throws delivers null rather than an earlier result.
            _result = null;
            _result = _listener.onBackground(strings);
        } catch (Exception e) {
            Cmf._lastMessage = e.getMessage();
        } finally {
            --Cmf.__loading;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String obj) {
        super.onPostExecute(obj);
        // Receives null if onBackground threw or returned null.
        _listener.onFinished(_result);
    }
}
