/*
 * Tests the stock screens of the 재고 menu group. Each test logs in, opens one screen and drives it
 * with scans, keypad typing, picks and toolbar keys. It then checks the toast, the list rows or
 * footer, or the row saved in the server's database. Saving screens are read back from
 * inventory_check, inventory_dispose and inventory_transfer; inquiry screens are narrowed filter
 * by filter, with the row count checked each time.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InventoryTest extends StockScreens {
	@Test
	public void checkSavesTheCountedQuantity() throws Exception {
		BizActivity a = open(login(), "재고", "재고실사");
		scan(a, "scan_code", "8809990400041");
		assertEquals("맑은샘 생수", shown(a, "itm_name"));
		type(a, "28");
		key(a, "ENTER");                       // past the last field: 저장
		assertEquals("재고실사 저장 완료되었습니다", toast());
		// The row's inv_type, stock_qty and inv_qty are joined with spaces, so one compare checks
		// all three: type 1, stock 30 and the counted 28.
		assertEquals("1 30 28", query("select inv_type || ' ' || stock_qty || ' ' || inv_qty from inventory_check"
				+ " where itm_code = '400004' and inv_date = ?", TODAY));   // today is a planned count
	}

	@Test
	public void checkInquireListsByDateTypeAndDepartment() {
		BizActivity a = open(login(), "재고", "재고실사조회");
		key(a, "조회");
		assertEquals(3, a._list._datas.size());
		a._biz.OnBack();
		pick(a, "a_dep_code", "50");
		key(a, "조회");
		assertEquals("1 순한 액체세제 1", a._list._datas.size() + " " + row(a, 0, "itm_name") + " " + row(a, 0, "diff_qty"));
		a._biz.OnBack();
		pick(a, "a_inv_type", "2");
		key(a, "조회");
		assertEquals("조회된 내역이 없습니다.", toast());
		// An empty value picks the blank option, dropping the department filter before the date
		// moves three days back.
		pick(a, "a_dep_code", "");
		pickDate(a, "a_inv_date", -3);
		key(a, "조회");
		assertEquals("1 친환경 상추 -5", a._list._datas.size() + " " + row(a, 0, "itm_name") + " " + row(a, 0, "diff_qty"));
	}

	@Test
	public void disposeIsSavedWithItsPhoto() throws Exception {
		BizActivity a = open(login(), "재고", "재고폐기");
		pick(a, "a_disuse_flag", "03");
		scan(a, "scan_code", "2300001000015");
		type(a, "2");
		byte[] photo = attachPhoto(a);
		key(a, "저장");
		assertEquals("재고폐기 저장 완료되었습니다", toast());
		String name = query("select photo_file from inventory_dispose where itm_code = '300001' and disuse_flag = '03'"
				+ " and disuse_qty = 2 and inv_date = ?", TODAY);
		// The bytes attachPhoto added must equal what uploaded returns for the file name stored in
		// the row.
		assertArrayEquals(photo, uploaded(name));
	}

	@Test
	public void disposeInquireListsByDateAndDepartment() {
		BizActivity a = open(login(), "재고", "재고폐기조회");
		key(a, "조회");
		// Two rows whose disuse_amt footer total reads 8,900; trim keeps the cell's padding out of
		// the compare.
		assertEquals("2 8,900", a._list._datas.size() + " " + a._list._footerControls.get("disuse_amt__n60").getText().toString().trim());
		a._biz.OnBack();
		pick(a, "a_dep_code", "40");
		key(a, "조회");
		assertEquals("1 맑은샘 생수 파손", a._list._datas.size() + " " + row(a, 0, "itm_name") + " " + row(a, 0, "reason"));
	}

	@Test
	public void transferToTheLoginStoreIsRefusedToAnotherSaved() throws Exception {
		BizActivity a = open(login(), "재고", "점간이동");
		// Store 001 is the one logged in, so it is refused as the destination; 002 is then
		// accepted.
		pick(a, "a_smstr_code", "001");
		scan(a, "scan_code", "8809990400027");
		type(a, "6");
		key(a, "저장");
		assertEquals("입고점포와 출고점포가 동일합니다.", toast());
		pick(a, "a_smstr_code", "002");
		key(a, "저장");
		assertEquals("점간이동 저장 완료되었습니다", toast());
		assertEquals("001 002 6 " + TODAY, query("select out_str_code || ' ' || in_str_code || ' ' || trans_qty || ' ' || inv_date"
				+ " from inventory_transfer where itm_code = '400002'"));
	}

	@Test
	public void transferInquireListsByDateStoreAndDepartment() {
		BizActivity a = open(login(), "재고", "점간이동조회");
		key(a, "조회");
		assertEquals(3, a._list._datas.size());
		a._biz.OnBack();
		pick(a, "a_smstr_code", "002");
		pick(a, "a_dep_code", "10");
		key(a, "조회");
		assertEquals("1 분당점 유기농 배추", a._list._datas.size() + " " + row(a, 0, "str_name") + " " + row(a, 0, "itm_name"));
	}

	@Test
	public void reportsListTheStockAndTheirSelectsCascade() {
		BizActivity menu = login();
		String[][] reports = {{"부문별 재고조회", "5 농산"}, {"라인별 재고조회", "10 채소"}, {"서브클래스별 재고조회", "13 배추"}, {"거래처별 재고조회", "5 한우리농산"}};
		for (String[] report : reports) {
			BizActivity a = open(menu, "재고", report[0]);
			key(a, "조회");
			// report[0] is the failure message, so a failing assert names its report.
			assertEquals(report[0], report[1], a._list._datas.size() + " " + row(a, 0, "name"));
		}
		BizActivity a = open(menu, "재고", "클래스별 재고조회");
		// Picking a department narrows the class options to that department's classes, and picking
		// a line narrows them again; the blank first option stays.
		pick(a, "dep_code", "40");
		assertEquals("[, 401010, 402010, 403010]", a._biz._controls.get("cls_code").options.toString());
		pick(a, "lin_code", "4020");
		assertEquals("[, 402010]", a._biz._controls.get("cls_code").options.toString());
		key(a, "조회");
		assertEquals("1 고추장/된장", a._list._datas.size() + " " + row(a, 0, "name"));
	}

	@Test
	public void dateChangesClearTheFormButKeepTheDateAndPastDatesBecomeToday() {
		BizActivity menu = login();
		BizActivity a = open(menu, "재고", "재고실사");
		scan(a, "scan_code", "8809990400010");
		// On the count screen a past date is kept but the looked-up item is cleared; the dispose
		// screen refuses it, toasts and goes back to today, also clearing the item.
		pickDate(a, "a_inv_date", -2);
		assertEquals(Cmf.getWeekDay(-2) + " []", a._biz.get("a_inv_date") + " [" + shown(a, "itm_name") + "]");
		a = open(menu, "재고", "재고폐기");
		scan(a, "scan_code", "8809990400010");
		pickDate(a, "a_inv_date", -1);
		assertEquals("금일 이전날짜를 선택할 수 없습니다. " + TODAY + " []", toast() + " " + a._biz.get("a_inv_date") + " [" + shown(a, "itm_name") + "]");
	}
}
