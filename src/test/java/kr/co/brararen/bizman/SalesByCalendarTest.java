/*
 * Checks the 달력 매출조회 screen against amounts summed straight from the server's sal_item table. It
 * covers today's cell, the month title and the per-department chart of five bars, both for all
 * stores and after picking store 001. It then presses < and checks that the grid shows the month
 * of first with store 001's figures.
 */
package kr.co.brararen.bizman;

import static kr.co.brararen.bizman.SalesReportTest.TODAY;
import static kr.co.brararen.bizman.SalesReportTest.choose;
import static kr.co.brararen.bizman.SalesReportTest.sales;
import static kr.co.brararen.bizman.SalesReportTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kr.co.brararen.bizman.biz.sales.SalesByCalendar;

/** 달력 매출조회: the month's daily sales in a grid and a chart per department, per store. */
public class SalesByCalendarTest extends AppTest {
	/**
	 * Builds a day cell's expected text: the day without a leading zero, a newline, the currency
	 * amount; a null store makes (? is null …) true, so all stores are summed, and day 05 gives
	 * "5" on the first line.
	 */
	private String day(String yyyymmdd, String store) throws Exception {
		long amount = sales(server.connection(), "s.sal_date = ? and (? is null or s.str_code = ?)", yyyymmdd, store, store);
		return Integer.parseInt(yyyymmdd.substring(6)) + "\n" + Cmf.toCurrency(amount);
	}

	/**
	 * Month 03 of a year becomes that year followed by "년 3월", the leading zero dropped by
	 * parseInt.
	 */
	private static String month(String yyyymmdd) {
		return yyyymmdd.substring(0, 4) + "년 " + Integer.parseInt(yyyymmdd.substring(4, 6)) + "월";
	}

	private static List<String> chart(BizCalendar calendar) {
		List<String> bars = new ArrayList<String>();
		// One "label=amount" string per chart row, in the chart's order.
		for (LinkedHashMap<String, String> row : calendar._chart) bars.add(row.get("label") + "=" + row.get("sal_amt"));
		return bars;
	}

	@Test
	public void theMonthAndItsChartFollowTheStoreAndTheMonthKeys() throws Exception {
		BizActivity screen = open(login(), "매출", "달력 매출조회");
		BizCalendar calendar = ((SalesByCalendar) screen._biz)._calendar;
		List<String> texts = screen(calendar);
		assertTrue(texts + "", texts.contains(month(TODAY)) && texts.contains(day(TODAY, null)));
		String month = TODAY.substring(0, 6) + "%";
		// Department '20' is the 축산 bar; its expected value is the whole month's sum as a plain
		// number, not currency text.
		String all = sales(server.connection(), "s.sal_date like ? and i.dep_code = '20'", month) + "";
		assertEquals(5, chart(calendar).size());
		assertTrue(chart(calendar).contains("축산=" + all));

		screen._biz._controls.get("str_code").performClick();
		choose("001 : 강남점");
		// Picking store 001 must narrow both the day cell and the 축산 bar to that store's sales.
		assertTrue(screen(calendar).contains(day(TODAY, "001")));
		String gangnam = sales(server.connection(), "s.sal_date like ? and i.dep_code = '20' and s.str_code = '001'", month) + "";
		assertTrue(chart(calendar).contains("축산=" + gangnam));

		click(calendar, "<");
		String first = Cmf.getYYYYMMDD(null, 0, -1, 0, 0, 0, 0, 1);
		texts = screen(calendar);
		assertTrue(texts + "", texts.contains(month(first)) && texts.contains(day(first, "001")));
	}
}
