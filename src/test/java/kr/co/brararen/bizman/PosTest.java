/*
 * Drives the POS screen opened from the 매출 group. It checks the item texts on screen and slides
 * the panel held in _osp with synthetic finger swipes. It also checks that back reopens the panel
 * instead of leaving, that 상품조회 toggles the barcode decoder, and that 종료 finishes the activity.
 */
package kr.co.brararen.bizman;

import static kr.co.brararen.bizman.SalesReportTest.back;
import static kr.co.brararen.bizman.SalesReportTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.co.brararen.bizman.biz.sales.Pos;

/** POS: the item list, the sliding group/PLU panel, the scanner key and 종료. */
public class PosTest extends AppTest {
	/** A horizontal fling across the screen, as a finger makes it. */
	private static void swipe(Pos pos, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = pos.getHeight() / 2f;
		// Adds a midpoint so the gesture has a direction; for a 1000 px wide view swiped from 900
		// to 100, x goes 900, 500, 100 within 80 ms.
		float[] xs = {fromX, (fromX + toX) / 2, toX};
		pos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		pos.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, xs[1], y, 0));
		pos.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, xs[2], y, 0));
		pos.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, xs[2], y, 0));
		// Idling a second lets whatever the fling started finish before translations are read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void itemsPanelScannerAndExit() {
		BizActivity screen = open(login(), "매출", "POS");
		Pos pos = (Pos) screen._biz;
		List<String> texts = screen(screen);
		assertTrue(texts + "", texts.contains("POS") && texts.contains("유기농 배추") && texts.contains("3,900") && texts.contains("수량"));

		float right = pos.getWidth() * 0.9f, left = pos.getWidth() * 0.1f;
		// Right to left leaves the panel at translation 0; left to right moves it to a positive
		// translation.
		swipe(pos, right, left);
		assertEquals(0f, pos._osp.getTranslationX(), 0);
		swipe(pos, left, right);
		assertTrue(pos._osp.getTranslationX() > 0);
		swipe(pos, right, left);
		// Back is pressed with the panel slid shut; afterwards it is out again and the activity
		// stays open.
		back(screen);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(pos._osp.getTranslationX() > 0);
		assertFalse(screen.isFinishing());

		key(screen, "상품조회");
		// The first 상품조회 creates the barcode view and starts decoding; the second only stops
		// decoding.
		assertTrue(screen._barcodeView != null && screen._isDecoding);
		key(screen, "상품조회");
		assertFalse(screen._isDecoding);
		key(screen, "종료");
		assertTrue(screen.isFinishing());
	}
}
