/*
 * Builds its layout in code: a centered vertical column holding the message and a row of two
 * padded text buttons. Each click dismisses the dialog first and then calls the listener, if there
 * is one. The no-argument constructor, which Android uses when it recreates a fragment, leaves the
 * listener null, so after recreation the buttons only close the dialog.
 */
package ixlavik.dayun.app.androidn.module.ble.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.module.interfaces.IBleDialogListener;

/**
 * "Bluetooth not connected" dialog (BleUtil.showBleUnConnectDialog): the message and two
 * buttons, "取消" and "连接", passed on to the listener; either closes the dialog.
 */
@SuppressLint("ValidFragment")
public class BleUnconnectDialogFragment extends DialogFragment {

    /**
     * Set only through the constructor and not kept in the fragment's saved state.
     */
    private final IBleDialogListener listener;

    public BleUnconnectDialogFragment() {
        this(null);
    }

    public BleUnconnectDialogFragment(IBleDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView text = new TextView(getContext());
        text.setText("蓝牙未连接");
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.CENTER);
        TextView cancel = new TextView(getContext());
        cancel.setText("取消");
        TextView connect = new TextView(getContext());
        connect.setText("连接");
        // Sixteen density-independent pixels in real pixels; at density 3.0 that is 48 px on each
        // side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        cancel.setPadding(pad, pad, pad, pad);
        connect.setPadding(pad, pad, pad, pad);
        buttons.addView(cancel);
        buttons.addView(connect);
        root.addView(buttons);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already closing when the listener runs, whatever the listener then
                // starts.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the cancel button: dismiss first, then onConnect.
                dismiss();
                if (listener != null) {
                    listener.onConnect();
                }
            }
        });
        return root;
    }
}
