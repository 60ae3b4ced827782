/*
 * Exercises three purchase screens of the 매입 group against the server database. 무발주매입 lines are
 * saved to a list, sent, pruned and confirmed into purchase_import. 발주분매입 receipts are saved
 * against orders from the form and from the list, which narrows by query type M or D. 매입반품 returns
 * pick a maker, reason and quantity, and their photo is uploaded under the file name stored in
 * purchase_return.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseTest extends StockScreens {
	@Test
	public void nonOrderedLinesAreKeptListedDeletedAndConfirmed() throws Exception {
		BizActivity a = open(login(), "매입", "무발주매입");
		scan(a, "scan_code", "8809990400010");
		assertEquals("우리밀 라면 과세", shown(a, "itm_name") + " " + shown(a, "tax"));
		type(a, "3000");                       // the price, focused after the scan
		key(a, "ENTER");
		type(a, "12");
		// The figures fit a VAT-inclusive price: 3000 / 11 = 272.7 shown as 272, wprc = 3000 − 272
		// = 2,728, pamt = 3000 × 12 = 36,000.
		assertEquals("272 2,728 36,000", shown(a, "vat") + " " + shown(a, "wprc") + " " + shown(a, "pamt"));
		key(a, "ENTER");                       // past the last field: 저장
		assertEquals("무발주매입 저장 완료되었습니다", toast());
		scan(a, "scan_code", "2100001000011");  // tax free, at its usual price
		key(a, "ENTER");
		type(a, "5");
		key(a, "저장");
		scan(a, "scan_code", "8809990500017");
		key(a, "ENTER");
		type(a, "2");
		key(a, "저장", "전송");
		// One list line per save: ramen, the tax-free item and the third scan.
		assertEquals(3, a._list._datas.size());
		// Row 0 is the ramen line; deleting it leaves two lines with 유기농 배추 first.
		a._list._list.performItemClick(null, 0, 0);
		key(a, "삭제", "전송");
		assertEquals("2 유기농 배추", a._list._datas.size() + " " + row(a, 0, "itm_name__s140"));
		key(a, "확정");
		answer("");                            // 2건의 매입데이터를 저장합니다.
		assertEquals("무발주매입 저장 완료되었습니다", toast());
		// The tax-free line has vat 0 and wprc equal to pprc, with pamt = 2800 × 5 = 14000.
		assertEquals("2100001000011 2800 0 2800 5 14000 " + TODAY, query("select scan_code || ' ' || pprc || ' ' || vat || ' ' || wprc"
				+ " || ' ' || pur_qty || ' ' || pamt || ' ' || supply_date from purchase_import order by scan_code"));
		// 27200 = 14000 + 13200 from the two remaining lines, the second being 2 × 6600;
		// PurchaseNonOrdered holds no rows after 확정, so a later 전송 finds nothing.
		assertEquals("2 27200", query("select count(*) || ' ' || sum(pamt) from purchase_import"));
		assertEquals("0", query("select count(*) from PurchaseNonOrdered"));
		key(a, "전송");
		assertEquals("전송할 데이터가 없습니다", toast());
	}

	@Test
	public void nonOrderedRefusesPastDatesUnknownItemsAndDeletingNothing() {
		BizActivity a = open(login(), "매입", "무발주매입");
		// Offsets count days from today: −1 is refused and the date stays TODAY, while +2 is
		// accepted.
		pickDate(a, "supply_date", -1);
		assertEquals("금일 이전날짜를 선택할 수 없습니다. " + TODAY, toast() + " " + a._biz.get("supply_date"));
		pickDate(a, "supply_date", 2);
		assertEquals(Cmf.getWeekDay(2), a._biz.get("supply_date"));
		scan(a, "scan_code", "8809990599999");
		assertEquals("조회된 내역이 없습니다", toast());
		scan(a, "scan_code", "8809990500017");
		key(a, "ENTER");
		type(a, "1");
		// No list row is selected here, so 삭제 is refused with a toast.
		key(a, "저장", "전송", "삭제");
		assertEquals("삭제할 데이터를 먼저 선택해주세요.", toast());
	}

	@Test
	public void orderedReceiptsAreSavedFromTheFormAndTheList() throws Exception {
		BizActivity a = open(login(), "매입", "발주분매입");
		key(a, "조회");
		assertEquals(6, a._list._datas.size());      // every line of today's orders
		// OnBack closes the list so the form takes the scan.
		a._biz.OnBack();
		scan(a, "a_scan_code", "8809990400010");
		// The scan fills the vendor, order PO0002 and its ordered quantity 24; the typed 20 ends
		// up as ins_qty.
		assertEquals("한국식품(주) PO0002 24", shown(a, "a_sacode") + " " + shown(a, "ord_no") + " " + shown(a, "ord_qty"));
		type(a, "20");
		key(a, "ENTER");                       // past the last field: 저장
		assertEquals("발주분매입 저장 완료되었습니다", toast());
		assertEquals("20", query("select ins_qty from PurchaseOrdered where ord_no = 'PO0002'"));
		pick(a, "a_purcharse_ordered_query_type", "M");
		key(a, "조회");
		assertEquals("1 맑은샘 생수", a._list._datas.size() + " " + row(a, 0, "itm_name"));   // of the scanned item's vendor
		a._list._list.performItemClick(null, 0, 0);
		type(a, "10");
		key(a, "저장");
		answer("");                            // 1건의 매입데이터를 저장합니다.
		answer("");                            // closing the list asks about the edited row
		assertEquals("발주분매입 저장 완료되었습니다", toast());
		assertEquals("10", query("select ins_qty from PurchaseOrdered where ord_no = 'PO0004'"));
		// A blank vendor with type D lists two lines, ramen first.
		pick(a, "a_sacode", "");
		pick(a, "a_purcharse_ordered_query_type", "D");
		key(a, "조회");
		assertEquals("2 우리밀 라면", a._list._datas.size() + " " + row(a, 0, "itm_name"));
	}

	@Test
	public void returnShowsTheMakersAndUploadsThePhotoUnderTheSavedName() throws Exception {
		BizActivity a = open(login(), "매입", "매입반품");
		scan(a, "scan_code", "2100004000018");
		// The scanned item offers exactly two makers as options.
		assertEquals("[M01 : 들녘영농조합, M08 : 햇살과수원]", a._biz._controls.get("maker_code").optionItems.toString());
		choose(a, "maker_code", "M08");        // the scan moved on to the makers
		key(a, "ENTER");
		choose(a, "irgoods_fg", "2");
		key(a, "ENTER");
		choose(a, "irreason_fg", "01");
		key(a, "ENTER");
		type(a, "3");
		// 29,400 = 3 × 9,800.
		assertEquals("29,400", shown(a, "pamt"));
		byte[] photo = attachPhoto(a);
		key(a, "저장");
		assertEquals("매입반품 저장 완료되었습니다", toast());
		String name = query("select photo_file from purchase_return where maker_code = 'M08' and irgoods_fg = '2'"
				+ " and irreason_fg = '01' and pur_qty = 3 and pamt = 29400 and supply_date = ?", TODAY);
		// The uploaded file is found by the name saved with the return row and must hold the
		// attached bytes unchanged.
		assertArrayEquals(photo, uploaded(name));
	}
}
