/*
 * Binds the activity's package-private view fields: the constructor looks up each view by id under
 * the given root and casts it to the field's type, and unbind sets every field back to null. The
 * two methods must be used in that order, and unbind only once.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.widget.PasswordView;

public class BleControlCarActivity_ViewBinding implements Unbinder {
  private BleControlCarActivity target;

  /**
   * Uses the window's decor view as the root, so it only finds the views once setContentView has
   * run.
   */
  public BleControlCarActivity_ViewBinding(BleControlCarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BleControlCarActivity_ViewBinding(BleControlCarActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name is used in that error.
    target.mTvBarStatus = Utils.findRequiredViewAsType(source, R.id.tv_barStatus, "field 'mTvBarStatus'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTvBarConfirm = Utils.findRequiredViewAsType(source, R.id.tv_barConfirm, "field 'mTvBarConfirm'", TextView.class);
    target.mTvBarPercent = Utils.findRequiredViewAsType(source, R.id.tv_barPercent, "field 'mTvBarPercent'", TextView.class);
    target.mRlBarLayout = Utils.findRequiredViewAsType(source, R.id.rl_barLayout, "field 'mRlBarLayout'", RelativeLayout.class);
    target.mRlControlLayout = Utils.findRequiredViewAsType(source, R.id.rl_controlLayout, "field 'mRlControlLayout'", RelativeLayout.class);
    target.mTvModuleNameStatus = Utils.findRequiredViewAsType(source, R.id.tv_moduleNameStatus, "field 'mTvModuleNameStatus'", TextView.class);
    target.mTvCarModuleStatus = Utils.findRequiredViewAsType(source, R.id.tv_carModuleStatus, "field 'mTvCarModuleStatus'", TextView.class);
    target.mTvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_updateTime, "field 'mTvUpdateTime'", TextView.class);
    target.mIvOpen = Utils.findRequiredViewAsType(source, R.id.iv_open, "field 'mIvOpen'", ImageView.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTxtCancle = Utils.findRequiredViewAsType(source, R.id.txt_cancle, "field 'mTxtCancle'", TextView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.passwordView, "field 'mPasswordView'", PasswordView.class);
    target.mLlPinLayout = Utils.findRequiredViewAsType(source, R.id.ll_pinLayout, "field 'mLlPinLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BleControlCarActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so this binder cannot touch the
    // activity again.
    this.target = null;

    target.mTvBarStatus = null;
    target.mProgressBar = null;
    target.mTvBarConfirm = null;
    target.mTvBarPercent = null;
    target.mRlBarLayout = null;
    target.mRlControlLayout = null;
    target.mTvModuleNameStatus = null;
    target.mTvCarModuleStatus = null;
    target.mTvUpdateTime = null;
    target.mIvOpen = null;
    target.mIvClose = null;
    target.mIvBack = null;
    target.mTxtCancle = null;
    target.mPasswordView = null;
    target.mLlPinLayout = null;
  }
}
