/*
 * Checks the menu screen reached after login: the left column lists the groups and the right
 * column the screens of the chosen group. Code tables are loaded by then, 종료 finishes the
 * activity, and a report screen opens with its business class and program ID.
 */
package kr.co.brararen.bizman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MenuTest extends AppTest {
	private static List<String> texts(LinearLayout layout) {
		List<String> texts = new ArrayList<String>();
		// Casts every child to TextView, so any other kind of child would fail the cast; the list
		// keeps the column's child order.
		for (int i = 0; i < layout.getChildCount(); i++) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
		return texts;
	}

	@Test
	public void groupsAndScreensComeFromTheServer() {
		BizActivity menu = login();
		assertEquals(List.of("생활재", "발주", "매입", "재고", "매출", "기타"), texts(menu.findViewById(R.id.left_menu)));
		assertEquals(List.of("생활재조회", "쇼카드", "안전재고등록"), texts(menu.findViewById(R.id.right_menu)));
		assertTrue(Cmf._codes.containsKey("dep_code") && Cmf._codes.containsKey("reason_flag"));
		click(menu, "기타");
		assertEquals(List.of("공지사항"), texts(menu.findViewById(R.id.right_menu)));
		key(menu, "종료");
		assertTrue(menu.isFinishing());
	}

	@Test
	public void reportsOpenInTheReportScreen() {
		BizActivity menu = login();
		BizActivity report = open(menu, "재고", "부문별 재고조회");
		assertEquals("kr.co.brararen.bizman.biz.Report", report._bizClass);
		assertEquals("kr.co.brararen.bizman.biz.inventory.InventoryByDepCode", report._programID);
	}
}
