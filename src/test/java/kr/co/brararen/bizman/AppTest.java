package kr.co.brararen.bizman;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.CompanyServer;

/**
 * Runs the app as it joins itself under Robolectric, against the replacement company server of
 * stubs/server started on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String USER = "1001", PASSWORD = "1234";
	protected CompanyServer server;
	protected Application app;

	/** AsyncTasks run one at a time on this thread, as execute() does on a device; counted for settle(). */
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	private static final AtomicInteger pending = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		server = CompanyServer.start(0);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CAMERA);
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		// A device has an ANDROID_ID; Robolectric's has none until one is set.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// The app keeps its state in statics, which outlive one test in Robolectric's sandbox.
		Cmf._activities.clear();
		Cmf._settings.clear();
		Cmf._codes.clear();
		Cmf._sessionForm = Cmf._id = Cmf._pwd = Cmf._cookie = Cmf._deviceId = Cmf._scancode = "";
		Cmf.__loading = 0;
		Cmf._deactivateTick = Cmf._workingTick = 0;
		Cmf._hardware_keyboard = false;
	}

	@After
	public void stopServer() {
		Cmf.stopTimer();
		server.stop();
	}

	/** Runs SQL on the server's database with the values bound; the first column of the first row, if any. */
	public String query(String sql, Object... values) throws java.sql.SQLException {
		try (java.sql.PreparedStatement st = server.connection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
			if (!st.execute()) return null;
			try (java.sql.ResultSet rs = st.getResultSet()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public String address() {
		return "127.0.0.1:" + server.getPort();
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the background tasks and what they post to the main looper are done. */
	public static void settle() {
		do {
			waitFor("background work", () -> pending.get() == 0);
		} while (!shadowOf(Looper.getMainLooper()).isIdle() || pending.get() > 0);
	}

	/** Starts the activity that `from` asked for. */
	public static BizActivity follow(Activity from) {
		waitFor("a started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		BizActivity next = Robolectric.buildActivity(BizActivity.class, intent).setup().get();
		settle();
		return next;
	}

	/** A new start of the app, with the server already saved: it opens Login. */
	public BizActivity start() {
		Cmf._activities.clear();
		DBManager db = new DBManager(app);
		db.execute("CREATE TABLE IF NOT EXISTS cookie ( code text PRIMARY KEY not null,  value text not null);");
		db.set("server_address", address());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return follow(main);
	}

	/** Logs in from Login and returns the Menu. */
	public BizActivity login() {
		BizActivity login = start();
		login._biz.set("emp_no", USER);
		login._biz.set("emp_pwd", PASSWORD);
		key(login, "로그인");
		return follow(login);
	}

	/** Taps a group, then a screen of the Menu, and returns the screen opened. */
	public BizActivity open(BizActivity menu, String group, String screen) {
		click(menu, group);
		click(menu, screen);
		return follow(menu);
	}

	public static void key(BizActivity activity, String... keys) {
		for (String key : keys) {
			activity._biz.OnKey(key);
			settle();
		}
	}

	/** Types on the on-screen keypad, one key a character. */
	public static void type(BizActivity activity, String text) {
		for (char c : text.toCharArray()) click(activity._keyboard, String.valueOf(c));
	}

	/** Clicks the button of the window or view whose text is `text`. */
	public static void click(Object where, String text) {
		View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
		View button = find(root, text);
		assertNotNull("no button " + text, button);
		button.performClick();
		settle();
	}

	public static View find(View view, String text) {
		return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The first view of the tree, depth first, that matches. */
	public static View find(View view, Predicate<View> match) {
		if (match.test(view)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps the field, types the code on the keypad and presses ENTER, as a barcode is keyed in. */
	public static void scan(BizActivity activity, String alias, String code) {
		activity._biz._controls.get(alias).performClick();
		type(activity, code);
		key(activity, "ENTER");
	}

	/** Taps the date field and sets yyyyMMdd in its picker. */
	public static void pickDate(BizActivity activity, String alias, String ymd) {
		activity._biz._controls.get(alias).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(Integer.parseInt(ymd.substring(0, 4)), Integer.parseInt(ymd.substring(4, 6)) - 1, Integer.parseInt(ymd.substring(6)));
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Answers the latest dialog: types into its text field, if any, and presses its OK button. */
	public static void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
		if (field != null) field.setText(text);
		Button ok = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE) : ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
		ok.performClick();
		settle();
	}
}
