/*
 * Builds the personal settings screen. initView looks up each row, makes this activity their click
 * listener, and then calls initData, which fills two lists through adapters. Clicks come back to
 * widgetClick, which opens another screen, logs out, places a call or shows a quit confirmation.
 * The quit dialog's own buttons also route through widgetClick, so quitDialog must set mDialog
 * before the dialog_sure or dialog_cancle cases can run. The map app names live in a static list
 * on the application class, and initData rebuilds that list each time the screen is set up.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnSettingControlAdapter;
import ixlavik.dayun.app.androidn.adapter.OwnSettingEditAdapter;
import ixlavik.dayun.app.androidn.adapter.OwnSettingNavAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.widget.CustomListView;

public class OwnSettingActivity extends BaseActivity {
    private LinearLayout mBackLayout;
    private OwnSettingControlAdapter mControlAdapter;
    private CustomListView mControlListView;
    private OwnSettingNavAdapter mNavAdapter;
    private CustomListView mNavListView;
    private OwnSettingEditAdapter mEditAdapter;
    private CustomListView mEditListView;
    private LinearLayout mNavLayout;
    private TextView mQuitView, mAddView;
    private RelativeLayout mModifyLayout;
    /**
     * Replaced on every quitDialog call; the dialog buttons act on whichever dialog was built
     * last.
     */
    private Dialog mDialog;
    private RelativeLayout mWzLayout, mHjacLayout, mCxbzLayout, mHczLayout, mLoginout_layout;
    private TextView mLoginOut;

    @Override
    public void initWidget() {
        setContentView(R.layout.own_setting);
        initView();
    }

    private RelativeLayout mRailLayout, mThemeLayout, mWifiLayout, mBookLayout;
    /**
     * True only when the fingerprint service exists and reports hardware; initData hands it to the
     * control adapter.
     */
    private boolean mFinger;

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.own_setting_back);
        mControlListView = (CustomListView) findViewById(R.id.own_setting_control_listview);
        mNavListView = (CustomListView) findViewById(R.id.own_setting_nav_listview);
        mEditListView = (CustomListView) findViewById(R.id.own_setting_limit_listview);
        mQuitView = (TextView) findViewById(R.id.own_setting_quit_view);
        mModifyLayout = (RelativeLayout) findViewById(R.id.own_setting_modify_layout);
        mRailLayout = (RelativeLayout) findViewById(R.id.own_setting_rail_layout);
        mThemeLayout = (RelativeLayout) findViewById(R.id.own_setting_theme_layout);
        mAddView = (TextView) findViewById(R.id.own_setting_limit_add);
        mNavLayout = (LinearLayout) findViewById(R.id.own_setting_nav_layout);
        mWifiLayout = (RelativeLayout) findViewById(R.id.own_setting_wifi_layout);
        mBookLayout = (RelativeLayout) findViewById(R.id.own_setting_book_layout);
        mWzLayout = (RelativeLayout) findViewById(R.id.own_setting_wz_layout);
        mHjacLayout = (RelativeLayout) findViewById(R.id.own_setting_hjac_layout);
        mCxbzLayout = (RelativeLayout) findViewById(R.id.own_setting_cxbz_layout);
        mHczLayout = (RelativeLayout) findViewById(R.id.own_setting_hcz_layout);
        mLoginOut = (TextView) findViewById(R.id.loginout_button_layout);

        mLoginout_layout = (RelativeLayout) findViewById(R.id.own_setting_loginout_layout);
        mLoginout_layout.setOnClickListener(this);

        mLoginOut.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        mQuitView.setOnClickListener(this);
        mModifyLayout.setOnClickListener(this);
        mRailLayout.setOnClickListener(this);
        mThemeLayout.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mWifiLayout.setOnClickListener(this);
        mBookLayout.setOnClickListener(this);
        mWzLayout.setOnClickListener(this);
        mHjacLayout.setOnClickListener(this);
        mCxbzLayout.setOnClickListener(this);
        mHczLayout.setOnClickListener(this);

        // This row is not kept in a field; its listener is set straight on the looked-up view.
        findViewById(R.id.rl_delAccount).setOnClickListener(this);
        // The authorization row appears only when vehicle info is loaded and its authorizeId
        // equals 1. Missing vehicle info, or any other id such as 0 or 2, sets GONE, so the row
        // takes no space.
        if (SirunAppAplication.getInstance().getmVehicleInfo() != null && SirunAppAplication.getInstance().getmVehicleInfo().getAuthorizeId() == 1) {
            mCxbzLayout.setVisibility(View.VISIBLE);
        } else {
            mCxbzLayout.setVisibility(View.GONE);
        }
        // Runs last, once every view and listener is in place.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gesture and fingerprint screens change the default way; the ticks follow on return.
        if (mControlAdapter != null) {
            mControlAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        FingerprintManager fingerprint = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // Both conditions must hold: a missing service or a missing sensor leaves mFinger false.
        mFinger = fingerprint != null && fingerprint.isHardwareDetected();
        mControlAdapter = new OwnSettingControlAdapter(this, mFinger, getmLoadingDialog());
        mControlAdapter.setmUserInfo(SirunAppAplication.getInstance().getmUserInfo());
        mControlListView.setAdapter(mControlAdapter);
        // The map apps installed on the phone are the ones to pick from.
        SirunAppAplication.mMapList.clear();
        // The list was just cleared, so opening this screen again does not add a second copy of
        // each map name.
        SirunAppAplication.mMapList.addAll(CommonUtils.getMapNames(this));
        mNavAdapter = new OwnSettingNavAdapter(this);
        mNavListView.setAdapter(mNavAdapter);
    }

    private void modifyIntent() {
        Intent intent = new Intent(this, OwnSettingModifyPassActivity.class);
        startActivity(intent);
    }

    private void addAccountIntent() {
        Intent intent = new Intent(this, AddAccountActivity.class);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    private void railIntent() {
        Intent intent = new Intent(this, OwnSettingRailActivity.class);
        startActivity(intent);
    }

    private void updatePinIntent() {
        Intent intent = new Intent(this, UpdatePinActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a new confirmation dialog on each call and keeps it in mDialog. Its sure and cancel
     * buttons send their clicks to this activity, where widgetClick maps them to quitApp or to
     * closing the dialog.
     */
    private void quitDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View quitView = inflater.inflate(R.layout.sirun_dialog, null);
        LinearLayout mLayout = (LinearLayout) quitView.findViewById(R.id.dialog_layout);
        TextView mContent = (TextView) quitView.findViewById(R.id.dialog_content);
        TextView mSure = (TextView) quitView.findViewById(R.id.dialog_sure);
        TextView mCancle = (TextView) quitView.findViewById(R.id.dialog_cancle);
        mSure.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        mContent.setText("确定要退出吗？");
        mDialog = new Dialog(this, R.style.finger_dialog);
        // Cancelable, so the back key can dismiss it without quitting.
        mDialog.setCancelable(true);
        mDialog.setContentView(mLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.show();
    }

    private void quitApp() {
        // The broadcast goes out first. The dialog is then cancelled so it is not left showing on
        // an activity that is finishing, which would leak its window.
        sendBroadcast(new Intent("quit_app_close"));
        mDialog.cancel();
        finish();
    }

    private void wifiIntent() {
        Intent intent = new Intent(this, WifiSettingTempActivity.class);
        startActivity(intent);
    }

    private void powerIntent() {
        Intent intent = new Intent(this, OwnAccountPowerActivity.class);
        startActivity(intent);
    }

    private void wzFind() {
    }

    private void carCheck() {
    }

    @Override
    public void widgetClick(View v) {

        // Each case matches the id of a view given this activity as click listener in initView or
        // quitDialog; any other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.own_setting_back:
                finish();
                break;
            case R.id.own_setting_limit_add:
                addAccountIntent();
                break;
            case R.id.own_setting_quit_view:
                quitDialog();
                break;
            case R.id.own_setting_modify_layout:
                modifyIntent();
                break;
            case R.id.own_setting_rail_layout:
                railIntent();
                break;
            case R.id.own_setting_hcz_layout:
                updatePinIntent();
                break;
            // The logout text and its surrounding row both lead to the same
            // LoginUtil.toLogin(false) call.
            case R.id.loginout_button_layout:
                LoginUtil.toLogin(false);
                break;
            case R.id.own_setting_wifi_layout:
                wifiIntent();
                break;
            case R.id.own_setting_book_layout:
                carCheck();
                break;
            case R.id.own_setting_wz_layout:
                wzFind();
                break;
            case R.id.own_setting_hjac_layout:
                // Dials the number that PrefHelper returns for the SIM id, through
                // CommonUtils.makeCall.
                CommonUtils.makeCall(this, PrefHelper.getSimId(this));
                break;

            case R.id.own_setting_cxbz_layout:
                powerIntent();
                break;
            // These two ids exist only inside the quit dialog, so mDialog is already set when they
            // arrive.
            case R.id.dialog_cancle:
                mDialog.cancel();
                break;
            case R.id.dialog_sure:
                quitApp();
                break;

            case R.id.own_setting_loginout_layout:
                LoginUtil.toLogin(false);
                break;
            case R.id.rl_delAccount:
                // Account deletion reuses the shared web screen; the type string is the only extra
                // it is given.
                Intent intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra("type", "TAG_DEL_ACCOUNT");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
