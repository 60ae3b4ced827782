/*
 * Reports a fling on the attached view as a swipe in one of four directions. onTouch builds a
 * GestureDetector on the first touch and feeds it every event; its listener claims each down so
 * the fling can be seen, and onFling calls the matching hook, which a subclass overrides.
 */
package kr.co.brararen.bizman;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling into onSwipeTop/Right/Left/Bottom. Each returns whether it used the swipe.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	private GestureDetector _detector = null;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (_detector == null) _detector = new GestureDetector(v.getContext(), new GestureListener());
		return _detector.onTouchEvent(event);
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps the detector following the gesture; without it no fling is
			// reported.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null) return false;
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// The larger axis wins, e.g. dx 150 and dy -40 is horizontal; distance and speed must
			// each exceed 100.
			if (Math.abs(dx) > Math.abs(dy)) {
				if (Math.abs(dx) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					return dx > 0 ? onSwipeRight() : onSwipeLeft();
				}
			} else if (Math.abs(dy) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
				return dy > 0 ? onSwipeBottom() : onSwipeTop();
			}
			return false;
		}
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeTop() {
		return false;
	}

	public boolean onSwipeBottom() {
		return false;
	}
}
