/*
 * Lets the user make fingerprint the default way to authorize. Tapping the status image opens a
 * dialog that cannot be cancelled and starts a scan; a match changes the dialog button to the
 * confirm text. That text is the only state handleButtonClick reads. Confirming stops the scan and
 * sends two requests in turn: one registers this device's id as the auth context, and only if it
 * succeeds does the second set default auth to 3, update the cached UserInfo and close the screen.
 * The fingerprint manager is fetched only once user info is known.
 */
package ixlavik.dayun.app.androidn.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.EquipmentInfoUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registers with the application for user info updates and with EasyPermissions for permission
 * results; both callbacks are implemented below.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class OwnSettingFigerActivity extends BaseActivity implements
        SirunAppAplication.NotificationUserInfoListener, EasyPermissions.PermissionCallbacks {

    private KeyguardManager mKeyManager;
    private FingerprintManager manager;
    private ImageView mStatusView;
    private LinearLayout mBackLayout;
    private TextView mStateView, mButView;
    private Dialog mModifyDialog;
    private UserInfo mUserInfo;
    /**
     * Set just before the first request and read again by its handler, which stores the same id as
     * the gesture password.
     */
    private String mDeviceId;

    @Override
    public void initWidget() {
        setContentView(R.layout.own_setting_finger);
        initView();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.setting_finger_back);
        mStatusView = (ImageView) findViewById(R.id.setting_finger_status);
        mBackLayout.setOnClickListener(this);
        mStatusView.setOnClickListener(this);
        // Cleared again in onDestroy by passing null.
        SirunAppAplication.getInstance().setNotificationUserInofListener(this);
        initData();
    }

    /**
     * The managers are fetched only once user info is present. Otherwise a request is sent, and
     * notificationUserInfo calls this again. Until then manager is null, and startListening
     * returns without listening.
     */
    private void initData() {
        requestAppPermision();
        mUserInfo = SirunAppAplication.getInstance().getmUserInfo();
        if (mUserInfo != null) {
            manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        } else {
            SirunAppAplication.getInstance().getUserInfoRequest();
        }
    }

    private void showCheckDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.own_setting_finger_check, null);
        LinearLayout layout = (LinearLayout) mView.findViewById(R.id.figer_dialog_view);
        mStateView = (TextView) mView.findViewById(R.id.setting_finger_check_state);
        mButView = (TextView) mView.findViewById(R.id.setting_finger_check_button);
        mButView.setOnClickListener(this);
        mModifyDialog = new Dialog(this, R.style.finger_dialog);
        // Not cancelable, so the only way out is the button, whose handler also stops the scan.
        mModifyDialog.setCancelable(false);
        mModifyDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mModifyDialog.show();
        // No crypto object is passed, so the scan checks only for a matching enrolled fingerprint.
        startListening(null);
    }

    /**
     * Created with the activity and again by startListening once stopListening cancels it and
     * drops the reference.
     */
    CancellationSignal mCancellationSignal = new CancellationSignal();
    FingerprintManager.AuthenticationCallback mSelfCancelled = new FingerprintManager.AuthenticationCallback() {

        // Errors and help hints are ignored, including the error reported when the signal is
        // cancelled, so they leave the dialog text unchanged.
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        // Setting the button to 确定 is what later makes handleButtonClick send the requests.
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            mStateView.setVisibility(View.VISIBLE);
            mStateView.setText("指纹匹配成功！");
            mStateView.setTextColor(getResources().getColor(R.color.sirun_b22));
            mButView.setText("确定");
            mStatusView.setBackgroundResource(R.mipmap.ic_own_rail_open);

        }

        @Override
        public void onAuthenticationFailed() {
            mStateView.setVisibility(View.VISIBLE);
            mStateView.setText("验证识别！请重新匹配");
            mStateView.setTextColor(getResources().getColor(R.color.coal_b16));
        }
    };

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Checked first: without USE_FINGERPRINT granted, the user sees a message and no scan
        // starts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

            showMsg("没有指纹识别权限");
            return;
        }
        if (manager == null) {
            return;
        }
        // A signal stays cancelled once cancelled, so a fresh one is needed after stopListening.
        if (mCancellationSignal == null) {
            mCancellationSignal = new CancellationSignal();
        }
        manager.authenticate(cryptoObject, mCancellationSignal, 0 , mSelfCancelled, null);
    }

    public void stopListening() {
        // A second call finds null and does nothing, so onDestroy can still call this after
        // handleButtonClick already did.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void sendAutherContextRequest() {
        // On success the loading dialog stays up across both requests. It is closed by whichever
        // failure path or final handler ends the chain.
        getmLoadingDialog().show();
        mDeviceId = EquipmentInfoUtils.getDeviceId(this);
        Map<String, String> map = new HashMap<>();
        map.put("autherContext", mDeviceId);
        // For user id 42 the path is user/42/auther/3, appended to Urls.WEB_ULR.
        String url = "user/" + PrefHelper.getUserId(this) + "/auther/3";
        try {
            // The map is turned into JSON by CommonUtils.mapToJson and sent as a UTF-8 body with a
            // JSON content type.
            SirunHttpClient.post(this, Urls.WEB_ULR + url, new StringEntity(CommonUtils.mapToJson(map), "UTF-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    handleAutherContextRequestString(new String(response));
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    getmLoadingDialog().cancel();
                }
            });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }

    private void handleAutherContextRequestString(String response) {
        DLog.e(response);
        JSONObject object = (JSONObject) JSON.parse(response);
        // Success needs result equal to 1 and srresult true. For {"result":1,"srresult":false}, or
        // any other result, the loading dialog closes and the failure message shows.
        if ((int) object.get("result") == 1) {
            if (object.getBoolean("srresult")) {
                // mUserInfo is non-null here: without it manager stays null, no scan succeeds and
                // the button never reaches the confirm text.
                mUserInfo.setGesturePwd(mDeviceId);
                sendDefaultAuthTypeRequest();
            } else {
                getmLoadingDialog().cancel();
                showMsg("设置失败，请重试！");
            }
        } else {
            getmLoadingDialog().cancel();
            showMsg("设置失败，请重试！");
        }
    }

    private void sendDefaultAuthTypeRequest() {
        // Reached only after the auth context was accepted; for user id 42 the path is
        // user/42/change/defaultAuth/3.
        String url = "user/" + PrefHelper.getUserId(this) + "/change/defaultAuth/3";
        SirunHttpClient.post(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handleDefaultAuthResultString(new String(response));
            }

            @Override
            public void onFailure(Throwable error, String response) {
                getmLoadingDialog().cancel();
            }

        });
    }

    private void handleDefaultAuthResultString(String response) {
        DLog.e(response);
        // Closed first, so every outcome below ends with the loading dialog gone.
        getmLoadingDialog().cancel();
        JSONObject object = (JSONObject) JSON.parse(response);
        if ((int) object.get("result") == 1) {
            if (object.getBoolean("srresult")) {
                showMsg("设置成功！");
                mUserInfo.setDefaultAuth(3);
                // The application's copy is replaced with the updated object, now carrying default
                // auth 3.
                SirunAppAplication.getInstance().setmUserInfo(mUserInfo);
                finish();
            } else {
                showMsg("设置失败，请重试！");
            }
        } else {
            showMsg("设置失败，请重试！");
        }
    }

    private void handleButtonClick() {
        // The dialog closes and the scan stops whatever the text says, so pressing the button
        // before a match just ends the attempt.
        mModifyDialog.cancel();
        stopListening();
        if (mButView.getText().toString().equals("确定")) {
            sendAutherContextRequest();
        }
    }

    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            case R.id.setting_finger_back:
                finish();
                break;
            case R.id.setting_finger_status:
                showCheckDialog();
                break;
            case R.id.setting_finger_check_button:
                handleButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the scan before the views its callback updates are torn down, then drops the
        // listener registration.
        stopListening();
        SirunAppAplication.getInstance().setNotificationUserInofListener(null);
        super.onDestroy();
    }

    @Override
    public void notificationUserInfo() {
        mUserInfo = SirunAppAplication.getInstance().getmUserInfo();
        // initData reads user info again, so on this pass it fetches the managers. If the info is
        // still null, another request goes out.
        initData();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied,
        // and reruns the annotated method once every permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, OwnSettingFigerActivity.this);
    }

    private static final int APP_PERMISSION = 1000;

    @AfterPermissionGranted(APP_PERMISSION)
    private void requestAppPermision() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要访问手机权限", APP_PERMISSION, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Grants for APP_PERMISSION are ignored here; any other code closes the screen and shows
        // the message.
        if (requestCode != APP_PERMISSION) {
            finish();
            showMsg("您未开启camera权限和读写内存卡的权限，请在设置中开启权限。");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial closes the screen, whatever the request code.
        finish();
    }
}
