/*
 * Opens the settings screen from the login screen's 설정 button. It checks that saved values come
 * back on reopening and through Cmf, and that 프린터 테스트 wants an address and then a port before
 * sending a sample card to a local socket. It also checks that 서버변경 blanks server_address, so that
 * a fresh MainActivity asks for a server again.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SettingsTest extends AppTest {
	private BizActivity openSettings() {
		BizActivity login = start();
		click(login, "설정");
		return follow(login);
	}

	@Test
	public void settingsAreSavedAndBackOnReopen() {
		BizActivity settings = openSettings();
		assertEquals("점포코드", settings._biz.get("setup"));
		settings._biz.focus("printer_address");
		// The key press on the address field is followed by a dialog, which answer() fills with
		// the full address.
		settings._biz.OnKey("1");
		answer("127.0.0.1:9100");
		settings._biz.focus("printer_port");
		type(settings, "9100");
		settings._biz.focus("hardware_keyboard");
		// Focusing hardware_keyboard must show ON, which survives saving and makes
		// Cmf.isHardwareKeyboardAvailable true.
		assertEquals("ON", settings._biz.get("hardware_keyboard"));
		key(settings, "저장");
		assertTrue(settings.isFinishing());
		settings = openSettings();
		assertEquals("127.0.0.1:9100", settings._biz.get("printer_address"));
		assertEquals("9100", settings._biz.get("printer_port"));
		assertEquals("127.0.0.1:9100", Cmf.gets("printer_address"));
		assertTrue(Cmf.isHardwareKeyboardAvailable());
	}

	@Test
	public void printerTestSendsTheSampleCard() throws Exception {
		BizActivity settings = openSettings();
		click(settings, "프린터 테스트");
		assertEquals("프린터 주소를 입력해주세요.", toast());
		// Port 0 takes any free port, with a backlog of 1, bound to loopback only.
		try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			settings._biz.set("printer_address", "127.0.0.1:" + printer.getLocalPort());
			click(settings, "프린터 테스트");
			assertEquals("프린터 포트를 입력해주세요.", toast());
			settings._biz.set("printer_port", String.valueOf(printer.getLocalPort()));
			click(settings, "프린터 테스트");
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			try (Socket socket = printer.accept(); InputStream in = socket.getInputStream()) {
				// Reads until the app closes its end of the connection; the bytes are then decoded
				// as EUC-KR.
				in.transferTo(received);
			}
			String card = received.toString("EUC-KR");
			assertTrue(card.contains("에쎄라이트\n") && card.contains("한국담배인삼공사\n") && card.contains("4,500원\n") && card.contains("88006611"));
		}
	}

	@Test
	public void serverChangeClearsTheServerForTheNextStart() {
		BizActivity settings = openSettings();
		click(settings, "서버변경");
		answer(null);
		// A blank server_address is what the next start treats as no server.
		assertEquals("", new DBManager(app).get("server_address"));
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new MainActivity must come back to the server prompt.
		waitFor("the prompt", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().equals("서버 주소를 입력해주세요.");
		});
	}
}
