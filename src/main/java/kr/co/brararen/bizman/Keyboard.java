/*
 * Slide-up key panel: the inflated keyboard layout sits at 60% opacity and starts pushed down by
 * the screen height. show() and hide() animate translationY between 0 and that offset, and
 * _isShown makes repeated calls do nothing. Touches it intercepts are forwarded to the BizView
 * like EventMask does, so _biz must be set before any touch arrives.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class Keyboard extends FrameLayout
{
	public View _view = null;
	public BizView _biz = null; 
	public boolean _isShown = false;
	public float _screenHeight = 0;
	public boolean _skipChain = false;
	public Control _prev = null;
	public Control _next = null;
	public Control _enter = null;

	public Keyboard(Context context)
	{
		super(context);
		initView();
	}

	public Keyboard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public Keyboard(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView()
	{
		DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
    	// The height in pixels at creation is both the hidden offset and the slide distance.
    	_screenHeight = displaymetrics.heightPixels;
		_view = inflate(getContext(), R.layout.keyboard, null);
		_view.setAlpha(.6f);
		addView(_view);
		_view.setTranslationY(_screenHeight);
		
		Control del = (Control) findViewById(R.id.del);
		
		// A long press on delete sends "LONGDEL" through the hosting BizActivity's _biz. Returning
		// false lets normal click handling go on.
		del.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				((BizActivity) getContext())._biz.OnKey("LONGDEL");
				return false;
			}
		});
		
		_prev = (Control) findViewById(R.id.prev);
		_next = (Control) findViewById(R.id.next);
		_enter = (Control) findViewById(R.id.enter);
	}

	public void show()
	{
		if (_isShown) return;
		_isShown = true;
		_view.animate().translationY(0);
	}

	public void hide()
	{
		if (!_isShown) return;
		_isShown = false;
		_view.animate().translationY(_screenHeight);
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    	if (!_biz._list._isShown)
    	{
    		_biz._view.onTouchEvent(ev);
    	}

    	else
    	{
    		// While the prev, next or enter key is held, list touches are not forwarded, so
    		// pressing them does not scroll the list.
    		if (_prev._pressing || _next._pressing || _enter._pressing) return false;
    		_biz._list._list.onTouchEvent(ev);
            _biz._list._dataView.onTouchEvent(ev);
    	}

		return false;
    }
}
