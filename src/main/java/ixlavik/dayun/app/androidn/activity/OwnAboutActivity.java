/*
 * Runs the about screen: a version label, an update check, feedback, an app-market link, privacy
 * and agreement pages, and a hidden way to copy the device UUID. A tap on the version row
 * registers a version listener on the application object and then asks it for the latest version.
 * The listener compares that version with the installed one and can open an update dialog.
 * Accepting the update goes through the EasyPermissions storage-permission flow before
 * UpdateManager downloads the package. onDestroy removes the listener so the application no longer
 * holds this activity.
 */
package ixlavik.dayun.app.androidn.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.VersionDomain;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.AwVersionUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.UpdateManager;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 关于界面
 *
 */
public class OwnAboutActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private LinearLayout mBackLayout;
    private LinearLayout mVersionLayout;
    private LinearLayout mFkLayout;
    private LinearLayout mShopLayout;
    private TextView mVersionView;
    private ImageView mVersionImageView;
    private TextView mVersionNewView;
    private VersionDomain mVersionDomain;

    /**
     * Request codes that route EasyPermissions results: 1000 for location and 2000 for storage
     * read/write.
     */
    private static final int APP_PERMISSION = 1000; // 应用权限requestcode
    private static final int APP_PERMISSION2 = 2000; // 应用权限requestcode

    private LinearLayout ll_privacy; //隐私协议
    private LinearLayout ll_agreement; //使用协议
    /**
     * Time of the last counted logo tap, or 0 when no tap sequence is running.
     */
    private long mIntervalTime; // 上次点击的时间
    /**
     * Number of logo taps that came less than 2000 ms after the previous one.
     */
    private int clickCount = 0; // 连续点击次数
    private boolean mVersionListenerSet; // 是否设置了版本监听

    @Override
    public void initWidget() {
        setContentView(R.layout.own_about);

        mBackLayout = (LinearLayout) findViewById(R.id.own_help_back);
        mVersionLayout = (LinearLayout) findViewById(R.id.own_about_version_layout);
        mFkLayout = (LinearLayout) findViewById(R.id.own_about_shop_layout);
        mShopLayout = (LinearLayout) findViewById(R.id.own_about_fk_layout);

        mVersionView = (TextView) findViewById(R.id.own_about_version);
        mVersionNewView = (TextView) findViewById(R.id.own_about_version_newview);
        mVersionImageView = (ImageView) findViewById(R.id.own_about_version_new_imageview);

        ll_privacy = (LinearLayout) findViewById(R.id.ll_privacy);
        ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);

        // 添加点击事件
        mBackLayout.setOnClickListener(this);
        mVersionLayout.setOnClickListener(this);
        mFkLayout.setOnClickListener(this);
        mShopLayout.setOnClickListener(this);

        ll_privacy.setOnClickListener(this);
        ll_agreement.setOnClickListener(this);

        // The agent entry shows only when the application flag isUincomCard is set.
        findViewById(R.id.tv_agent).setVisibility(SirunAppAplication.isUincomCard ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_agent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the application-wide isAgentAuth flag before starting AuthIndexActivity.
                SirunAppAplication.isAgentAuth=true;
                Intent intent=new Intent(getActivity(), AuthIndexActivity.class);
                startActivity(intent);
            }
        });

        // 用于复制UUID
        findViewById(R.id.iv_logo).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 // Worked example: tap 1 only records the time, taps 2 through 7 each arrive
                 // within 2000 ms and raise the count to 6, and tap 8 sees a count above 5, so it
                 // copies the UUID and resets. A gap of 2000 ms or more resets both values, so the
                 // tap after that starts timing again.
                 if (clickCount>5) {
					// 将文本内容放到系统剪贴板里。
                     ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("Label", PrefHelper.getUUID()));
					// 显示Toast消息
					AwLog.d("UUID 已复制");
					showMsg("已复制");
					clickCount= 0;
					mIntervalTime=0;
                 }else{
					if (mIntervalTime==0) {
						mIntervalTime=System.currentTimeMillis();
					}else{
						if ((System.currentTimeMillis()-mIntervalTime)<2000) {
							mIntervalTime=System.currentTimeMillis();
							clickCount++;
						} else {
							clickCount=0;
							mIntervalTime=0;
						}
					}
					AwLog.d("UUID clickCount: "+clickCount);
                 }
             }
         });

        initData();
    }


    @SuppressLint("SetTextI18n")
    private void initData() {
        // Shows a fixed label and version text, not the version name that the update check reads
        // from the package.
        mVersionView.setText("示例车联" + "1.5.6");

    }

    /**
     * 意见反馈
     */
    private void fackbookIntent() {

        Intent intent = new Intent(this, OwnFacebookActivity.class);
        startActivity(intent);


    }

    /**
     * 跳转应用市场详情页
     */
    private void launchAppDetail(String appPkg, String marketPkg) {
        // Does nothing for an empty app package. Any launch failure, such as no app handling
        // market URIs, is caught and printed.
        try {
            if (TextUtils.isEmpty(appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With an empty marketPkg, as passed from widgetClick, the intent has no package set,
            // so any installed handler of market URIs can open it.
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送请求版本信息
     */
    private void getVersion() {


        // The listener is registered before the request is sent, so the reply cannot arrive before
        // a listener exists.
        mVersionListenerSet = true;
        SirunAppAplication.getInstance().setNotificationVersionListener(new SirunAppAplication.NotificationVersionListener() {
            @Override
            public void showCheckUpdateLoading() {
                getmLoadingDialog().show();
            }

            @Override
            public void dismissCheckUpdateLoading() {
                getmLoadingDialog().cancel();
            }

            @Override
            public void notificationDataChange(final VersionDomain versionDomain) {
                getmLoadingDialog().cancel();

                Log.d("TAG", "checkUpdate versionDomain: " + versionDomain);

                // View and toast work is posted with runOnUiThread, so it runs on the UI thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null version from the application counts as already up to date.
                        if (versionDomain == null) {
                            showMsg("已是最新版本");
                            return;
                        }
                        mVersionDomain = versionDomain;
                        //执行版本更新
                        int compareResult = AwVersionUtil.compareVersions(AwVersionUtil.getVersionName(OwnAboutActivity.this), versionDomain.getAppVersion());
                        if (compareResult > 0) {
                            Log.d("TAG", "checkUpdate 需要 update");
                            showUpdateDialog();
                        } else
                        {
                            Log.d("TAG", "checkUpdate 不需要 update");
                            AwToastUtil.showShort(OwnAboutActivity.this, "已是最新版本");

                        }
                    }
                });
            }
        });

        SirunAppAplication.getInstance().sendAppVersionRequest();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.own_help_back:
                finish();
                break;
            case R.id.own_about_version_layout:
                getVersion();
                break;
            case R.id.own_about_fk_layout:
                fackbookIntent();
                break;
            case R.id.own_about_shop_layout:
                launchAppDetail(getPackageName(), "");
                break;

            case R.id.ll_privacy:
                privacyIntent();
                break;

            case R.id.ll_agreement:
                agreementIntent();
                break;
            default:
                break;
        }
    }


    /**
     * 请求读写权限成功后，调用
     */
    private void openBrowserUpdate(){
            UpdateManager updateManager = new UpdateManager(this);
        // isForceRenew 0 downloads with the flag false; any other value passes true. Runs only
        // after showUpdateDialog, so mVersionDomain is already set.
        if (mVersionDomain.getIsForceRenew() == 0) {    // 不是强制更新
            updateManager.DownloadFile(mVersionDomain.getAppurl(),false);
        } else {  // 强制更新
            updateManager.DownloadFile(mVersionDomain.getAppurl(),true);
        }
    }

    /**
     * 显示版本更新提示框
     */
    private void showUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setTitle("发现新版本");
        builder.setMessage(mVersionDomain.getDescription());
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                requestReadWritePermision();
            }
        });

        // The cancel button is added only for non-forced updates. Together with
        // setCancelable(false), a forced update leaves only the upgrade button to dismiss the
        // dialog.
        if (mVersionDomain.getIsForceRenew() == 0) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
        }

        builder.setCancelable(false);
        builder.create().show();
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
        if (mVersionListenerSet) {
            SirunAppAplication.getInstance().setNotificationVersionListener(null);
            mVersionListenerSet = false;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns any @AfterPermissionGranted method whose code is now
        // fully granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Asks for coarse and fine location only when either one is missing; once both are granted
     * there is nothing more to do.
     */
    @AfterPermissionGranted(APP_PERMISSION)
    private void requestLocationPermision() {

        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要定位权限", APP_PERMISSION, perms);
        }

    }


    /**
     * The first call requests storage if it is missing. After both permissions are granted,
     * EasyPermissions calls this method again, and the else branch then starts the download.
     */
    @AfterPermissionGranted(APP_PERMISSION2)
    private void requestReadWritePermision() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要开启读写权限", APP_PERMISSION2, perms);
        }else{ //权限已经开启
            openBrowserUpdate();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // perms holds only the permissions granted this time. Two entries means both were granted;
        // one entry means one was granted and one refused, so the user is told to enable the other
        // in settings.
        if (requestCode == APP_PERMISSION && perms.size() == 2) { // 成功， 判断请求权限是否有2 个
            DLog.e("开启了定位权限");
        } else if(requestCode == APP_PERMISSION2 && perms.size() == 2){

            DLog.e("开启了读写权限");



        }else{
            if(requestCode==APP_PERMISSION2){
                showMsg("您未开启权限，请在设置中开启读写权限。");
            }else{
                showMsg("您未开启定位功能，请在设置中开启定位权限。");

            }

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Any denial under either request code shows the matching settings hint, and nothing is
        // retried.
        if (requestCode == APP_PERMISSION) { //权限申请失败

            // 提示用户，功能不能使用，除非重新勾选权限。
            showMsg("您未开启定位功能，请在设置中开启定位权限。");
        }else if(requestCode == APP_PERMISSION2){
            showMsg("您未开启权限，请在设置中开启读写权限。");

        }
    }

    /**
     * 隐私政策
     */
    private void privacyIntent(){
        Intent intent = new Intent(this, CommonWebActivity.class);
        // Only the "type" extra differs from agreementIntent; the same CommonWebActivity is
        // launched with TAG_PRIVACY.
        intent.putExtra("type", "TAG_PRIVACY");
        startActivity(intent);

    }

    /**
     * 使用协议
     */
    private void agreementIntent(){
        Intent intent = new Intent(this, CommonWebActivity.class);
        // Same launch as privacyIntent, but with the TAG_AGREEMENT type extra.
        intent.putExtra("type", "TAG_AGREEMENT");
        startActivity(intent);
    }
}
