/*
 * Each test starts the app on Login or the show-card screen and drives it the way a user or device
 * would: toolbar labels, keypad buttons, key events sent to the activity, the scanner menu item
 * and camera permission answers. Checks read the focused field's text, which field has focus, and
 * whether the keypad or camera is active.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/** The screen machinery every screen shares: toolbar, keypad, hardware keys. */
public class MachineryTest extends AppTest {
	@Test
	public void toolbarAndKeypadEditTheFocusedField() {
		BizActivity login = start();
		LinearLayout toolbar = login.findViewById(R.id.toolbar_layout);
		assertEquals("설정", ((TextView) toolbar.getChildAt(0)).getText().toString());
		assertEquals("로그인", ((TextView) toolbar.getChildAt(1)).getText().toString());
		BizView biz = login._biz;
		biz.focus("emp_no");
		assertTrue(login._keyboard._isShown);
		type(login, "123");
		assertEquals("123", biz.get("emp_no"));
		// DEL removes the last character, and a long press on it clears the field.
		click(login._keyboard, "DEL");
		assertEquals("12", biz.get("emp_no"));
		login.findViewById(R.id.del).performLongClick();
		assertEquals("", biz.get("emp_no"));
		// > and ENTER move focus to the next field and < back to the previous one; ▼ hides the
		// keypad.
		click(login._keyboard, ">");
		assertTrue(biz.isFocused("emp_pwd"));
		click(login._keyboard, "<");
		assertTrue(biz.isFocused("emp_no"));
		click(login._keyboard, "ENTER");
		assertTrue(biz.isFocused("emp_pwd"));
		click(login._keyboard, "▼");
		assertTrue(!login._keyboard._isShown);
	}

	@Test
	public void aHardwareKeyboardTypesIntoTheFocusedField() {
		BizActivity login = start();
		// Only with this flag set are key events typed into the field: 1, 0, DEL, 7 give 1, 10, 1,
		// 17.
		Cmf._hardware_keyboard = true;
		login._biz.focus("emp_no");
		for (int code : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_7}) {
			login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		assertEquals("17", login._biz.get("emp_no"));
	}

	@Test
	public void aBarcodeReaderReachesOnScanAndTheActionBarTogglesTheCamera() {
		BizActivity card = open(login(), "생활재", "쇼카드");
		for (char c : (ItemTest.NOODLE + "\n").toCharArray()) {
			// Digit key codes are consecutive, so KEYCODE_0 plus the digit gives each one; the
			// newline becomes ENTER, which ends the scan.
			int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
			card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		// The lookup finishes in the background, so the test waits for the name.
		waitFor("the scan", () -> card._biz.get("itm_name").length() > 0);
		assertEquals(ItemTest.NOODLE, card._biz.get("scan_code"));
		assertEquals("우리밀 라면", card._biz.get("itm_name"));

		org.robolectric.Shadows.shadowOf(card).clickMenuItem(R.id.action_scanner);
		assertTrue(card._barcodeView != null && card._isDecoding);
		org.robolectric.Shadows.shadowOf(card).clickMenuItem(R.id.action_scanner);
		assertTrue(!card._isDecoding);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(card);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(card);
		assertTrue("a camera turned off stays off after a pause", !card._isDecoding);
	}

	@Test
	public void aDeniedCameraIsNotAskedForAgainAndAGrantedOneOpens() {
		org.robolectric.Shadows.shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
		BizActivity card = open(login(), "생활재", "쇼카드");
		org.robolectric.Shadows.shadowOf(card).clickMenuItem(R.id.action_scanner);
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = org.robolectric.Shadows.shadowOf(card).getLastRequestedPermission();
		assertEquals(android.Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		// A denied answer must not ask again: the last request is still the same object and no
		// barcode view exists. Granting and answering again opens the camera.
		card.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
		assertTrue(asked == org.robolectric.Shadows.shadowOf(card).getLastRequestedPermission() && card._barcodeView == null);
		org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		card.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
		assertTrue(card._barcodeView != null && card._isDecoding);
	}
}
