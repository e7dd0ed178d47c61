/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. A GestureDetector fed
 * from onInterceptTouchEvent finds the child view under the touch point and passes it, with its
 * layout position, to the supplied listener. Touches that hit no child, or that arrive while the
 * listener is null, produce no callback.
 */
package ixlavik.dayun.app.androidn.receiver;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerViewItemTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItem2ClickListener mListener;
    private GestureDetectorCompat mGestureDetector;

    public interface OnItem2ClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public RecyclerViewItemTouchListener(Context context, final RecyclerView mRecyclerView, OnItem2ClickListener listener){
        this.mListener = listener;
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.i("mGestureDetector", "onSingleTapUp");
                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if(view != null && mListener != null){
                    mListener.onItemClick(view, mRecyclerView.getChildLayoutPosition(view));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.i("mGestureDetector", "onLongPress");
                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if(view != null && mListener != null){
                    // Long press returns nothing, and GestureDetector does not report the up event
                    // that follows it as a single tap, so no click follows a long press.
                    mListener.onItemLongClick(view, mRecyclerView.getChildLayoutPosition(view));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // With these overrides the detector reports an event as handled only on the up event of a
        // tap over a child. Returning true then claims that event, and all other events go on to
        // the RecyclerView's children.
        if (mGestureDetector.onTouchEvent(e)){
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
