/*
 * Runs a server query on an AsyncTask worker thread and hands the parsed reply to a Listener on
 * the UI thread. doInBackground puts any setArgs values first and lets Listener.onStart supply its
 * own result. Otherwise it builds a form-style body from Cmf._id, Cmf._pwd, an optional tran flag
 * and the query pieces, and posts it with Cmf.ajax. onPostExecute turns "@@" into ":" and uses
 * parseJson to make rows of ordered column-to-value maps. Cmf.__loading is raised at the start of
 * doInBackground and lowered in onPostExecute, and Cmf._lastMessage carries error text between the
 * steps.
 */
package kr.co.brararen.bizman;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Ajax extends AsyncTask<String, String, Object> {
    private final Listener _listener;
    /**
     * Shared by every instance: each constructor resets it to an empty array, and parseJson
     * overwrites it with the header of the last tabular reply.
     */
    static public String[] _names = null;
    /**
     * Prepended to the execute arguments; set through setArgs before execute.
     */
    public String[] _args = null;

    public Ajax(Listener listener) {
        _names = new String[0];
        _listener = listener;
    }

    @Override
    protected Object doInBackground(String... strings) {
        // Lowered only in onPostExecute's finally, so the busy counter stays raised from here
        // until the listener has been called.
        Cmf.__loading++;
        try {
            // Example: setArgs("a") then execute("b") gives ["a","b"].
            strings = _args != null ? Cmf.concat(_args, strings) : strings;
            // With no arguments at all it pauses 100 ms; reading strings[0] below then throws
            // unless onStart returns a value, and the catch returns null.
            if (strings.length == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            // A non-null value here skips the server call and goes straight to onPostExecute.
            Object obj = _listener.onStart(strings);
            if (obj != null) {
                return obj;
            }
            // The tran flag is added only when ";|" occurs after the first character of the first
            // argument, because a match at index 0 gives 0 and fails the > 0 test.
            String s = "&id=" + Cmf._id + "&pwd=" + Cmf._pwd + (strings[0].indexOf(";|") > 0 || strings[0].indexOf(";|") > 0 ? "&tran=true" : "") + "&query=";
            int iter = 0;
            // The first piece follows "&query=" as is; later pieces get "&" unless they already
            // start with it. Example: ["select 1","a=1","&b=2"] gives "...&query=select
            // 1&a=1&b=2".
            for (String arg : strings) {
                if (iter > 0 && arg.indexOf('&') != 0) {
                    s += "&" + arg;
                } else {
                    s += arg;
                }
                ++iter;
            }
            return Cmf.ajax(Cmf.getServerUrl(), s);
        } catch (Exception e) {
            // The null return makes onPostExecute report its fixed connection-failure message
            // instead of this text.
            Cmf._lastMessage = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        try {
            if (_listener == null) {
                return;
            }
            ArrayList<LinkedHashMap<String, String>> list = null;
            // Null means the request threw or returned nothing.
            if (obj == null) {
                _listener.onFinished(obj, "서버 연결에 실패하였습니다.");
                return;
            } else if (!(obj instanceof String)) {
                _listener.onFinished(obj, "");
                return;
            }
            String str = (String) obj;
            // Done before parsing so that the "code:" and "output:" checks in parseJson see
            // colons.
            str = str.replaceAll("@@", ":");
            list = parseJson(str);
            if (list != null) {
                _listener.onFinished(list, "");
            } else {
                // The message is whatever parseJson left in Cmf._lastMessage.
                _listener.onFinished(null, Cmf._lastMessage);
            }
        } finally {
            // Runs on every early return too, balancing the increment in doInBackground.
            Cmf.__loading--;
        }
    }

    /**
     * Returns a list of rows, or null on an error reply, with the error text left in
     * Cmf._lastMessage. A reply without the '\036' separator is read as a bracketed status reply;
     * one with it is read as a table.
     */
    static public ArrayList<LinkedHashMap<String, String>> parseJson(String str) {
        ArrayList<LinkedHashMap<String, String>> list = new ArrayList();
        if (str == null) {
            Cmf._lastMessage = "서버 연결에 실패하였습니다.";
            return null;
        }
        // Set to the raw reply first, so every null return below that does not overwrite it
        // reports the raw text.
        Cmf._lastMessage = str;
        // An empty string skips this branch and yields an empty list below.
        if (str.length() > 0 && str.indexOf('\036') < 0) {         //에러 응답
            // "[{code:1" counts as success; any other code is an error reply.
            if (str.indexOf("[{code:") >= 0) {
                if (str.indexOf("[{code:1") >= 0) {
                    //output 배열 추출
                    if (str.indexOf("output:") >= 0) {
                        // Splitting on double quotes puts each quoted value in its own token.
                        // Example: [{code:1,msg:"ok",output:["a","b"],cnt:2}] gives tokens "ok",
                        // ",output:[", "a", ",", "b", "],cnt:2}]", so rows {output:a} and
                        // {output:b}. The marker token is not added because enable turns on only
                        // after the add check.
                        String[] tokens = str.split("[\"]", -1);
                        boolean enable = false;
                        for (int iter = 0; iter < tokens.length; iter++) {
                            if (tokens[iter].indexOf("],cnt:") == 0) {
                                enable = false;
                            }
                            if (tokens[iter].equals(",") || tokens[iter].equals("null")) {
                                continue;
                            }
                            if (enable) {
                                LinkedHashMap<String, String> map = new LinkedHashMap();
                                map.put("output", tokens[iter]);
                                list.add(map);
                            }
                            if (tokens[iter].equals(",output:[")) {
                                enable = true;
                            }
                        }
                    }
                    // A success reply without "output:" returns an empty list.
                    return list;
                } else {
                    String[] tokens = str.split("[\"]", -1);
                    if (tokens.length > 1) {
                        // The first quoted text becomes the message, with the SQL Server exception
                        // prefix removed.
                        Cmf._lastMessage = tokens[1].replaceAll("com.microsoft.sqlserver.jdbc.SQLServerException: ", "");
                    }
                    return null;
                }
            }
            return null;
        }

        String[] lines = str.split(String.valueOf('\036'), -1);
        // Exactly two parts with a non-empty second part means the second part is an error
        // message.
        if (lines.length == 2 && lines[1].length() > 0) {
            Cmf._lastMessage = lines[1];
            return null;
        }
        if (lines.length > 1) {
            // Without a "//" line the header is lines[0] and data starts at lines[3], so lines[1]
            // and lines[2] are skipped. A "//" first line moves both down by one.
            int offset = 3;
            LinkedHashMap<String, String> cols = new LinkedHashMap();
            if (lines[0].indexOf("//") == 0) {
                lines[0] = lines[0].substring(2);
                String[] values = lines[0].split(String.valueOf('\034'), -1);
                LinkedHashMap<String, String> map = new LinkedHashMap();
                for (int iter = 0; iter < values.length; iter++) {
                    String split[] = values[iter].split(":", -1);
                    // Each pair needs a ':'. Example: "qty__2:5" records alias qty__2 for base
                    // column qty and puts qty__2=5 in the first row.
                    cols.put(split[0], split[0].split("__")[0]);
                    map.put(split[0], split[1]);
                }
                list.add(map);
                offset += 1;
            }
            _names = lines[offset - 3].split(String.valueOf('\034'), -1);
            for (int iter = offset; iter < lines.length; iter++) {
                LinkedHashMap<String, String> map = new LinkedHashMap();
                String[] values = lines[iter].split(String.valueOf('\034'), -1);
                for (int index = 0; index < _names.length; index++) {
                    // Each row needs at least as many fields as there are names. Example:
                    // "red##FF0000" stores red under the column and "#FF0000" under the column
                    // name plus "_xcrs".
                    String[] v = values[index].split("##", -1);
                    map.put(_names[index], v[0]);

                    if (v.length > 1) {
                        map.put(_names[index] + "_xcrs", "#" + v[1]);
                    }
                }
                // Each alias from the "//" line copies its base column's value in this row, or ""
                // when that column is missing.
                for (String as : cols.keySet()) {
                    if (map.containsKey(cols.get(as))) {
                        map.put(as, map.get(cols.get(as)));
                    } else {
                        map.put(as, "");
                    }
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * Fire-and-forget: onStart returns null, so the query always goes to the server, and the reply
     * is ignored.
     */
    static public void postSql(String query) {
        new Ajax(new Ajax.Listener() {
            @Override
            public Object onStart(String... strings) {
                return null;
            }

            @Override
            public void onFinished(Object obj, String message) {
            }
        }).execute(query);
    }

    /**
     * Must be called before execute, because doInBackground reads _args. It returns this for
     * chaining.
     */
    public Ajax setArgs(String... args) {
        _args = args;
        return this;
    }

    /**
     * onStart is called on the worker thread and onFinished on the UI thread.
     */
    public interface Listener {
        Object onStart(String... strings);

        void onFinished(Object obj, String message);
    }
}
