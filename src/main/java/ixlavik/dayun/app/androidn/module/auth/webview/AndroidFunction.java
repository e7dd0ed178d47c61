/*
 * Exposes native actions to the page in the auth WebView; each @JavascriptInterface method is a
 * call the page's script can make. Camera, video, photo and scan calls first check a permission,
 * then either start the action through ActivityUtils or issue a permission request and return,
 * leaving the follow-up to whoever handles the activity's result. Bluetooth and USB reader calls
 * go straight to the IReaderManager given at construction. The activity, WebView and reader
 * manager are fixed in the constructor and shared by every call.
 */
package ixlavik.dayun.app.androidn.module.auth.webview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;
import ixlavik.dayun.app.androidn.module.auth.constant.AuthConfig;
import ixlavik.dayun.app.androidn.module.auth.reader.IReaderManager;
import ixlavik.dayun.app.androidn.module.auth.util.ActivityUtils;
import ixlavik.dayun.app.androidn.module.auth.util.DownLoadThread;
import ixlavik.dayun.app.androidn.module.auth.util.RequestPermissionUtil;
import ixlavik.dayun.app.androidn.utils.AwLog;

public class AndroidFunction {
    private static final String TAG = "AndroidFunction";

    private AuthIndexActivity mActivity;

    private WebView webView;

    private IReaderManager idCardReaderManager;

    public AndroidFunction(AuthIndexActivity mActivity, WebView webView, IReaderManager idCardReaderManager) {
        this.mActivity = mActivity;
        this.webView = webView;
        this.idCardReaderManager = idCardReaderManager;
    }

    /**
     * 重新加载认证页面URL
     */
    @JavascriptInterface
    public void errorReload() {
        AwLog.d(TAG, "errorReload 我被调用了6.0以上");
        // The platform runs bridge methods on a WebView background thread, so the reload is posted
        // to the WebView's own thread, where loadUrl must be called.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The auth URL is read when the posted task runs, not when the page's call
                // arrives.
                webView.loadUrl(AuthConfig.getAuthUrl());
            }
        });

    }

    /**
     * 身份证拍照
     */
    @JavascriptInterface
    public void takeIDCardPhoto(boolean needLive) {
        // needLive is passed through unchanged, and no permission check happens before this call.
        ActivityUtils.getInstance().takeIDCardPhoto(mActivity, needLive);

    }

    /**
     * 申请相机权限
     */
    @JavascriptInterface
    public void getAndroidCamera() {
        AwLog.d(TAG, "getAndroidCamera");
        //判断有没有相机权限
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Only CAMERA is checked, but request then asks for CAMERA and READ_EXTERNAL_STORAGE
            // together under PERMISSION_REQUEST_CAMERA; the camera is not opened in this call, and
            // RequestPermissionUtil.onRequestPermissionsResult ignores this code.
            RequestPermissionUtil.request(mActivity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    RequestPermissionUtil.PERMISSION_REQUEST_CAMERA);
        } else {
            //调摄像头
            ActivityUtils.getInstance().openCamera(mActivity);

        }
    }

    /**
     * 申请手机视频录制权限
     */
    @JavascriptInterface
    public void getAndroidVideo() {
        AwLog.d(TAG, "getAndroidVideo");
        //判断有没有相机权限
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Same pattern as getAndroidCamera but under PERMISSION_REQUEST_RECORD; a grant does
            // not start recording from here.
            RequestPermissionUtil.request(mActivity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    RequestPermissionUtil.PERMISSION_REQUEST_RECORD);
        } else {
            //录视频
            ActivityUtils.getInstance().recordVideo(mActivity);
        }
    }


    /**
     * 从相册选择照片或视频
     */
    @JavascriptInterface
    public void getAndroidPhoto(int selectType) {
        AwLog.d(TAG, "getAndroidPhoto");
        //判断有没有存储权限
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int code;
            // selectType picks the request code so a result handler can resume the right picker: 2
            // maps to PERMISSION_REQUEST_CHOOSE_VIDEO (227), any other value, e.g. 1, to
            // PERMISSION_REQUEST_CHOOSE_PHOTO (226).
            if (selectType == 2) {
                code = RequestPermissionUtil.PERMISSION_REQUEST_CHOOSE_VIDEO;
            } else {
                code = RequestPermissionUtil.PERMISSION_REQUEST_CHOOSE_PHOTO;
            }
            // Asked directly rather than through RequestPermissionUtil.request, so no rationale
            // toast appears.
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    code);
        } else {
            // selectType is forwarded unchanged once storage write is granted.
            ActivityUtils.getInstance().choosePhotoOrVideo(mActivity, selectType);
        }
    }


    /**
     * 二维码 条形码扫描
     */
    @JavascriptInterface
    public void getAndroidCodeScan(boolean any, int time) {
        AwLog.d(TAG, "getAndroidCodeScan");
        //判断有没有相机权限
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Requested under PERMISSION_REQUEST_SCAN; the scan screen is not opened in this call.
            RequestPermissionUtil.request(mActivity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    RequestPermissionUtil.PERMISSION_REQUEST_SCAN);
        } else {
            // Only time is forwarded to the scan screen.
            ActivityUtils.getInstance().gotoCapureActivity(mActivity, time);
        }
    }


    /**
     * js调android获取蓝牙设备
     */
    @JavascriptInterface
    public void getAndroidBluetooth() {
        AwLog.d(TAG, "getAndroidBluetooth");
        // The three Bluetooth calls and the USB read delegate one-to-one to the reader manager,
        // with no checks or state of their own here.
        idCardReaderManager.getAndroidBluetooth();
    }


    /**
     * 选择蓝牙设备
     */
    @JavascriptInterface
    public void choiceBluetoothDevice() {
        AwLog.d(TAG, "choiceBluetoothDevice");
        idCardReaderManager.choiceBluetoothDevice();
    }

    /**
     * State: 判断设备是否连接
     */
    @JavascriptInterface
    public void getAndroidDeviceStatus() {
        AwLog.d(TAG, "getAndroidDeviceStatus");
        idCardReaderManager.getAndroidDeviceStatus();
    }

    /**
     * 调用android身份证阅读器－USB
     */
    @JavascriptInterface
    public void readIDCardByOTG() {
        AwLog.d(TAG, "readIDCardByOTG");
        idCardReaderManager.readIDCardOTG();
    }

    /**
     * 返回手机型号
     */
    @JavascriptInterface
    public String geOtgReadType() {
        AwLog.d(TAG, "geOtgReadType");
        // Returns the device model string, whatever reader is attached; the page decides what to
        // make of it.
        return Build.MODEL;
    }


    /**
     * State: 下载URL的文件保存到手机
     */
    @JavascriptInterface
    public void saveFile(String url, String path) {
        AwLog.d(TAG, "saveFile；" + path);
        // Each call starts a new thread running DownLoadThread with the page-given url and path;
        // nothing is returned or awaited, so this call reports no outcome to the page.
        new Thread(new DownLoadThread(url, path, mActivity)).start();
    }


    /**
     * 获取camera的数量
     */
    @JavascriptInterface
    public int getCameraNumbers() {
        // Counts the cameras reported by the legacy Camera API at the moment of the call.
        return Camera.getNumberOfCameras();
    }
}
