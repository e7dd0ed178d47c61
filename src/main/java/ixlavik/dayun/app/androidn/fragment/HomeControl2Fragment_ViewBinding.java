/*
 * Binds the views of a fragment's layout to that fragment's view fields, and later clears them.
 * The constructor looks up each field's view by resource id in the given root view and assigns it
 * to the target. unbind then sets the same fields to null and drops the target reference, so
 * unbind must come after construction and can run only once per binding.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ixlavik.dayun.app.androidn.R;

public class HomeControl2Fragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. It is kept only so unbind can clear those fields, and it
   * is set to null on unbind to mark the binding as spent.
   */
  private HomeControl2Fragment target;

  /**
   * Each lookup throws IllegalStateException, naming the quoted field, if the id is absent from
   * source or the view is not of the requested class. One missing or mismatched view therefore
   * stops the whole binding.
   */
  public HomeControl2Fragment_ViewBinding(HomeControl2Fragment target, View source) {
    this.target = target;

    target.mIvControlNet = Utils.findRequiredViewAsType(source, R.id.iv_controlNet, "field 'mIvControlNet'", ImageView.class);
    target.mIvControlBle = Utils.findRequiredViewAsType(source, R.id.iv_controlBle, "field 'mIvControlBle'", ImageView.class);
    target.mLlNetControlLayout = Utils.findRequiredViewAsType(source, R.id.ll_netControlLayout, "field 'mLlNetControlLayout'", LinearLayout.class);
    target.mLlBleControlLayout = Utils.findRequiredViewAsType(source, R.id.ll_bleControlLayout, "field 'mLlBleControlLayout'", LinearLayout.class);
    target.mRlBleLock = Utils.findRequiredViewAsType(source, R.id.rl_bleLock, "field 'mRlBleLock'", RelativeLayout.class);
    target.mRlBleWindow = Utils.findRequiredViewAsType(source, R.id.rl_bleWindow, "field 'mRlBleWindow'", RelativeLayout.class);
    target.mRlBleCarBackbag = Utils.findRequiredViewAsType(source, R.id.rl_bleCarBackbag, "field 'mRlBleCarBackbag'", RelativeLayout.class);
    target.mRlBleAuthStart = Utils.findRequiredViewAsType(source, R.id.rl_bleAuthStart, "field 'mRlBleAuthStart'", RelativeLayout.class);
    target.mRlBleFindCar = Utils.findRequiredViewAsType(source, R.id.rl_bleFindCar, "field 'mRlBleFindCar'", RelativeLayout.class);
    target.mLlSwitchLayout = Utils.findRequiredViewAsType(source, R.id.ll_switchLayout, "field 'mLlSwitchLayout'", LinearLayout.class);
    target.mIvBleLock = Utils.findRequiredViewAsType(source, R.id.iv_bleLock, "field 'mIvBleLock'", ImageView.class);
    target.mIvBleWindow = Utils.findRequiredViewAsType(source, R.id.iv_bleWindow, "field 'mIvBleWindow'", ImageView.class);
    target.mIvBleCarBackbag = Utils.findRequiredViewAsType(source, R.id.iv_bleCarBackbag, "field 'mIvBleCarBackbag'", ImageView.class);
    target.mIvBleAuthStart = Utils.findRequiredViewAsType(source, R.id.iv_bleAuthStart, "field 'mIvBleAuthStart'", ImageView.class);
    target.mIvBleFindCar = Utils.findRequiredViewAsType(source, R.id.iv_bleFindCar, "field 'mIvBleFindCar'", ImageView.class);
    target.mLlBleConnect = Utils.findRequiredViewAsType(source, R.id.ll_bleConnect, "field 'mLlBleConnect'", LinearLayout.class);
    target.mTvToConnectBle = Utils.findRequiredViewAsType(source, R.id.tv_toConnectBle, "field 'mTvToConnectBle'", TextView.class);
    target.mTxtBottomOwn = Utils.findRequiredViewAsType(source, R.id.txt_bottom_own, "field 'mTxtBottomOwn'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared. A second call then sees null
    // and throws, instead of clearing fields on a fragment that is no longer bound.
    HomeControl2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the fragment drop its references to views of a destroyed
    // layout. This list mirrors the constructor's assignments one for one, so a field added there
    // needs a matching line here.
    target.mIvControlNet = null;
    target.mIvControlBle = null;
    target.mLlNetControlLayout = null;
    target.mLlBleControlLayout = null;
    target.mRlBleLock = null;
    target.mRlBleWindow = null;
    target.mRlBleCarBackbag = null;
    target.mRlBleAuthStart = null;
    target.mRlBleFindCar = null;
    target.mLlSwitchLayout = null;
    target.mIvBleLock = null;
    target.mIvBleWindow = null;
    target.mIvBleCarBackbag = null;
    target.mIvBleAuthStart = null;
    target.mIvBleFindCar = null;
    target.mLlBleConnect = null;
    target.mTvToConnectBle = null;
    target.mTxtBottomOwn = null;
  }
}
