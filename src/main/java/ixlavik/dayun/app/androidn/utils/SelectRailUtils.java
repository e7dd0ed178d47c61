/*
 * A bottom PopupWindow inflated from own_setting_rail_mode_select, whose three buttons share one
 * click handler. The handler always dismisses first, then dispatches by view id to the listener's
 * circle or polygon. The window is kept in mPopupWindow so the handler can close it, and each
 * showModeSelect call replaces it with a new one.
 */
package ixlavik.dayun.app.androidn.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ixlavik.dayun.app.androidn.R;

/**
 * The fence mode chooser: a popup at the bottom of the screen with 半径模式 (circle) and 多边形模式 (polygon).
 */
public class SelectRailUtils {

    private SelectItemClickListener mListener;
    private PopupWindow mPopupWindow;

    public void setSelectItemClickListener(SelectItemClickListener listener) {
        mListener = listener;
    }

    public void showModeSelect(Activity activity, View parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.own_setting_rail_mode_select, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // ColorDrawable(0) is fully transparent; having a background is what lets outside touches
        // close the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // A null listener still closes the window; only the dispatch is skipped.
                if (mListener == null) {
                    return;
                }
                if (v.getId() == R.id.rail_mode_circle) {
                    mListener.circle();
                } else if (v.getId() == R.id.rail_mode_polygon) {
                    mListener.polygon();
                }
            }
        };
        view.findViewById(R.id.rail_mode_circle).setOnClickListener(click);
        view.findViewById(R.id.rail_mode_polygon).setOnClickListener(click);
        // Cancel gets the same handler; its id matches neither branch, so a tap only dismisses.
        view.findViewById(R.id.rail_mode_cancel).setOnClickListener(click);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface SelectItemClickListener {
        void circle();

        void polygon();
    }
}
