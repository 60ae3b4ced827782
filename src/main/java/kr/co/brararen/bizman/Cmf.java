/*
 * Central static toolkit for the app: it holds process-wide state in static fields (current
 * context, session cookie, login credentials, settings row, scanner buffer, tick counters) and
 * offers formula evaluation, number and date formatting, dialogs, HTTP and raw-socket transfers,
 * and screen launching. Many methods read _context, so it must be set first, and getSettings,
 * setSettings and the deferred path of startActivity also cast it to BizActivity. Settings follow
 * a load, edit, save order: getSettings fills _settings from the database, gets and sets work only
 * in memory, and setSettings writes the whole map back. startTimer runs a 200 ms loop that mirrors
 * __loading onto the loading view and passes buffered scanner input to OnScan.
 */
package kr.co.brararen.bizman;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cmf {
	/**
	 * Program IDs already launched through startActivity, each mapped to "YES"; an ID found here
	 * makes startActivity return false without opening anything.
	 */
	public static LinkedHashMap<String, String> _activities = new LinkedHashMap<String, String>();
	/**
	 * One Toast is created on first use and then reused with new text, so repeated messages
	 * replace each other rather than queueing.
	 */
	public static Toast _toast = null;
	/**
	 * In-memory copy of the single Settings row; getSettings may replace the map object itself, so
	 * callers should not keep an old reference to it.
	 */
	public static LinkedHashMap<String, String> _settings = new LinkedHashMap<String, String>();
	public static Context _main = null;
	public static Context _context = null;
	public static MainActivity _mainActivity = null;
	/**
	 * _cookie is sent with every ajax call and replaced by any Set-Cookie header in a response;
	 * _lastMessage holds the exception message of the last failed ajax call and is what
	 * toastLastMessage shows; _id and _pwd go into the form that startActivity posts.
	 */
	public static String _deviceId = "", _token = "", _str_code = "9999", _id = "", _pwd = "", _cookie="", _lastMessage = "";
	public static String _sessionForm = "";
	/**
	 * Counter rather than a flag: while it is above zero the timer loop shows the loading view,
	 * and it also blocks scanner dispatch.
	 */
	public static int __loading = 0;
	public static Timer _timer = null;
	public static boolean _hardware_keyboard = false;
	public static LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> _codes = new LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>();
	/**
	 * getWeek indexes this array with DAY_OF_WEEK - 1, so Sunday maps to the first entry.
	 */
	public static String[] _dayName = new String[] {"일", "월", "화", "수", "목", "금", "토", "계"};
	/**
	 * Characters collected from a barcode reader; the timer loop dispatches and then clears it
	 * once _workingTick has counted down to zero.
	 */
	public static String _scancode = "";
	/**
	 * Both are counted in 200 ms timer ticks: _workingTick is a quiet period before scanner input
	 * is flushed, and _deactivateTick grows by one per tick once it has been set above zero.
	 */
	public static long _workingTick = 0, _deactivateTick = 0;

	/**
	 * Callback used by prompt to hand back the text typed into its field when OK is pressed.
	 */
	public interface Listener {
		public void OnOK(String value);
	}

	/**
	 * _op finds the four arithmetic operators; _var finds identifiers that start with a letter;
	 * _embrace finds one parenthesised group that contains no inner parentheses.
	 */
	public static Pattern _op = Pattern.compile("[\\+\\-\\*\\/]");
	public static Pattern _var = Pattern.compile("[a-zA-Z]+[a-zA-Z0-9_]*\\b");
	public static Pattern _embrace = Pattern.compile("\\(([^())]+)\\)");
	/**
	 * Evaluates "formula = format": identifiers on the left are replaced by their values from
	 * args, the result is computed by calc(String), and the trimmed right side is passed on as the
	 * format; for example "qty*prc = int" with qty 3 and prc 1.6 becomes "3*1.6", then 4.8, then
	 * "5".
	 */
	public static String calc(String expression, LinkedHashMap<String, String> args) {
		// The -1 limit keeps an empty part after a trailing "=", so "a=" yields the format "",
		// which toCurrency treats the same as no format.
		String exprs[] = expression.split("=", -1);
		exprs[0] = exprs[0].trim();
		StringBuffer buffer=null;
		Matcher m = _var.matcher(exprs[0]);
		while(m.find()) {
			if(buffer == null) buffer=new StringBuffer();
			// Names that are absent from args become "0", so an unknown variable zeroes its term
			// instead of failing.
			m.appendReplacement(buffer, args.containsKey(m.group()) ? args.get(m.group()) : "0");
		}
		if(buffer!=null) {
			m.appendTail(buffer);
			exprs[0] = buffer.toString();
		}
		// When no "=" is present the format is null, so a fractional result keeps two decimals,
		// e.g. 4.8 becomes "4.80".
		return toCurrency(calc(exprs[0]), (exprs.length > 1) ? exprs[1].trim() : null);
	}
	/**
	 * Same substitution as calc with string arguments, but the values are doubles rendered by
	 * Double.toString, e.g. 1.5 becomes "1.5".
	 */
	public static String calc2(String expression, LinkedHashMap<String, Double> args) {
		String exprs[] = expression.split("=", -1);
		exprs[0] = exprs[0].trim();
		StringBuffer buffer=null;
		Matcher m = _var.matcher(exprs[0]);
		while(m.find()) {
			if(buffer == null) buffer=new StringBuffer();
			m.appendReplacement(buffer, args.containsKey(m.group()) ? Double.toString(args.get(m.group())) : "0");
		}
		if(buffer!=null) {
			m.appendTail(buffer);
			exprs[0] = buffer.toString();
		}
		return toCurrency(calc(exprs[0]), (exprs.length > 1) ? exprs[1].trim() : null);
	}
	/**
	 * Returns the numeric value of an expression as a Double.toString string, or "0" when anything
	 * fails or the result is infinite or NaN, e.g. after division by zero.
	 */
	public static String calc(String expression) {
		try {
			StringBuffer buffer=null;
			// Each parenthesised group without inner parentheses is evaluated recursively and
			// replaced by its value in a single pass; "(1+2)*3" becomes "3.0*3".
			Matcher m = _embrace.matcher(expression);
			while(m.find()) {
				if(buffer == null) buffer=new StringBuffer();
				String result = m.group().substring(1);
				result = result.substring(0, result.length() - 1);
				m.appendReplacement(buffer, calc(result));
			}
			if(buffer!=null) {
				m.appendTail(buffer);
				expression = buffer.toString();
			}
			// An expression without operators is returned as its own parsed value; when an
			// operator is found, this value is overwritten by the first operand.
			double result=parseDouble(expression);
			String vars[] = null;
			int idx=0;
			m = _op.matcher(expression);
			// Operands come from splitting on the same operator set and are folded strictly left
			// to right with no precedence, so "2+3*4" gives 5 and then 20.
			while(m.find()) {
				if(vars == null) {
				    vars = expression.split("[\\+\\-\\*\\/]", -1);
				    result = parseDouble(vars[idx++]);
				}
				switch(m.group().charAt(0)) {
				case '+': result += parseDouble(vars[idx++]); break;
				case '-': result -= parseDouble(vars[idx++]); break;
				case '*': result *= parseDouble(vars[idx++]); break;
				case '/': result /= parseDouble(vars[idx++]); break;
				}
			}
			// Non-finite results are normalised to "0" so callers always receive a number they can
			// format.
			if(Double.isInfinite(result) || Double.isNaN(result)) expression = "0"; else expression = Double.toString(result);
		} catch(Exception e) {
			expression = "0";
		}
		return expression;
	}
	/**
	 * True only when the first argument equals (case-sensitive) one of the others; a null or
	 * missing first argument gives false.
	 */
	public static boolean isOneOf(String... args) {
		if(args.length == 0 || args[0] == null) return false;
		String src = args[0];
		for(int i = 1; i < args.length; i++) {
			if(src.equals(args[i])) return true;
		}
		return false;
	}
	/**
	 * Only the first argument is lower-cased before the test, the candidates are not; true when
	 * some candidate appears at position 0.
	 */
	public static boolean hasPrefix(String... args) {
		if(args.length == 0 || args[0] == null) return false;
		String src = args[0].toLowerCase();
		for(int i = 1; i < args.length; i++) {
			String prefix = args[i];
			int idx = src.indexOf(prefix);
			if(idx == 0) return true;
		}
		return false;
	}
	/**
	 * Checks that the first occurrence of a candidate sits exactly at the end of the lower-cased
	 * name; e.g. "unit_prc" with "prc" finds index 5, which equals 8 - 3, so it matches.
	 */
	public static boolean hasPostfix(String... args) {
		if(args.length == 0 || args[0] == null) return false;
		String src = args[0].toLowerCase();
		for(int i = 1; i < args.length; i++) {
			String postfix = args[i];
			int idx = src.indexOf(postfix);
			if(idx >= 0 && idx == (src.length() - postfix.length())) return true;
		}
		return false;
	}
	/**
	 * Column names ending in ipsu_qty, prc or rate are excluded from totals; everything else
	 * counts as summable.
	 */
	public static boolean isNeedToSum(String name) {
		return !hasPostfix(name, "ipsu_qty", "prc", "rate");
	}
	public static boolean isNumeric(String name) {
		return hasPostfix(name, "qty", "amount", "amt", "prc", "price", "rate", "unit");
	}
	/**
	 * Extracts the value after "tag:" made of letters, digits, Hangul, '|' and spaces, trimmed;
	 * "width:100 align:left" with tag "align" gives "left", and no match returns defaults.
	 */
	public static String cut(String src, String tag, String defaults) {
		Pattern p = Pattern.compile(tag+":[a-zA-Z0-9가-힣| ]*");
		Matcher m = p.matcher(src);
		if(m.find()) {
			return m.group().substring(tag.length() + 1).trim();
		}
		else return defaults;
	}
	public static boolean isDate(String name) {
		return hasPostfix(name, "date", "dates");
	}
	public static String toCurrency(double number) {
		return toCurrency(number, false, null);
	}
	public static String toCurrency(String number) {
		return toCurrency(number, false, null);
	}
	public static String toCurrency(double number, String format) {
		return toCurrency(number, false, format);
	}
	public static String toCurrency(String number, String format) {
		return toCurrency(number, false, format);
	}
	public static String toCurrency(double number, boolean zeroEmpty) {
		return toCurrency(number, zeroEmpty, null);
	}
	public static String toCurrency(String number, boolean zeroEmpty) {
		return toCurrency(number, zeroEmpty, null);
	}
	/**
	 * zeroEmpty turns an exact zero into "". Any non-empty format forces whole-number grouping;
	 * without one, values with a fractional part get two decimals, so 1234.5 gives "1,234.50" and
	 * 1234 gives "1,234".
	 */
	public static String toCurrency(double number, boolean zeroEmpty, String format) {
		if(zeroEmpty && number == 0) return "";
		if(format != null && format.length() > 0) {
			DecimalFormat df = new DecimalFormat("#,##0");
			return df.format(number);
		} else {
			if(number - Math.floor(number) > 0) {
				DecimalFormat df = new DecimalFormat("#,##0.00");
				return df.format(number);
			} else {
				DecimalFormat df = new DecimalFormat("#,##0");
				return df.format(number);
			}
		}
	}
	/**
	 * Commas are removed before parsing, so "1,234.5" also gives "1,234.50"; unparsable or null
	 * input returns "0", even when zeroEmpty is set.
	 */
	public static String toCurrency(String number, boolean zeroEmpty, String format) {
		try {
			return toCurrency(Double.parseDouble(number.replaceAll(",","")), zeroEmpty, format);
		} catch(Exception e) {
			return "0";
		}
	}
	/**
	 * Removes '/' and '-' and then regroups by digit count: 14 digits become "yyyy-MM-dd
	 * HH:mm:ss", 8 become "1234-56-78" style, 6 and 4 are split into two-digit groups, and any
	 * other length comes back stripped but unchanged.
	 */
	public static String toDate(String value) {
		String s = value.replaceAll("/","").replaceAll("-","");
		if(s.length() == 14) return s.substring(0,4)+"-"+s.substring(4,6)+"-"+s.substring(6,8)+" "+s.substring(8,10)+":"+s.substring(10,12)+":"+s.substring(12);
		else if(s.length() == 8) return s.substring(0,4)+"-"+s.substring(4,6)+"-"+s.substring(6);
		else if(s.length() == 6) return s.substring(0,2)+"-"+s.substring(2,4)+"-"+s.substring(4);
		else if(s.length() == 4) return s.substring(0,2)+"-"+s.substring(2);
		return s;
	}
	/**
	 * Values with a '-' after the first character are used as they are, others go through toDate
	 * first; parts then get Korean unit suffixes, and parseInt drops leading zeros, so "0012"
	 * prints as 12.
	 */
	public static String toDateLocale(String value) {
		String tmp = (value.indexOf("-") > 0) ? value:toDate(value);
		String[] tmps = tmp.split("-");
		if(tmps.length == 2) {
			// A two-part value whose first part has four digits is read as year and month;
			// otherwise the two parts are read as month and day.
			if(tmps[0].length() == 4) return parseInt(tmps[0]) + "년 " + parseInt(tmps[1]) + "월";
			else return parseInt(tmps[0]) + "월 " + parseInt(tmps[1]) + "일";
		} else if(tmps.length == 3) {
			return parseInt(tmps[0]) + "년 " + parseInt(tmps[1]) + "월 " + parseInt(tmps[2]) + "일";
		}
		return tmp;
	}
	/**
	 * Comma-tolerant parse that returns 0 for null, empty or malformed text instead of throwing;
	 * parseLong and parseInt below follow the same rule.
	 */
	public static double parseDouble(String number) {
		double d = 0;
		try {
			d = Double.parseDouble(number.replaceAll(",",""));
		} catch(Exception e) {
		}
		return d;
	}
	public static long parseLong(String number) {
		long l = 0;
		try {
			l = Long.parseLong(number.replaceAll(",",""));
		} catch(Exception e) {
		}
		return l;
	}
	public static int parseInt(String number) {
		int i = 0;
		try {
			i = Integer.parseInt(number.replaceAll(",",""));
		} catch(Exception e) {
		}
		return i;
	}
	/**
	 * Returns the digest as 32 lowercase hex digits; the string is encoded with the platform
	 * default charset, and "" is returned if MD5 is unavailable.
	 */
	public static String md5(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(value.getBytes());
			byte messageDigest[] = digest.digest();
			 StringBuffer hexString = new StringBuffer();
			    for (int i=0;i<messageDigest.length;i++) {
			        String hex=String.format("%02x", messageDigest[i]);
			        hexString.append(hex);
			    }
			    return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Merges row into the subtotal row at index idx, first appending empty maps until that index
	 * exists. Keys containing "__n" are summed numerically; other keys are copied, except that the
	 * key met while the count of "__" keys seen so far equals idx receives the fixed label. With
	 * {dept__:A, team__:B, amt__n:5} and idx 1, dept__ keeps A, team__ gets the label and amt__n
	 * adds 5.
	 */
	public static void add(ArrayList<LinkedHashMap<String, String>> rows, int idx, LinkedHashMap<String, String> row) {
		while(idx > rows.size() - 1) {
			rows.add(new LinkedHashMap<String,String>());
		}
		int i=0;
		for(Map.Entry<String, String> entry : row.entrySet()) {
			String key = entry.getKey();
			if(key.indexOf("__n") > 0) {
				if(rows.get(idx).containsKey(key)) {
					double value = parseDouble(entry.getValue());
					rows.get(idx).put(key, "" + (parseDouble(rows.get(idx).get(key)) + value));
				} else rows.get(idx).put(key, entry.getValue());
			} else rows.get(idx).put(key, (idx==i)?"소계":entry.getValue());
			if(key.indexOf("__") > 0) ++i;
		}
	}
	/**
	 * Concatenates the values of the first rollup + 1 keys that contain "__", in insertion order;
	 * with {dept__:A, team__:B} and rollup 1 the key is "AB", and with rollup 0 it is "A".
	 */
	public static String getRollupKey(LinkedHashMap<String, String> row, int rollup) {
		int i=0;
		String rollupKey="";
		for(Map.Entry<String, String> entry : row.entrySet()) {
			if(entry.getKey().indexOf("__") >= 0) {
				if(i > rollup) break;
				rollupKey+=entry.getValue();
				++i;
			}
		}
		return rollupKey;
	}
	/**
	 * Copies entries into a new map in the same order; the string values are shared, which is fine
	 * because String is immutable.
	 */
	public static LinkedHashMap<String, String> clone(LinkedHashMap<String, String> row) {
		LinkedHashMap<String, String> copy = new LinkedHashMap<String, String>();
		for(Map.Entry<String, String> entry : row.entrySet()) copy.put(entry.getKey(), entry.getValue());
		return copy;
	}
    /**
     * Shows _lastMessage through the shared toast, creating the toast against _context on first
     * use.
     */
    public static void toastLastMessage() {
        if(_toast == null) {
            _toast = Toast.makeText(_context, _lastMessage, Toast.LENGTH_SHORT);
        } else {
        	_toast.setText(_lastMessage);
        }
        _toast.show();
    }
    public static void toast(String message) {
        if(_toast == null) _toast = Toast.makeText(_context, message, Toast.LENGTH_SHORT);
        else _toast.setText(message);
        _toast.show();
    }
	/**
	 * The message is padded with blank lines above and below; ok runs when the positive button is
	 * pressed.
	 */
	public static void alert(String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(_context)
        .setMessage("\r\n"+message+"\r\n")
        .setPositiveButton(android.R.string.yes, ok)
        .show();
	}
	public static void confirm(String message, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        new AlertDialog.Builder(_context)
        .setMessage("\r\n"+message+"\r\n")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.yes, yes)
        .setNegativeButton(android.R.string.no, no)
        .show();
	}
	/**
	 * Asks for one line of text in a dialog that cannot be dismissed by tapping outside; OK passes
	 * the typed text to ok.OnOK, and Cancel runs the given listener, which may be null.
	 */
	public static void prompt(String message, final Listener ok, DialogInterface.OnClickListener cancel) {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(_context);

        // set dialog message

        final EditText tf = new EditText(_context);
        tf.setText("");
        tf.setInputType(InputType.TYPE_CLASS_TEXT);
        tf.selectAll();
        alertDialogBuilder.setView(tf);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // get user input and set it to result
                        // edit text
                        String value = tf.getText().toString();
                        ok.OnOK(value);
                    }
                })
                .setNegativeButton("Cancel",
					cancel);

        // create alert dialog
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // Clearing these window flags and requesting a visible soft-input state lets the keyboard
        // open for the EditText as soon as the dialog shows.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //자동 키보드를 보이게 합니다. 
        alertDialog.show();
	}
	/**
	 * Blocking form POST that returns the response body with lines joined by CRLF, or null on any
	 * failure, with the exception message left in _lastMessage. It shares the session by sending
	 * _cookie and storing any Set-Cookie header that comes back, so calls depend on the order of
	 * earlier calls.
	 */
	public static String ajax(String url, String form) {
		String res = null;
		try {
			// Only '%' and '+' are escaped, so the form must already be in key=value&key=value
			// shape; '%' is escaped first so that the "%2B" added for '+' is not escaped again.
			byte[] postData = form.replaceAll("%","%25").replaceAll("[+]","%2B").getBytes("UTF8");
			URL rurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) rurl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
			conn.setRequestProperty("Cookie", _cookie);
			OutputStream out = conn.getOutputStream();
			out.write(postData);
			out.close();
			// Reading a header field forces the request to complete, so the cookie is captured
			// before the body is read.
			String str = conn.getHeaderField("Set-Cookie");
			if(str != null) _cookie = str;
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer("");
            String line = "";
            while ((line = br.readLine()) != null) {
            	if(sb.length() > 0) sb.append("\r\n");
            	sb.append(line);
            }
            br.close();
            conn.disconnect();
            res = sb.toString();
		} catch (Exception e) {
    		_lastMessage = e.getMessage();
		}
		return res;
	}
    /**
     * The cast applies to dp before the multiplication, so the fraction is dropped and then
     * doubled: 10.7 gives 20, whatever the screen density.
     */
    public static int convertDpToPixelFont(float dp) {
        return ((int) dp*2)*1;
    }
    /**
     * Scales by densityDpi / 160 and truncates; 10 dp at 480 dpi gives 30 px. convertPixelsToDp
     * applies the inverse ratio.
     */
    public static int convertDpToPixel(float dp) {
        Resources resources = _context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }
    public static float convertPixelsToDp(float px) {
        Resources resources = _context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }
    /**
     * When the Settings table has a row, that row object becomes _settings; otherwise the existing
     * map is emptied. Then the server address falls back to the database's stored value, the
     * device ID and token are written in, and the hardware-keyboard flag is read. _context must be
     * a BizActivity.
     */
    public static void getSettings() {
		ArrayList<LinkedHashMap<String, String>> datas = ((BizActivity) _context)._biz._db.query("select * from Settings");
		if(datas.size() > 0) _settings = datas.get(0);
		else _settings.clear();
		if(gets("server_address").length() == 0) sets("server_address", ((BizActivity) _context)._biz._db.get("server_address"));
		sets("device_id", _deviceId = getDeviceId());
		if(_token != null) sets("token", _token);
		_hardware_keyboard = "ON".equals(gets("hardware_keyboard"));
    }
    public static void sets(String id, String value) {
    	_settings.put(id, value);
    }
    public static String gets(String id) {
    	return gets(id, "");
    }
    public static String gets(String id, String defaults) {
    	return (_settings.containsKey(id)) ? _settings.get(id):defaults;
    }
	/**
	 * Writes the whole map as one INSERT OR REPLACE statement with every key as a column name, so
	 * each key added through sets, including those added by getSettings, has to match a Settings
	 * column.
	 */
	public static void setSettings() {
		String values = "", columns = "";
		for(Map.Entry<String, String> entry : _settings.entrySet()) {
			if(columns.length() > 0) columns += ", ";
			columns += entry.getKey();
			if(values.length() > 0) values += ", ";
			// Single quotes are doubled to stay inside the SQL string literal, and String.valueOf
			// turns a null value into the text "null".
			values += "'" + String.valueOf(entry.getValue()).replace("'", "''") + "'";
		}
		((BizActivity) _context)._biz._db.execute("insert or replace into Settings ("+columns+") values ("+values+")");
	}
	public static String getServerUrl() {
		return "http://" + gets("server_address") + "/common/direct.jsp";
	}
	public static String getUploadUrl() {
		return "http://" + gets("server_address") +"/Upload";
	}
	/**
	 * The ANDROID_ID is read and upper-cased once, then served from the cache.
	 */
	public static String getDeviceId() {
		if(_deviceId.length() == 0) _deviceId = android.provider.Settings.Secure.getString(_context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).toUpperCase();
		return _deviceId;
	}
	/**
	 * Nulling the field after cancel is what allows startTimer to create a new timer later.
	 */
	public static void stopTimer() {
		if(_timer == null) return;
		_timer.cancel();
		_timer = null;
	}
	/**
	 * Returns null on I/O failure; BitmapFactory also returns null when the bytes are not a
	 * decodable image.
	 */
	public static Bitmap getBitmapFromURL(String strURL) {
	    try {
	        URL url = new URL(strURL);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	/**
	 * Reports the user setting loaded by getSettings, not whether a keyboard is actually attached.
	 */
	public static boolean isHardwareKeyboardAvailable() {
		return _hardware_keyboard;
	}
	/**
	 * Returns the later of the first-install and last-update times for this package, or the
	 * current time if the package lookup fails.
	 */
	public static Date getUpdateTime() {
		try {
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo("kr.co.brararen.bizman", PackageManager.GET_PERMISSIONS);
			Date installTime = new Date(packageInfo.firstInstallTime);
			Date updateTime = new Date(packageInfo.lastUpdateTime);
			return (installTime.after(updateTime)) ? installTime:updateTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return(new Date());
		}
	}
	/**
	 * Starts from yyyymmdd, or from today when it is null or unparsable, applies the relative
	 * year, month, day and week offsets, and then applies the absolute year, 1-based month and day
	 * values; zero means "leave unchanged" for every argument.
	 */
	public static String getYYYYMMDD(String yyyymmdd, int gy, int gm, int gd, int gw, int y, int m, int d) {
		Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if(yyyymmdd != null) try {
			cal.setTime(sdf.parse(yyyymmdd));
		} catch (ParseException e) {
		}
        if(gy != 0) cal.add(Calendar.YEAR, gy);
        if(gm != 0) cal.add(Calendar.MONTH, gm);
        if(gd != 0) cal.add(Calendar.DATE, gd);
        // After moving gw weeks the date is pulled back to Monday of that week: DAY_OF_WEEK - 2 is
        // 0 on Monday, and Sunday's -1 becomes 6, so a Sunday moves back six days.
        if(gw != 0){
        	cal.add(Calendar.DATE, gw * 7);
        	int w = cal.get(Calendar.DAY_OF_WEEK) - 2;
        	cal.add(Calendar.DATE, - ((w<0)?6:w));
        }
        if(y != 0) cal.set(Calendar.YEAR, y);
        if(m != 0) cal.set(Calendar.MONTH, m-1);
        // The requested day is clamped to the last day of the month set above, so 31 in a 30-day
        // month gives 30.
        if(d != 0) cal.set(Calendar.DATE, Math.min(d, cal.getActualMaximum(Calendar.DATE)));
        return sdf.format(cal.getTime());
	}
	public static String getCurrentYMD() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
	public static String getWeekDay() {
		return getWeekDay(0);
	}
	public static String getWeekDay(int day) {
		return getWeekDay(null,day);
	}
	/**
	 * Returns the base date (or today) moved by day days, as yyyyMMdd text rather than a weekday
	 * name.
	 */
	public static String getWeekDay(String yyyymmdd, int day) {
		Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if(yyyymmdd != null) try {
			cal.setTime(sdf.parse(yyyymmdd));
		} catch (ParseException e) {
		}
        if(day != 0) cal.add(Calendar.DATE, day);
        return sdf.format(cal.getTime());
	}
	/**
	 * Calendar numbers Sunday as 1, hence the -1 to index _dayName; unparsable input gives today's
	 * entry.
	 */
	public static String getWeek(String yyyymmdd) {
		Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if(yyyymmdd != null) try {
			cal.setTime(sdf.parse(yyyymmdd));
		} catch (ParseException e) {
		}
        return _dayName[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}
	/**
	 * Returns the varargs array itself, which is just a compact way to build a String[] inline.
	 */
	public static String[] concat(String... args) {
		return args;
	}
	/**
	 * New array holding all of first followed by all of second, typed like first.
	 */
	public static <T> T[] concat(T[] first, T[] second) { 
	    T[] result = Arrays.copyOf(first, first.length + second.length); 
	    System.arraycopy(second, 0, result, first.length, second.length); 
	    return result; 
	}
	public static String left(String str, int count) {
		return str.substring(0, Math.min(str.length(),count));
	}
	public static String right(String str, int count) {
		if(str.length() > count) return str.substring(str.length() - count);
		else return str;
	}
	/**
	 * Text after the last dot; a missing dot or a leading-dot name such as ".cfg" gives "".
	 */
	public static String extention(String str) {
		int idx = str.lastIndexOf('.');
		return (idx>0) ? str.substring(idx+1):"";
	}
	/**
	 * Class.forName also initialises the class, so its static initialisers run when it is found.
	 */
	public static boolean isClass(String className) {
		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
	public static boolean download(String from, String to) {
		boolean bSuccess = false;
		// Splitting on '/' puts host[:port] at index 2; splitting the URL on that host leaves the
		// request path in requests[1].
		String urls[] = from.split("/");
	    String url[] = urls[2].split(":");
	    String[] requests = from.split(urls[2]);
	    String filePath = "sdcard/download/" + to;
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		OutputStream f = null;
		long size = 0;
		long filesize = 0;
		long oldsize = 0;
		try {
			File of = new File(filePath);
			if(of.isFile()) oldsize = of.length();
			String request = "GET "+requests[1]+" HTTP/1.0\r\nOld-Content-Length: "+oldsize+"\r\n\r\n";
			socket = new Socket(url[0], (url.length > 1) ? Integer.parseInt(url[1]):80);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			int idx=0;
			byte cbuf[] = new byte[1], buf[] = new byte[1024 * 4], header[] = new byte[1024 * 4];
			boolean chk = false;
			out.write(request.getBytes("EUC-KR"));
			// 빈 줄이 나올 때까지 응답 헤더를 읽음
			while(!Thread.currentThread().interrupted() && in.read(cbuf) > 0) {
				header[idx++] = cbuf[0];
				if(chk && (cbuf[0] == '\r' || cbuf[0] == '\n')) {
					if(cbuf[0] == '\r') in.read(cbuf);
					Pattern pattern = Pattern.compile("Content-Length: [0-9]*");
					Matcher match = pattern.matcher(new String(header,0,idx,"EUC-KR"));
					if(match.find()) filesize = Long.parseLong(match.group().substring(16));
					idx = 0;
					break;
				}
				chk = (cbuf[0] == '\n');
			}
			long l;
			while(!Thread.currentThread().interrupted() && (l=in.read(buf)) > 0) {
				if(f == null) {
					// With no old file, or when the old size equals the announced length, the file
					// is overwritten; otherwise the body is appended and the old bytes are counted
					// toward both the total and the expected size.
					if(oldsize == 0 || oldsize == filesize) f = new FileOutputStream(filePath);
					else {
						f = new FileOutputStream(filePath, true);
						filesize = filesize + oldsize;
						size = oldsize;
					}
				}
				f.write(buf,0,(int) l);
				size += l;
				if(++idx == 25){
					idx=0;
				}
				Thread.sleep(5);
			}
			// A missing Content-Length leaves filesize at 0, so such a download never reports
			// success.
			if(filesize > 0 && size >= filesize) bSuccess=true;
		} catch (Exception e) {
		} finally {
	      try {
	    	  if(in != null) in.close();
	    	  if(out != null) out.close();
	    	  if(socket != null) socket.close();
	    	  if(f != null) f.close();
	      } catch (IOException e) {}
		}
		return bSuccess;
	}
	public static boolean upload(String... args) {
		if(args.length < 2) return false;
		boolean bSuccess = false;
		String path[] = args[0].split("/");

	    String urls[] = args[1].split("/");
	    String url[] = urls[2].split(":");
	    String[] requests = args[1].split(urls[2]);
	    
	    String filepath = args[0];
	    String filename = path[path.length - 1];
	    
	    // A remote name without an extension takes the local file's extension, so "photo1" for
	    // "/x/a.jpg" becomes "photo1.jpg".
	    if(args.length > 2) { // 별도의 저장 경로가 있는 경우
	    	if(extention(args[2]).length() == 0) filename = args[2]+"."+extention(args[0]); // 확장자 안붙여져 있음
	    	else filename = args[2];
	    }

		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		InputStream f = null;
		long size = 0;
		long filesize = 0;
		long oldsize = 0;
		try {
			socket = new Socket(url[0], (url.length > 1) ? Integer.parseInt(url[1]):80);
			in = socket.getInputStream();
			out = socket.getOutputStream();

			int idx=0;
			byte buf[] = new byte[1024 * 16];
			
			File of = new File(filepath);
			if(of.isFile()) filesize = of.length();
			f = new FileInputStream(filepath);
			
			// File header 생성
			byte data[] = ("-----------------------------7dc4d3b90d8c\r\nContent-Disposition: form-data; name=\"importFile\"; filename=\""+filename+"\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte end[] = ("\r\n-----------------------------7dc4d3b90d8c\r\nContent-Disposition: form-data; name=\"dirs\"\r\n\r\nphoto\r\n-----------------------------7dc4d3b90d8c--\r\n").getBytes("UTF-8");
			// oldsize stays 0 here, so Appending is sent as 0 and Content-Length covers the part
			// header, the whole file and the closing part.
			byte header[] = ("POST "+requests[1]+" HTTP/1.1\r\nAccept: text/html, application/xhtml+xml, image/jxr, */*\r\nAccept-Language: ko-KR\r\nUser-Agent: iPhone\r\nContent-Type: multipart/form-data; boundary=---------------------------7dc4d3b90d8c\r\nAccept-Encoding: gzip, deflate\r\nHost: "+urls[2]+"\r\nAppending: "+oldsize+"\r\nContent-Length: "+(filesize + data.length + end.length - oldsize)+"\r\nConnection: Keep-Alive\r\nCache-Control: no-cache\r\n\r\n").getBytes("UTF-8");
			
			out.write(header);
			out.write(data);

			long l;

			// File Content 출력
			while(!Thread.currentThread().interrupted() && (l = f.read(buf)) > 0) {
				out.write(buf, 0, (int) l);
				size += l;
				if(++idx == 25){
					idx=0;
				}
			}
			out.write(end);
			
			// 서버 응답 읽기
			if(!Thread.currentThread().interrupted()) in.read(buf);
			if(filesize > 0 && size >= filesize) bSuccess=true;
		} catch (Exception e) {

		} finally {
	      try {
	    	  if(in != null) in.close();
	    	  if(out != null) out.close();
	    	  if(socket != null) socket.close();
	    	  if(f != null) f.close();
	      } catch (IOException e) {}
		}
		return bSuccess;
	}
	/**
	 * Writes the bitmap at maximum JPEG quality; file errors are only logged, and the caller gets
	 * no failure signal. The PNG variant below ignores the quality value, as PNG is lossless.
	 */
	public static void saveBitmaptoJpeg(Bitmap bitmap, String path){
		try{
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch(FileNotFoundException exception){
			Log.e("FileNotFoundException", exception.getMessage());
		} catch(IOException exception){
			Log.e("IOException", exception.getMessage());
		}
	}
	public static void saveBitmaptoPNG(Bitmap bitmap, String path){
		try{
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch(FileNotFoundException exception){
			Log.e("FileNotFoundException", exception.getMessage());
		} catch(IOException exception){
			Log.e("IOException", exception.getMessage());
		}
	}
	/**
	 * Passing className as programID makes the full overload take its immediate-launch path.
	 */
	public static boolean startActivity(final Context context, String title, final String className, boolean needScanner) {
		return startActivity(context,title,className,className,needScanner);
	}
	public static boolean startActivity(final Context context, final String title, final String className, final String programID, boolean needScanner) {
		return startActivity(context,title,className,programID,needScanner,null);
	}
	/**
	 * Opens BizActivity with className, title, programID, optional data and a "scanner" flag as
	 * extras. It returns false only when programID was already launched; otherwise it returns true
	 * at once, even when the launch is still pending.
	 */
	public static boolean startActivity(final Context context, final String title, final String className, final String programID, final boolean needScanner, final String data) {
    	if(_activities.containsKey(programID)) return false;
    	// An ID equal to the class name needs no server parameters, so the screen opens
    	// immediately and is recorded in _activities.
    	if(className.equals(programID)) {
    		Intent intent = new Intent(context, BizActivity.class);
    		intent.putExtra("className", className);
    		intent.putExtra("title", title);
    		intent.putExtra("programID", programID);
    		if(data != null) intent.putExtra("data", data);
    		if(needScanner) intent.putExtra("scanner", "YES");
    		context.startActivity(intent);
    		_activities.put(programID,"YES");
    		return true;
    	}
		new Background(new Background.Listener() {
			@Override
			public String onBackground(String... args) {
				// The last dot-separated segment is turned from CamelCase into snake_case and the
				// one before it becomes the group, so "sales.OrderList" gives "sales" and
				// "order_list" and requests query/sales/order_list.sql.
				String classes[] = programID.split("[.]", -1);
				String table = classes[classes.length - 1];
				String program_group = "";
				if(classes.length > 1) program_group = classes[classes.length - 2];
				String program_id = "";
				for(int i=0;i<table.length();i++){
					if(Character.isUpperCase(table.charAt(i))){
						if(i>0) program_id += "_";
						program_id += Character.toLowerCase(table.charAt(i));
					}else{
						program_id += Character.toString(table.charAt(i));
					}
				}
				String result = Cmf.ajax(getServerUrl(),"&id="+_id+"&pwd="+_pwd+"&method=param&query=query/"+program_group+"/"+program_id+".sql");
				// The parameter text is cached in the database under "group/id_params" with CRs
				// removed; a failed request stores nothing.
				if(result != null) ((BizActivity) context)._biz._db.set(program_group+"/"+program_id+"_params", result.replaceAll("\r", ""));
				return null;
			}
			@Override
			
			public void onFinished(String obj) {
        		// The screen opens and is recorded in _activities after the fetch, whether or not
        		// parameters were obtained.
        		Intent intent = new Intent(context, BizActivity.class);
        		intent.putExtra("className", className);
        		intent.putExtra("title", title);
        		intent.putExtra("programID", programID);
        		if(data != null) intent.putExtra("data", data);
        		if(needScanner) intent.putExtra("scanner", "YES");
        		context.startActivity(intent);
        		_activities.put(programID,"YES");
			}
		}).execute();
		return true;
	}
    /**
     * Starts a single repeating task every 200 ms, first run after 200 ms; a second call does
     * nothing while a timer exists. The task runs on the Timer thread, so every view change is
     * posted through runOnUiThread.
     */
    public static void startTimer() {
    	if(_timer != null) return;
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			// Counting starts only once another part of the app sets the counter above zero,
    			// and it stops just below 999999 so it cannot overflow.
    			if(_deactivateTick > 0 && _deactivateTick < 999999) ++_deactivateTick; // inactive time 
    			// Without a ready BizActivity the tick ends here, so both the loading view update
    			// and scanner dispatch wait for a later tick.
    			if(!(_context instanceof BizActivity)) return;
    			final BizActivity bz = ((BizActivity) _context);
    			if(bz._loading == null || bz._biz == null) return;
    			// Visibility changes are posted only when they are needed, so the UI thread is not
    			// flooded every 200 ms.
    			if(__loading > 0) {
                    if(bz._loading.getVisibility() == TextView.VISIBLE) ;
                    else {
                    	bz.runOnUiThread(new Runnable() {
                    		@Override
                    		public void run() {
                    			bz._loading.setVisibility(TextView.VISIBLE);
                    		}
                    	});
                    }
                }
                else {
                    if(bz._loading.getVisibility() == TextView.VISIBLE) {
                    	bz.runOnUiThread(new Runnable() {
                    		@Override
                    		public void run() {
                            	bz._loading.setVisibility(TextView.INVISIBLE);
                    		}
                    	});
                    }
                }
				// barcode reader 입력 처리
    			if(_workingTick > 0) --_workingTick;
				// Scanner input is flushed only after _workingTick reaches zero; it is dispatched
				// only when it is longer than 3 characters, has an '@' after the first position
				// and nothing is loading, and is cleared in every case.
				if(_workingTick == 0 && _scancode.length() > 0) {
					if(_scancode.length() > 3 && _scancode.indexOf("@") > 0 && __loading <= 0) {
						// The code is copied before _scancode is reset, because the UI runnable
						// runs later than this timer thread and all '@' characters are removed
						// before OnScan.
						final String scancode = _scancode;
						bz.runOnUiThread(new Runnable() {
							@Override
	                		public void run() {
								bz._biz.OnScan(scancode.replace("@", ""));
							}
						});
					}
					_scancode = "";
				}
    		}		
        }, 200, 200);
    }
}
