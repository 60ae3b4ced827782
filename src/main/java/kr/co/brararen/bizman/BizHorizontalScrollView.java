package kr.co.brararen.bizman;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the data columns of a list sideways under its frozen columns.
 */
public class BizHorizontalScrollView extends HorizontalScrollView {
	public BizHorizontalScrollView(Context context) {
		super(context);
	}

	public BizHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
