package kr.co.brararen.bizman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** What the purchase and inventory tests do on those screens, as a user would. */
public abstract class StockScreens extends AppTest {
	static final String TODAY = Cmf.getCurrentYMD();

	static void tap(BizActivity a, String alias) {
		a._biz._controls.get(alias).performClick();
		settle();
	}

	/** Chooses the option with this code in the chooser open for the select. */
	static void choose(BizActivity a, String alias, String code) {
		int i = a._biz._controls.get(alias).options.indexOf(code);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
		settle();
	}

	static void pick(BizActivity a, String alias, String code) {
		tap(a, alias);
		choose(a, alias, code);
	}

	/** Picks today plus days in the date field's picker. */
	static void pickDate(BizActivity a, String alias, int days) {
		pickDate(a, alias, Cmf.getWeekDay(days));
	}

	static String shown(BizActivity a, String alias) {
		return a._biz._controls.get(alias).getText().toString();
	}

	static String row(BizActivity a, int y, String key) {
		return a._list._datas.get(y).get(key);
	}

	/** Attaches a small JPEG to image_url from the gallery: a picture in the media store, picked. */
	byte[] attachPhoto(BizActivity a) throws Exception {
		tap(a, "image_url");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // 갤러리
		settle();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor c = a.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		settle();
		return Files.readAllBytes(file.toPath());
	}

	byte[] uploaded(String name) throws Exception {
		return Files.readAllBytes(new File(server.uploadDir(), "photo/" + name).toPath());
	}
}
