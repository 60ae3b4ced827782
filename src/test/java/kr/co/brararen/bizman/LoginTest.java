/*
 * Checks login. One test types the id on the keypad, enters the password through its dialog and
 * presses ENTER, then checks the menu, the employee name and the session form; a restart must show
 * both values filled in again. The other test tries five bad inputs, each refused with a toast and
 * no activity started.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class LoginTest extends AppTest {
	@Test
	public void rightPairOpensTheMenuAndIsRemembered() {
		BizActivity login = start();
		waitFor("the logo", () -> new java.io.File(login.getFilesDir(), "main.png").exists());
		login._biz.focus("emp_no");
		type(login, USER);
		login._biz.focus("emp_pwd");
		login._biz.OnKey("1");
		answer(PASSWORD);
		// Four masking characters for the four-digit password.
		assertEquals("****", login._biz._controls.get("emp_pwd").getText().toString());
		key(login, "ENTER");
		BizActivity menu = follow(login);
		assertEquals("kr.co.brararen.bizman.Menu", menu._bizClass);
		assertEquals("김민준", login._biz.get("emp_name"));
		assertEquals(true, Cmf._sessionForm.startsWith("&device_id=A1B2C3D4E5F60718&s_emp_no=" + USER));

		BizActivity again = start();
		assertEquals(USER, again._biz.get("emp_no"));
		assertEquals(PASSWORD, again._biz.get("emp_pwd"));
	}

	private String tryLogin(String user, String password) {
		BizActivity login = start();
		login._biz.set("emp_no", user);
		login._biz.set("emp_pwd", password);
		key(login, "로그인");
		assertNull(shadowOf(login).peekNextStartedActivity());
		return toast();
	}

	@Test
	public void emptyUnknownWrongAndBlockedAreRefused() {
		assertEquals("사번(을)를 입력해주세요.", tryLogin("", ""));
		assertEquals("비밀번호(을)를 입력해주세요.", tryLogin(USER, ""));
		assertEquals("미등록 사용자입니다", tryLogin("7777", PASSWORD));
		assertEquals("비밀번호가 틀렸습니다.", tryLogin(USER, "9999"));
		assertEquals("접근금지된 사용자입니다", tryLogin("1009", PASSWORD));
	}
}
