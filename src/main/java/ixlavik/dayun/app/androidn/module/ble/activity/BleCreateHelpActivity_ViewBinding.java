/*
 * Attaches two views from the activity's window to the fields of BleCreateHelpActivity and later
 * detaches them. The one-argument constructor searches the window's decor view, so it only works
 * once that activity's content view has been set; unbind() drops both references and may run only
 * once.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ixlavik.dayun.app.androidn.R;

public class BleCreateHelpActivity_ViewBinding implements Unbinder {
    private BleCreateHelpActivity target;

    public BleCreateHelpActivity_ViewBinding(BleCreateHelpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BleCreateHelpActivity_ViewBinding(BleCreateHelpActivity target, View source) {
        this.target = target;

        // Each lookup is required, so if the searched view tree has no view with this id of the
        // given type, construction throws instead of leaving the field null.
        target.mTvToBindBle = Utils.findRequiredViewAsType(source, R.id.tv_toBindBle, "field 'mTvToBindBle'", TextView.class);
        target.mLlBack = Utils.findRequiredViewAsType(source, R.id.llBack, "field 'mLlBack'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BleCreateHelpActivity target = this.target;
        // A second unbind() call fails here because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvToBindBle = null;
        target.mLlBack = null;
    }
}
