/*
 * Attaches the next-step text view and the back layout to BleCreateHelpStep2Activity's fields and
 * detaches them later. The one-argument constructor searches the window's decor view, so it needs
 * the content view already set; unbind() nulls both fields and may be called only once.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ixlavik.dayun.app.androidn.R;

public class BleCreateHelpStep2Activity_ViewBinding implements Unbinder {
    private BleCreateHelpStep2Activity target;

    public BleCreateHelpStep2Activity_ViewBinding(BleCreateHelpStep2Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BleCreateHelpStep2Activity_ViewBinding(BleCreateHelpStep2Activity target, View source) {
        this.target = target;

        // Required lookup: construction throws when tv_nextStep is absent from the searched view
        // tree or is not a TextView.
        target.mTvNextStep = Utils.findRequiredViewAsType(source, R.id.tv_nextStep, "field 'mTvNextStep'", TextView.class);
        target.mLlBack = Utils.findRequiredViewAsType(source, R.id.llBack, "field 'mLlBack'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BleCreateHelpStep2Activity target = this.target;
        // Throws if unbind() is called again, because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvNextStep = null;
        target.mLlBack = null;
    }
}
