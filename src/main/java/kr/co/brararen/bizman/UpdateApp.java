/*
 * TryUpdate runs a Background task whose onBackground sends the install's update time with the
 * saved id and password to update.sql, downloads the file named in the first row's file_name to
 * sdcard/download, and returns its absolute path or null. onFinished then starts the package
 * installer on that path, or does nothing on null.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Asks the server for an app file newer than this install, downloads it with Cmf.download and
 * hands it to the package installer. Nothing newer, or no answer, does nothing.
 */
public class UpdateApp {
	public static void TryUpdate(final Context context) {
		new Background(new Background.Listener() {
			@Override
			public String onBackground(String... args) {
				String time = new SimpleDateFormat("yyyyMMddHHmmss").format(Cmf.getUpdateTime());
				String out = Cmf.ajax(Cmf.getServerUrl(), "&id=" + Cmf._id + "&pwd=" + Cmf._pwd + "&query=query/common/update.sql&update_time=" + time);
				ArrayList<LinkedHashMap<String, String>> rows = Ajax.parseJson(out);
				// An unparsed answer, no rows or no file_name all end here with null.
				if (rows == null || rows.size() == 0 || !rows.get(0).containsKey("file_name")) return null;
				String file = rows.get(0).get("file_name");
				new File("sdcard/download").mkdirs();
				if (!Cmf.download("http://" + Cmf.gets("server_address") + "/download/" + file, file)) return null;
				return new File("sdcard/download/" + file).getAbsolutePath();
			}

			@Override
			public void onFinished(String path) {
				if (path == null) return;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
				// Needed because the given context need not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}).execute();
	}
}
