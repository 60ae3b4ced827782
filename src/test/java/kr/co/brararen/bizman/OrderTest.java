package kr.co.brararen.bizman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 발주: 발주등록, 사전발주등록, 발주조회. */
public class OrderTest extends AppTest {
	/** yyyyMMdd of today + days, a Sunday moved on to Monday. */
	static String supply(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) c.add(Calendar.DATE, 1);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** Sets the stores' order close time (HHmm), logs in and opens the screen. */
	private BizActivity open(String screen, String closeTime) throws Exception {
		query("update store set ord_close_time = ?", closeTime);
		return open(login(), "발주", screen);
	}

	/** "item:quantity,..." that 강남점 has in the table for the supply date. */
	private String ordered(String table, String date) throws Exception {
		return query("select listagg(itm_code || ':' || ord_qty, ',') within group (order by itm_code) from " + table + " where str_code = '001' and supply_date = ?", date);
	}

	/** Taps a row of the list. */
	static void tap(BizActivity a, int row) {
		BizListView rows = a._biz._list._list;
		rows.performItemClick(rows.getChildAt(row - rows.getFirstVisiblePosition()), row, row);
		settle();
	}

	@Test
	public void orderEntryStartsOnTheNextSupplyDayAndSavesAScannedItem() throws Exception {
		BizActivity entry = open("발주등록", "2359");
		boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		String supply = supply(sunday ? 2 : 1);   // on Sunday, Saturday's orders for Monday are closed
		assertEquals(supply, entry._biz.get("a_yyyymmdd"));
		assertEquals(supply(0), entry._biz.get("a_ord_date"));   // the day before supply, not a Sunday: today (Monday on a Sunday)
		Calendar week = Calendar.getInstance();
		week.setTime(new SimpleDateFormat("yyyyMMdd").parse(supply));
		assertEquals(String.valueOf(week.get(Calendar.WEEK_OF_YEAR)), entry._biz.get("a_weeks"));

		scan(entry, "a_scan_code", ItemTest.NOODLE);
		assertEquals("우리밀 라면", entry._biz.get("itm_name"));
		type(entry, "6");
		key(entry, "ENTER");   // on the last field: saves
		assertEquals("발주등록 저장 완료되었습니다", toast());
		assertEquals("400001:6", ordered("order_detail", supply));
	}

	@Test
	public void orderEntryListTakesQuantitiesFromTheKeypadAndSavesThemTogether() throws Exception {
		BizActivity entry = open("발주등록", "2359");
		key(entry, "조회");
		BizList list = entry._biz._list;
		assertTrue(list._isShown);
		assertEquals("유기농 배추", list.getValue(0, "itm_name"));
		tap(entry, 0);
		type(entry, "4");
		key(entry, "ENTER");   // on to the next row
		type(entry, "12");
		assertEquals("12 ", list.getCell(1, "ord_qty__n45").getText().toString());
		key(entry, "저장");
		answer(null);   // 2건의 발주데이터를 저장합니다.
		assertEquals("발주등록 저장 완료되었습니다", toast());
		assertEquals("100001:4,100002:12", ordered("order_detail", entry._biz.get("a_yyyymmdd")));
	}

	@Test
	public void orderEntryRefusesOverLimitAndRemarksInListAndFormAndSavesOnlyBeforeClose() throws Exception {
		BizActivity entry = open("발주등록", "0000");
		assertEquals(supply(2), entry._biz.get("a_yyyymmdd"));   // tomorrow's orders closed at 00:00
		pickDate(entry, "a_yyyymmdd", "20300602");   // a Sunday
		assertEquals("20300603", entry._biz.get("a_yyyymmdd"));
		assertEquals("23", entry._biz.get("a_weeks"));
		assertEquals("20300601", entry._biz.get("a_ord_date"));

		key(entry, "조회");
		BizList list = entry._biz._list;
		tap(entry, 4);   // 한우 등심 1등급, limit 5
		type(entry, "9");
		assertEquals("한정수량이 초과되었습니다\r\n한정수량 : 5", toast());
		key(entry, "ENTER");
		key(entry, "ENTER");   // 국산 고등어, supply stopped
		type(entry, "1");
		assertEquals("어획량 부족으로 공급이 중단되었습니다.", toast());
		assertEquals("0,0", list.getValue(4, "ord_qty") + "," + list.getValue(6, "ord_qty"));
		key(entry, "종료");

		scan(entry, "a_scan_code", ItemTest.BEEF);
		type(entry, "9");
		key(entry, "저장");
		assertEquals("한정수량이 초과되었습니다\r\n한정수량 : 5", toast());
		scan(entry, "a_scan_code", ItemTest.MACKEREL);
		type(entry, "1");
		key(entry, "저장");
		assertEquals("어획량 부족으로 공급이 중단되었습니다.", toast());
		scan(entry, "a_scan_code", ItemTest.NOODLE);
		type(entry, "1");
		pickDate(entry, "a_yyyymmdd", supply(1));   // ordered today, closed at 00:00
		key(entry, "저장");
		assertEquals("발주마감시간이 지났습니다.", toast());
		assertEquals(null, ordered("order_detail", supply(1)));
	}

	@Test
	public void preOrderEntryEditsTheListAndRefusesStoppedItems() throws Exception {
		BizActivity pre = open(login(), "발주", "사전발주등록");
		pickDate(pre, "a_yyyymmdd", "20300602");   // a Sunday
		assertEquals("20300603", pre._biz.get("a_yyyymmdd"));
		key(pre, "조회");
		tap(pre, 0);   // 부사 사과
		type(pre, "3");
		key(pre, "ENTER");   // 국산 고등어: closed
		type(pre, "1");
		assertEquals("산지 사정으로 사전발주가 마감되었습니다.", toast());
		key(pre, "ENTER");   // 한우 등심 1등급
		type(pre, "2");
		key(pre, "저장");
		answer(null);
		assertEquals("사전발주등록 저장 완료되었습니다", toast());
		assertEquals("100004:3,200001:2", ordered("pre_order", "20300603"));
	}

	@Test
	public void orderInquireListsTheDaysOrdersWithTotals() throws Exception {
		BizActivity inquire = open(login(), "발주", "발주조회");
		key(inquire, "조회");
		BizList list = inquire._biz._list;
		assertTrue(list._isShown);
		assertEquals("유기농 배추", list.getValue(0, "itm_name"));
		assertEquals(" 3건", list._footerControls.get("count").getText().toString());
		assertEquals("33 ", list._footerControls.get("ord_qty__n40").getText().toString());
		assertEquals("133,900 ", list._footerControls.get("ord_amt__n65").getText().toString());

		inquire._biz.OnBack();   // the back key closes the list
		pickDate(inquire, "a_supply_date", "20300101");
		key(inquire, "조회");
		assertEquals("조회된 내역이 없습니다.", toast());
	}
}
