package ixlavik.dayun.app.androidn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that scrolls by itself inside a BounceScrollView: the host blocks the parent's
 * interception while the list is touched, so the list keeps its own (bounded) height and scrolling.
 */
public class CustomListViewTwo extends ListView {

	public CustomListViewTwo(Context context) {
		super(context);
	}

	public CustomListViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListViewTwo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
