/*
 * Runs the seven reports of the 매출 group and compares what they show with amounts summed directly
 * from the server through sales(). The helpers screen, tapRow, choose, back, sales and TODAY are
 * shared; other sales tests import them statically. The tests cover today's default range and
 * columns, tapping a store row to open its department detail at once, and the date presets. They
 * also cover the department select narrowing the line select, and a store without sales giving the
 * no-data toast.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The seven sales reports of the Menu's 매출 group (Report with the server's Serial Forms). */
public class SalesReportTest extends AppTest {
	/**
	 * Today as yyyyMMdd in the default time zone, fixed once when the class loads.
	 */
	static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/** The texts on screen, trimmed, once the views are laid out. */
	static List<String> screen(View view) {
		// Idling the main looper first lets pending layout and posted work run before the tree is
		// walked.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	static List<String> screen(BizActivity activity) {
		return screen(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		// Depth first, parent before children; buttons and edit texts are TextViews too, so their
		// labels count.
		if (view instanceof TextView) out.add(((TextView) view).getText().toString().trim());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Taps the list row showing `text`. */
	static void tapRow(BizActivity activity, String text) {
		screen(activity);
		// The row text is looked for with a leading space, the way list cells render values (see
		// the " 3건" footer checked elsewhere).
		View cell = find(activity.getWindow().getDecorView(), " " + text), row = cell;
		assertNotNull("no row " + text, cell);
		while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Picks `item` in the latest choice dialog. */
	static void choose(String item) {
		// Searches only the newest dialog, which must be an appcompat AlertDialog; items match on
		// toString() and a missing one fails the test.
		ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (item.equals(list.getItemAtPosition(i).toString())) {
				list.performItemClick(null, i, i);
				settle();
				return;
			}
		fail("no choice " + item);
	}

	static void back(BizActivity activity) {
		// Sends only an ACTION_UP back event, with no preceding down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The sales amount the server holds where the condition on sal_item s and item i holds. */
	static long sales(Connection db, String where, String... args) throws Exception {
		// The condition is pasted into the SQL and each arg bound in order as a string; nvl turns
		// a sum over no rows into 0, so the single result row always holds a number.
		PreparedStatement ps = db.prepareStatement("select nvl(sum(s.sal_amt), 0) from sal_item s join item i on i.itm_code = s.itm_code where " + where);
		for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getLong(1);
	}

	@Test
	public void everyReportListsTodaysFiguresWithTheirColumnsAndSums() throws Exception {
		BizActivity menu = login();
		String total = Cmf.toCurrency(sales(server.connection(), "s.sal_date = ?", TODAY));
		// Each entry: report name, a column heading and one cell text expected after 조회.
		String[][] reports = {{"시간대별 매출조회", "시간대", "신장률"}, {"분류별 매출조회", "라인", "소계"}, {"점별 매출조회", "점포", "강남점"},
			{"단협별 매출조회", "단협", "소계"}, {"생활재별 매출조회", "생활재", "한우 등심 1등급"}, {"담당별 매출조회", "담당", "소계"}, {"이익 매출조회", "이익률", "생활용품"}};
		for (String[] report : reports) {
			BizActivity screen = open(menu, "매출", report[0]);
			assertEquals(TODAY, screen._biz.get("fdates"));
			assertTrue(report[0], screen(screen).contains("당일"));
			key(screen, "조회");
			List<String> texts = screen(screen);
			assertTrue(report[0], screen._biz._list._isShown && texts.contains(report[1]) && texts.contains(report[2]));
			// Every report must show today's all-store total somewhere on screen.
			assertTrue(report[0] + texts, texts.contains(total));
		}
	}

	@Test
	public void aTappedStoreOpensItsDepartmentsAtOnce() throws Exception {
		BizActivity stores = open(login(), "매출", "점별 매출조회");
		key(stores, "조회");
		tapRow(stores, "분당점");
		BizActivity detail = follow(stores);
		assertEquals("kr.co.brararen.bizman.biz.sales.SalesByStoreDetail", detail._programID);
		assertTrue(detail.getTitle().toString().startsWith("분당점"));
		List<String> texts = screen(detail);
		assertTrue(texts + "", detail._biz._list._isShown && texts.contains("농산") && texts.contains("5건"));
		// Store 002's total must appear on the detail screen, 분당점 being the tapped row.
		assertTrue(texts.contains(Cmf.toCurrency(sales(server.connection(), "s.sal_date = ? and s.str_code = ?", TODAY, "002"))));
		back(detail);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void presetsAndSelectsNarrowTheQuery() throws Exception {
		BizActivity group = open(login(), "매출", "분류별 매출조회");
		click(group, "전년");
		// For year Y the 전년 preset sets tdates to (Y−1)1231.
		assertEquals((Integer.parseInt(TODAY.substring(0, 4)) - 1) + "1231", group._biz.get("tdates"));
		click(group, "전월");
		String from = Cmf.getYYYYMMDD(null, 0, -1, 0, 0, 0, 0, 1), to = Cmf.getYYYYMMDD(null, 0, -1, 0, 0, 0, 0, 31);
		assertEquals(from + to, group._biz.get("fdates") + group._biz.get("tdates"));
		// The comparison start is expected 364 days before from, 52 whole weeks, so the weekday
		// matches.
		assertEquals(Cmf.getYYYYMMDD(from, 0, 0, -364, 0, 0, 0, 0), group._biz.get("pre_fdates"));
		group._biz._controls.get("dep_code").performClick();
		choose("10 : 농산");
		group._biz._controls.get("lin_code").performClick();
		// The line dialog is read before choosing, to prove it offers only lines of 농산.
		List<String> lines = screen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(lines + "", lines.contains("1010 : 채소") && !lines.contains("2010 : 한우"));
		choose("1020 : 과일");
		key(group, "조회");
		List<String> texts = screen(group);
		assertTrue(texts + "", texts.contains("과일") && !texts.contains("채소") && texts.contains("1건"));
		assertTrue(texts.contains(Cmf.toCurrency(sales(server.connection(), "s.sal_date between ? and ? and i.lin_code = ?", from, to, "1020"))));
		back(group);
		group._biz._controls.get("str_code").performClick();
		// Store 900 has no sales in the range, so the query ends with the no-data toast.
		choose("900 : 중앙물류센터");
		key(group, "조회");
		assertEquals("조회된 내역이 없습니다.", toast());
	}
}
