/*
 * Each showPictureSelect call inflates pop_select_photo into a new bottom PopupWindow and wires
 * its three buttons. Two of them dismiss the window and then call the listener, and the third only
 * dismisses. The listener is read at click time, so it may be set before or after showing, and a
 * null listener just closes the window.
 */
package ixlavik.dayun.app.androidn.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ixlavik.dayun.app.androidn.R;

/**
 * The 拍照 / 从相册选择 / 取消 pop-up at the bottom of a photo screen (Register5Activity, OwnInfoVerfiyActivity).
 * A choice closes it and goes to the listener.
 */
public class SelectPhotoUtils {

    public interface SelectItemClickListener {
        void takePhoto();

        void selectPhoto();
    }

    private SelectItemClickListener mListener;

    public void setSelectItemClickListener(SelectItemClickListener listener) {
        mListener = listener;
    }

    public void showPictureSelect(Activity activity, View parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_select_photo, null);
        // Focusable true lets the window take key events, so Back closes it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is what lets setOutsideTouchable dismiss on outside touches;
        // transparent keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        view.findViewById(R.id.select_photo_take).setOnClickListener(v -> {
            // Dismissing first means the camera or gallery screen the listener opens starts with
            // the popup already gone.
            popupWindow.dismiss();
            if (mListener != null) {
                mListener.takePhoto();
            }
        });
        view.findViewById(R.id.select_photo_pick).setOnClickListener(v -> {
            popupWindow.dismiss();
            if (mListener != null) {
                mListener.selectPhoto();
            }
        });
        view.findViewById(R.id.select_photo_cancel).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
