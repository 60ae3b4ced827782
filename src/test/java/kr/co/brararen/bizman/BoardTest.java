/*
 * Logs in, opens the notice screen from the menu and checks the listed notices: three rows, a
 * current title shown and a closed one left out. Tapping a row switches to its detail, which is
 * checked for title, date line and the HTML body given to the web view; 조회 brings the list back.
 */
package kr.co.brararen.bizman;

import static kr.co.brararen.bizman.SalesReportTest.screen;
import static kr.co.brararen.bizman.SalesReportTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.List;

import kr.co.brararen.bizman.biz.etc.Board;

/** 공지사항: the notices listed on opening; a tapped one shows its body, date and writer. */
public class BoardTest extends AppTest {
	@Test
	public void noticesListOnOpeningAndATapShowsOne() {
		BizActivity screen = open(login(), "기타", "공지사항");
		Board board = (Board) screen._biz;
		List<String> texts = screen(screen);
		assertTrue(texts + "", board._list._isShown && texts.contains("설 선물세트 사전발주 마감") && !texts.contains("시스템 점검 안내(종료)"));
		assertEquals(3, board._list._datas.size());

		tapRow(screen, "설 선물세트 사전발주 마감");
		assertFalse(board._list._isShown);
		assertEquals("설 선물세트 사전발주 마감", board._controls.get("title").getText().toString());
		// Computed by Cmf.getYYYYMMDD rather than fixed, so the check holds whatever the run day.
		String date = Cmf.getYYYYMMDD(null, 0, 0, -6, 0, 0, 0, 0);
		assertEquals(Cmf.toDate(date) + " 이서연", board._controls.get("dates").getText().toString());
		assertTrue(shadowOf(board._wv).getLastLoadDataWithBaseURL().data.contains("<b>사전발주</b>"));

		key(screen, "조회");
		assertTrue(board._list._isShown);
	}
}
