/*
 * Each test logs in through AppTest, opens one item screen, keys or scans a barcode and checks the
 * looked-up fields, the toast, and for saves the item_store row read back with stored(). The
 * show-card print test also opens a loopback socket as the label printer, saves its address on the
 * settings screen and reads what the app sends there.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** 생활재: 생활재조회 (Report with the server's Serial Form), 쇼카드, 안전재고등록. */
public class ItemTest extends AppTest {
	/**
	 * stored() takes item codes, not these barcodes: in the checks below NOODLE is item 400001,
	 * MACKEREL 300001 and DISCONTINUED 500003.
	 */
	static final String NOODLE = "8809990400010", BEEF = "2200001000018", MACKEREL = "2300001000015", DISCONTINUED = "8809990500031";

	/** A column of 강남점's row of the item in item_store. */
	private String stored(String column, String item) throws Exception {
		// Null when the store has no row for the item, as AppTest.query gives null on an empty
		// result.
		return query("select " + column + " from item_store where str_code = '001' and itm_code = ?", item);
	}

	@Test
	public void itemInquireShowsTheTypedOrScannedItemAtTheChosenStore() {
		BizActivity inquire = open(login(), "생활재", "생활재조회");
		Control store = inquire._biz._controls.get("str_code");
		assertEquals("[001, 002, 003, 004, 900]", store.options.toString());
		assertEquals("강남점", store.getText().toString());
		scan(inquire, "scan_code", NOODLE);
		assertEquals("우리밀 라면", inquire._biz.get("itm_name"));
		assertEquals("한국식품(주)", inquire._biz.get("ven_name"));
		assertEquals("4,500", inquire._biz._controls.get("sprc").getText().toString());
		assertEquals("48", inquire._biz.get("stock_qty"));

		// Focusing the store select opens its list dialog; item 1 picks the second store, and the
		// same scan then shows that store's stock.
		inquire._biz.focus("str_code");
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertEquals("분당점", store.getText().toString());
		inquire._biz.OnScan(NOODLE);   // as the camera scanner delivers it
		settle();
		assertEquals("26", inquire._biz.get("stock_qty"));

		// An unknown barcode toasts that nothing was found and clears the earlier item.
		inquire._biz.OnScan("8800000000000");
		settle();
		assertEquals("조회된 내역이 없습니다.", toast());
		assertEquals("", inquire._biz.get("itm_name"));
	}

	@Test
	public void showCardSavesThePrintQuantityAndPrintsThatManyCards() throws Exception {
		// Port 0 on loopback takes a free port; backlog 1 is enough for the one print connection,
		// and the try block closes the socket after the test.
		try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			BizActivity login = start();
			click(login, "설정");
			BizActivity settings = follow(login);
			settings._biz.focus("printer_address");
			answer("127.0.0.1:" + printer.getLocalPort());
			key(settings, "저장");

			BizActivity card = open(login(), "생활재", "쇼카드");
			scan(card, "scan_code", NOODLE);
			assertEquals("우리밀 라면", card._biz.get("itm_name"));
			assertEquals("한국식품(주)", card._biz.get("ven_name"));
			assertEquals("4,500", card._biz._controls.get("display_sprc").getText().toString());
			assertEquals("2", card._biz.get("print_qty"));
			type(card, "3");
			key(card, "저장");
			assertEquals("쇼카드 저장 완료되었습니다", toast());
			assertEquals("3", stored("print_qty", "400001"));

			// accept runs on its own thread because key() waits for the app's send to finish;
			// readAllBytes returns once the app closes the connection.
			Future<byte[]> job = Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket s = printer.accept()) {
					return s.getInputStream().readAllBytes();
				}
			});
			key(card, "출력");
			String printed = new String(job.get(15, TimeUnit.SECONDS), "EUC-KR");
			// Splitting with limit -1 keeps trailing empty parts, so parts minus one counts the
			// item-name lines: one per card, three in all.
			assertEquals(3, printed.split("우리밀 라면\n", -1).length - 1);
			assertTrue(printed.contains("한국식품(주)\n") && printed.contains("4,500원\n") && printed.contains(NOODLE));
		}
	}

	@Test
	public void showCardLooksUpFirstAndRefusesWithoutPrinterOrWithRemarks() throws Exception {
		BizActivity card = open(login(), "생활재", "쇼카드");
		card._biz.focus("scan_code");
		type(card, BEEF);
		key(card, "출력");   // not looked up yet: the item is looked up instead
		assertEquals("한우 등심 1등급", card._biz.get("itm_name"));
		// With no printer saved in this test, the second press is refused.
		key(card, "출력");
		assertEquals("바코드 프린터를 설정해주세요.", toast());

		scan(card, "scan_code", DISCONTINUED);
		key(card, "저장");
		assertEquals("사용이 중지된 생활재입니다.", toast());
		// No item_store row was written for the discontinued item.
		assertEquals(null, stored("print_qty", "500003"));
	}

	@Test
	public void safetyStockSavesTheQuantityUnlessTheItemHasRemarks() throws Exception {
		BizActivity stock = open(login(), "생활재", "안전재고등록");
		scan(stock, "scan_code", NOODLE);
		assertEquals("우리밀 라면", stock._biz.get("itm_name"));
		assertEquals("16", stock._biz.get("safety_qty"));
		type(stock, "24");
		key(stock, "ENTER");   // on the last field: saves
		assertEquals("안전재고등록 저장 완료되었습니다", toast());
		assertEquals("24", stored("safety_qty", "400001"));

		scan(stock, "scan_code", MACKEREL);
		type(stock, "9");
		key(stock, "저장");
		// The item's remark is shown and the save refused, so safety_qty keeps its earlier 6.
		assertEquals("어획량 부족으로 공급이 중단되었습니다.", toast());
		assertEquals("6", stored("safety_qty", "300001"));
	}
}
