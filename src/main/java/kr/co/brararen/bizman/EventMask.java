/*
 * Transparent overlay that copies each touch event it intercepts to the BizView: to its main view
 * when the list is hidden, otherwise to the list and its data view. It returns false, so children
 * still receive the event. Nothing is forwarded until _biz is set.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class EventMask extends FrameLayout
{
	public BizView _biz = null; 

	public EventMask(Context context)
	{
		super(context);
		initView();
	}

	public EventMask(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public EventMask(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	public void initView()
	{
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (_biz == null) return false;

    	if (!_biz._list._isShown)
    	{
    		_biz._view.onTouchEvent(ev);
    	}

    	else
    	{
    		_biz._list._list.onTouchEvent(ev);
            _biz._list._dataView.onTouchEvent(ev);
    	}

		return false;
    }
}
