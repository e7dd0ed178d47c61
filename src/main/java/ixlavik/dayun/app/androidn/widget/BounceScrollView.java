/*
 * Lets the first child be dragged past the top or bottom of the scroll range by moving its layout
 * at half the finger's distance, then animates it back on release. normal holds the child's rest
 * bounds while it is displaced and is empty otherwise.
 */
package ixlavik.dayun.app.androidn.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView with an elastic edge: pulled past its top or bottom, the content follows the finger
 * (at half the distance) and springs back when released.
 */
public class BounceScrollView extends ScrollView {
	private View inner;
	private float lastY;
	private boolean isDragging;
	private final Rect normal = new Rect();

	public BounceScrollView(Context context) {
		super(context);
	}

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			// Only a child present after inflation is used; one added later in code is not picked
			// up.
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner != null) {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	private void commOnTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!normal.isEmpty()) {
				springBack();
			}
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// The first move of a drag gives a delta of zero, so a lastY left from an earlier
			// gesture cannot make the content jump.
			int deltaY = (int) (isDragging ? lastY - y : 0);
			lastY = y;
			isDragging = true;
			if (isNeedMove()) {
				if (normal.isEmpty()) {
					// The rest bounds are stored once, at the first displaced move, and kept until
					// springBack empties them.
					normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
				}
				inner.layout(inner.getLeft(), inner.getTop() - deltaY / 2, inner.getRight(), inner.getBottom() - deltaY / 2);
			}
			break;
		default:
			break;
		}
	}

	private void springBack() {
		// The animation starts at the current displacement and the child is then laid out at its
		// rest bounds, so it appears to slide back over 200 ms.
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop() - normal.top, 0);
		ta.setDuration(200);
		inner.startAnimation(ta);
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();
	}

	/** 内容到了顶端或底端时才随手指移动 */
	private boolean isNeedMove() {
		int offset = inner.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		return scrollY == 0 || scrollY >= offset;
	}
}
