/*
 * Holds the request codes shared by the auth screens and the runtime-permission flow built on
 * them. request asks for a whole group of permissions as soon as any one of them is missing.
 * askForPermission checks a fixed group of camera, microphone, storage and phone-state permissions
 * and either requests them or, when the platform says a rationale is due, shows a notice pointing
 * to settings. onRequestPermissionsResult must be fed the activity's permission results; it reacts
 * only to that fixed group's code and shows the same notice on a denial. The notice is kept in one
 * static field so repeat calls do not stack copies on one activity.
 */
package ixlavik.dayun.app.androidn.module.auth.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import ixlavik.dayun.app.androidn.utils.AwLog;

public class RequestPermissionUtil {

    private static final String TAG = "RequestPermissionUtil";

    //相机，录音，写文件，设备码
    public static final int PERMISSIONS_ALL_INIT_QUEST = 200;
    //录视频
    public static final int VIDEO_REQUEST = 100;
    //相机录视频
    public static final int PERMISSION_QUEST_CAMERA_RECORD_VERIFY = 11;
    //TRTC相机录屏模式
    public static final int PERMISSION_QUEST_TRTC_CAMERA_VERIFY = 12;

    /**
     * Every request code in this class has a distinct value, so one result handler can tell the
     * requests apart; only PERMISSIONS_ALL_INIT_QUEST is handled inside this class.
     */
    public static final int CHOOSE_PHOT0 = 4; //选照片

    public static final int FILECHOOSER_RESULTCODE = 66; // 相册权限

    public static final int TAKE_PHOTO = 3; // 拍照

    public static final int CHOOSE_VIDEO = 9; // 从相册中选择视频

    public static final int TAKE_VIDEO = 8; // 录制视频

    public static final int CHOOSE_UVC_CAMERA = 10; // 外接摄像头

    public static final int REQUEST_CODE_SCAN = 5; //扫码

    public static final int READ_IDCARD_CONNECT_DEVICE = 6; //蓝牙读取身份证

    public static final int REQUEST_ENABLE_BLUETOOTH = 7;

    //蓝牙连接
    public static final int REQUEST_CONNECT_DEVICE = 60;
    public static final int REQUEST_ENABLE_BLUETOOTH_REQYEST = 61;

    //相机通话权限
    public static final int PERMISSION_REQUEST_CAMERA = 223;
    /**
     * Used by the WebView bridge's scan call when camera access is missing before scanning.
     */
    public static final int PERMISSION_REQUEST_SCAN = 224;
    //录像
    public static final int PERMISSION_REQUEST_RECORD = 225;
    //选择照片
    public static final int PERMISSION_REQUEST_CHOOSE_PHOTO = 226;
    //从相册选择视频
    public static final int PERMISSION_REQUEST_CHOOSE_VIDEO = 227;




    /**
     * 申请权限
     * @param mActivity
     * @param permissions
     * @param requestCode
     */
    public static void request(Activity mActivity, String[] permissions, int requestCode) {
        // Stops at the first permission not yet granted; if every entry is already granted, or the
        // array is empty, nothing is requested and no result callback follows.
        for (int i = 0; i < permissions.length; i++) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(mActivity, permissions[i]);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                // 是否需要说明
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                    // When the platform reports an earlier denial a short toast is shown first,
                    // but both branches make the same whole-array request under the caller's code.
                    Toast.makeText(mActivity, "缺少权限", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
                } else {
                    ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
                }
                // One request asks for all of them.
                return;
            }
        }
    }


    /**
     * Last notice built by showPermissionDialog, kept across calls and activities so a notice
     * still on screen for the same activity is not shown a second time.
     */
    private static AlertDialog dialog;

    /**
     * 主动连续申请权限
     *
     * @param activity 界面
     */
    public static void askForPermission(Activity activity) {

        //相机，录音，写文件，设备码
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            //有权限
            AwLog.d(TAG, "checkSelfPermission is granted");

        } else {//权限改变,或者第一次请求权限,或者 权限被永久拒绝且不提示了
            AwLog.d(TAG, "checkSelfPermission is not granted");
            // If a rationale is due for any of these, the user is sent toward settings instead of
            // being asked again; on a first request, or after a denial with do-not-ask-again,
            // these all return false, so both cases reach the plain request below.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                //之前拒绝过权限, 引导去设置
                showPermissionDialog(activity);

            } else {
                AwLog.d(TAG, "shouldShowRequestPermissionRationale is false");
                // The order here fixes the indices onRequestPermissionsResult checks: 0 camera, 1
                // audio, 2 storage write, 3 phone state; the answer comes back under
                // PERMISSIONS_ALL_INIT_QUEST.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
                }, PERMISSIONS_ALL_INIT_QUEST);
            }
        }
    }


    /**
     * Builds a two-button notice on the given activity; the positive button hands the activity to
     * ActivityUtils.gotoSetting, and both buttons dismiss the notice.
     */
    private static void showPermissionDialog(Activity activity) {
        // One notice at a time: shown again once the last one is gone.
        if (null == dialog || !dialog.isShowing() || dialog.getOwnerActivity() != activity) {
            AwLog.d(TAG, "shouldShowRequestPermissionRationale is true");
            // A new notice is also built when the stored one belongs to a different activity than
            // the one passed in; otherwise the call does nothing.
            AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setTitle("温馨提示")
                    .setMessage("完成H5刷脸需要相应权限哦")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtils.getInstance().gotoSetting(activity);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // show() creates, displays and returns the dialog, so the field always points at the
            // latest notice.
            dialog = builder.show();
        }
    }


    /**
     * 主动申请权限失败的处理
     * 权限没有同意，引导用户同意
     *
     * @param activity
     * @param permission
     */
    public static void askPermissionError(final Activity activity, String permission) {
        // Every denial leads to the same settings notice, whichever permission is passed.
        showPermissionDialog(activity);
    }


    /**
     * 处理权限申请结果
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other code, such as the camera or scan codes, are left to other
        // handlers.
        if (requestCode != PERMISSIONS_ALL_INIT_QUEST) return;
        // An empty result array, which the platform delivers when the request is interrupted,
        // produces no action.
        if (grantResults.length > 0) {
            // Checks in the order askForPermission requested and reacts only to the first denial;
            // e.g. results granted, denied, denied, granted call askPermissionError once, with
            // permissions[1].
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                            AwLog.d(TAG, "checkSelfPermission is granted");


                        } else {
                            askPermissionError(activity, permissions[3]);
                        }
                    } else {
                        askPermissionError(activity, permissions[2]);
                    }
                } else {
                    askPermissionError(activity, permissions[1]);
                }
            } else {
                askPermissionError(activity, permissions[0]);
            }
        }
    }

}
