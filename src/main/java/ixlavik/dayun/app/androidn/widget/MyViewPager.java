/*
 * A ViewPager that takes a gesture away from its children once the finger has moved further
 * horizontally than vertically. It measures from the ACTION_DOWN point, kept in startX and startY
 * in raw screen coordinates.
 */
package ixlavik.dayun.app.androidn.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	private String TAG = "MyViewPager";
	private int startX;
	private int startY;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记录按下时的位置
			startX = (int) ev.getRawX();
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int endX = (int) ev.getRawX();
			int endY = (int) ev.getRawY();
			// 左右滑动 拦截
			if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
