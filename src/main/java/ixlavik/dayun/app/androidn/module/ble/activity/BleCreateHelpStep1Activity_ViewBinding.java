/*
 * Attaches the next-step text view and the back layout to BleCreateHelpStep1Activity's fields and
 * later detaches them. The one-argument constructor searches the window's decor view, so it must
 * run after the layout is set; unbind() clears both fields and may be called only once.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ixlavik.dayun.app.androidn.R;

public class BleCreateHelpStep1Activity_ViewBinding implements Unbinder {
    private BleCreateHelpStep1Activity target;

    public BleCreateHelpStep1Activity_ViewBinding(BleCreateHelpStep1Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BleCreateHelpStep1Activity_ViewBinding(BleCreateHelpStep1Activity target, View source) {
        this.target = target;

        // Required lookup: construction throws if the searched tree has no tv_nextStep TextView,
        // so a layout missing this id fails at bind time rather than later.
        target.mTvNextStep = Utils.findRequiredViewAsType(source, R.id.tv_nextStep, "field 'mTvNextStep'", TextView.class);
        target.mLlBack = Utils.findRequiredViewAsType(source, R.id.llBack, "field 'mLlBack'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BleCreateHelpStep1Activity target = this.target;
        // A repeated unbind() throws here, since the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvNextStep = null;
        target.mLlBack = null;
    }
}
