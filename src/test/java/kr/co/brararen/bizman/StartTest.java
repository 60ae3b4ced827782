/*
 * Starts MainActivity under Robolectric and follows start-up. The server address prompt repeats
 * until a reachable address is given, and start-up waits for storage permission without blocking
 * the main thread. Cancel finishes the app, a saved server goes straight to Login, and a newer
 * app_update row is downloaded and handed to the package installer.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {
	/**
	 * Returns the newest dialog's message only while it is showing, else "", so a dismissed prompt
	 * reads as empty.
	 */
	private static String prompt() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
	}

	@Test
	public void firstStartAsksForTheServerUntilOneAnswers() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the prompt", () -> prompt().equals("서버 주소를 입력해주세요."));
		answer("");
		// A blank answer brings the prompt back; an unreachable address adds a toast before it
		// does, and only address() gets through.
		assertEquals("서버 주소를 입력해주세요.", prompt());
		answer("127.0.0.1:1");
		assertEquals("유효한 서버 주소가 아닙니다.", toast());
		assertEquals("서버 주소를 입력해주세요.", prompt());
		answer(address());
		BizActivity login = follow(main);
		assertEquals("kr.co.brararen.bizman.Login", login._bizClass);
		// The accepted address is stored, and the login title comes from app_name in the same
		// store.
		assertEquals(address(), new DBManager(app).get("server_address"));
		assertEquals(new DBManager(app).get("app_name"), login.getTitle().toString());
		assertTrue(main.isFinishing());
	}

	/**
	 * The timeout fails the test instead of hanging if start-up blocks while waiting.
	 */
	@Test(timeout = 60000)
	public void theStartWaitsForTheStoragePermissionWithoutBlocking() {
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		shadowOf(app).denyPermissions(storage);
		MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// With storage denied, no prompt shows and the write permission is requested first.
		assertEquals("", prompt());
		assertEquals(storage[0], shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
		denied.onRequestPermissionsResult(101, new String[] {storage[0]}, new int[] {PackageManager.PERMISSION_DENIED});
		// A denial result finishes the activity.
		assertTrue(denied.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Instrumentation dialog = InstrumentationRegistry.getInstrumentation();
		// The grant and its result arrive while the activity is paused; the prompt must still
		// appear once it resumes.
		dialog.callActivityOnPause(main);
		shadowOf(app).grantPermissions(storage);
		main.onRequestPermissionsResult(101, new String[] {storage[0]}, new int[] {PackageManager.PERMISSION_GRANTED});
		dialog.callActivityOnResume(main);
		waitFor("the prompt", () -> prompt().equals("서버 주소를 입력해주세요."));
	}

	@Test
	public void cancelClosesTheApp() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the prompt", () -> prompt().length() > 0);
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aSavedServerOpensLoginAtOnce() {
		BizActivity login = start();
		assertEquals("kr.co.brararen.bizman.Login", login._bizClass);
		// No dialog of any kind was shown on the way to Login.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aNewerAppFileIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = "a newer app".getBytes();
		// Values in column order: file name, version, a 14-digit timestamp and the file bytes.
		try (java.sql.PreparedStatement insert = server.connection().prepareStatement("insert into app_update values (?, ?, ?, ?)")) {
			insert.setString(1, "bizman-1.4.apk");
			insert.setString(2, "1.4");
			insert.setString(3, "20990101000000");
			insert.setBytes(4, apk);
			insert.executeUpdate();
		}
		BizActivity login = start();
		// Polls until an activity start is recorded rather than expecting it at once.
		waitFor("the installer", () -> shadowOf(login).peekNextStartedActivity() != null);
		android.content.Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path must name a file holding exactly the inserted bytes.
		assertEquals("a newer app", new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath())));
	}
}
