/*
 * Attaches the bind text view and the back layout to BleCreateHelpStep3Activity's fields and later
 * detaches them. The one-argument constructor searches the window's decor view, so it must run
 * after that activity's layout is set; unbind() nulls both fields and may run only once.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ixlavik.dayun.app.androidn.R;

public class BleCreateHelpStep3Activity_ViewBinding implements Unbinder {
    private BleCreateHelpStep3Activity target;

    public BleCreateHelpStep3Activity_ViewBinding(BleCreateHelpStep3Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BleCreateHelpStep3Activity_ViewBinding(BleCreateHelpStep3Activity target, View source) {
        this.target = target;

        // Required lookup: construction throws if tv_toBindBle is missing from the searched tree
        // or is not a TextView.
        target.mTvToBindBle = Utils.findRequiredViewAsType(source, R.id.tv_toBindBle, "field 'mTvToBindBle'", TextView.class);
        target.mLlBack = Utils.findRequiredViewAsType(source, R.id.llBack, "field 'mLlBack'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BleCreateHelpStep3Activity target = this.target;
        // Guards against a double unbind(): the first call nulls target, so a second call throws
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvToBindBle = null;
        target.mLlBack = null;
    }
}
