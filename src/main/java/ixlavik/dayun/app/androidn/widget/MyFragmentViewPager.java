package ixlavik.dayun.app.androidn.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (setPagingEnabled(false)): the pages are then
 * changed only by setCurrentItem, from the host's buttons. Also used under the name CustomViewPager.
 */
public class MyFragmentViewPager extends ViewPager {
	private boolean isPagingEnabled = true;

	public MyFragmentViewPager(Context context) {
		super(context);
	}

	public MyFragmentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.isPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isPagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isPagingEnabled && super.onInterceptTouchEvent(ev);
	}
}
