/*
 * Hosts a web-based identity-verification page in a WebView and bridges its requests to native
 * camera, album, scanner, ID-card and video features. The constructor registers an app
 * foreground/background listener, installs the chrome and page clients and a download handler,
 * applies settings and the "android" JavaScript interface, then loads the start URL. The host
 * activity's onActivityResult and onRequestPermissionsResult calls are passed in here. Results are
 * turned into Base64 JSON and pushed to the page through the CallJSFunction singleton; permission
 * grants start the requested action. The webLoadFinish flag, set by the page callbacks, gates the
 * app-status events, and onDestroy releases the shared WebView reference and the listener.
 */
package ixlavik.dayun.app.androidn.module.auth.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.wildma.idcardcamera.camera.IDCardCamera;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;
import ixlavik.dayun.app.androidn.module.auth.constant.AuthConfig;
import ixlavik.dayun.app.androidn.module.auth.reader.IDCardReaderManager;
import ixlavik.dayun.app.androidn.module.auth.reader.IReaderManager;
import ixlavik.dayun.app.androidn.module.auth.util.ActivityUtils;
import ixlavik.dayun.app.androidn.module.auth.util.AppFrontBackHelper;
import ixlavik.dayun.app.androidn.module.auth.util.DownLoadThread;
import ixlavik.dayun.app.androidn.module.auth.util.FileUtils;
import ixlavik.dayun.app.androidn.module.auth.util.ImgZipUtil;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.DataUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewManager {

    private static final String TAG = "WebViewManager";
    private WebView webView;
    private AuthIndexActivity mActivity;
    /**
     * The same reader instance goes to the JavaScript interface and to useBle. It receives every
     * activity result before this class handles it.
     */
    private IReaderManager idCardReaderManager;
    public H5FaceHelper h5FaceHelper;
    /**
     * Becomes true when any page finishes loading and false when a main-frame load fails. The next
     * onPageFinished sets it back to true, so status events stay off only while a failed load is
     * pending.
     */
    private boolean webLoadFinish = false;
    private AppFrontBackHelper appFrontBackHelper;

    public WebViewManager(AuthIndexActivity mActivity, WebView webView) {
        this.mActivity = mActivity;
        this.webView = webView;
        // Registered before anything loads, but its callbacks do nothing until webLoadFinish is
        // true.
        initAppStatus();
        // Must be created before initWebSettings, because the JavaScript interface built there
        // takes this reader.
        idCardReaderManager = new IDCardReaderManager(this.mActivity);
        H5FaceWebChromeClient h5FaceWebChromeClient = new H5FaceWebChromeClient(this.mActivity, this);
        webView.setWebChromeClient(h5FaceWebChromeClient);
        // The helper and the WebView share one chrome client, so face-verification callbacks from
        // the page and results from the activity meet in the same object.
        h5FaceHelper = new H5FaceHelper(this.mActivity, h5FaceWebChromeClient);
        // Runs before initWebSettings, so where both touch the same setting, the values set in
        // initWebSettings win.
        AuthH5FaceVerifySDK.getInstance().setWebViewSettings(webView,mActivity.getApplicationContext());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AwLog.d(TAG, "shouldOverrideUrlLoading $url: " + url);
                // Every navigation, including links to other hosts, is loaded in this same
                // WebView. Returning true tells the WebView the request was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown for every page start, including the bundled error page loaded after a
                // failure.
                mActivity.showLoading("请稍后");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webLoadFinish = true;
                mActivity.dismissLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AwLog.d(TAG, "onReceivedError: " + error.getErrorCode() + error.getDescription());
                // Only a failed main document replaces the page with the bundled error page;
                // failed images or scripts are just logged.
                if (request.isForMainFrame()) {
                    AwLog.d(TAG, "加载失败6.0以上");
                    webLoadFinish = false;
                    view.loadUrl("file:///android_asset/loadError.html");
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AwLog.d(TAG, "onReceivedError $errorCode$description$failingUrl: " + errorCode + " ," + failingUrl);
                // On M and later, the super call in the newer callback forwards main-frame errors
                // to this method. Without this version check, the error page would be loaded
                // twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    webLoadFinish = false;
                    AwLog.d(TAG, "加载加载失败6.0以下");
                    view.loadUrl("file:///android_asset/loadError.html");
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // The download link is first handed to any app that can view it. If startActivity
                // throws, for example because nothing handles the URI, the page's getToken() is
                // called instead and the file is fetched on a background thread with that token.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    AwLog.d(TAG, "onDownloadStart被调用：下载链接：$url: " + url);
                    webView.evaluateJavascript("javascript:getToken()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // evaluateJavascript delivers the script result JSON-encoded, so a
                            // string token arrives wrapped in quotes.
                            AwLog.d(TAG, "getToken $value: " + value);
                            new Thread(new DownLoadThread(mActivity, url, value)).start();
                        }
                    });
                }
            }
        });
        initWebSettings();
        // Every native-to-page event in this class goes through this singleton, so it must point
        // at this WebView before any result arrives. onDestroy clears it.
        CallJSFunction.getInstance().setWebView(webView);
        //加载H5文件
        webView.loadUrl(AuthConfig.getAuthUrl());
    }

    /**
     * Enables JavaScript and DOM storage for the page and disables the cache so each load goes to
     * the network. It also exposes the reader-aware bridge to page scripts under the name
     * "android".
     */
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.addJavascriptInterface(new AndroidFunction(mActivity, webView, idCardReaderManager), "android");
    }

    /**
     * Every result goes to the reader and the face helper first, whatever its code, then the codes
     * below are handled here. Codes not listed fall through with no effect.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        idCardReaderManager.onActivityResult(requestCode, resultCode, data);
        h5FaceHelper.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //扫描回调
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        //扫描结果
                        String resultString = data.getStringExtra("result_string");
                        AwLog.d(TAG, "扫描结果为：" + resultString);
                        // The scanned text is forwarded to the page as is, without JSON wrapping.
                        CallJSFunction.getInstance().setEventScanToUI(resultString);
                    }
                }
                break;
            //从相册选取照片或视频回调
            case 4:
            // Both codes pick from the album. handleImageOnKitKat sends 4 as an image and 9
            // through the video event.
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    handleImageOnKitKat(data, requestCode);
                }
                break;
            //拍摄视频回调
            case 8:
                // Unlike the other cases, the result code is not checked. A cancelled recording
                // still sends an event, and the page gets "{}" when no capture URI was set.
                JSONObject videojson = new JSONObject();
                if (ActivityUtils.imageUri != null) {
                    AwLog.d(TAG,"getPath "+ActivityUtils.imageUri.getScheme()+"=="+ActivityUtils.imageUri.getAuthority()+"===" + ActivityUtils.imageUri.getPath());
                    String videoPath = FileUtils.toBase64FromFileUri(mActivity, ActivityUtils.imageUri);
                    // If the capture URI cannot be read, the fixed file output_video.mp4 in the
                    // external cache directory is read instead.
                    if (DataUtil.isEmpty(videoPath)) {
                        File cacheDir = new File(mActivity.getExternalCacheDir(), "output_video.mp4");
                        videoPath = FileUtils.fileToBase64(cacheDir.getAbsolutePath());
                    }
                    try {
                        videojson.put("file", videoPath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                CallJSFunction.getInstance().setEventVideoToUI(videojson.toString());
                // The temporary capture file is removed after every video result, whether or not
                // anything was read.
                ActivityUtils.getInstance().deleteTempFile(mActivity, null);
                break;
            //拍照回调
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri imageUri = ActivityUtils.imageUri;
                        Bitmap bitmap;
                        // Reads the photo the camera wrote to the shared capture URI in
                        // ActivityUtils. Try-with-resources closes the stream before compression.
                        try (InputStream in = mActivity.getContentResolver().openInputStream(imageUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        // Scaled against the 648 by 1152 bounds before encoding. imageSize reports
                        // the bitmap's allocated bytes, not the Base64 length.
                        Bitmap bitmap1 = ImgZipUtil.zipPic(bitmap, 648, 1152);
                        String imageBase64 = ImgZipUtil.bitmapToBase64(bitmap1);
                        JSONObject json = new JSONObject();
                        json.put("imageSize", bitmap1.getAllocationByteCount());
                        json.put("imageBase64", imageBase64);
                        AwLog.d(TAG, "TAKE_PHOTO json: " + json);
                        CallJSFunction.getInstance().setEventImageToUI(json.toString());
                        // Reached only when encoding and JSON building succeed. On any caught
                        // exception the temporary file stays and the page gets no event.
                        ActivityUtils.getInstance().deleteTempFile(mActivity, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 拍摄身份证图片回调
            case 1:
            case 2:
                // The ID-card camera library's success is checked as result code 17, not
                // RESULT_OK. Any other code sends nothing.
                if (resultCode == 17) {
                    String front = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(front)) {
                        try {
                            // Reads the file path the library returned and uses the same 648 by
                            // 1152 compression and JSON shape as a normal photo.
                            Bitmap bitmap = ImgZipUtil.zipPic(BitmapFactory.decodeFile(front), 648, 1152);
                            String imageBase64 = ImgZipUtil.bitmapToBase64(bitmap);
                            JSONObject json = new JSONObject();
                            json.put("imageSize", bitmap.getAllocationByteCount());
                            json.put("imageBase64", imageBase64);
                            AwLog.d(TAG, "TAKE_PHOTO json: " + json);
                            CallJSFunction.getInstance().setEventImageToUI(json.toString());
                            ActivityUtils.getInstance().deleteTempFile(mActivity, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

        }
    }


    /**
     * The face helper sees every permission result first. Each case below follows one pattern: any
     * denied permission shows a toast, opens the app settings and returns; otherwise the action
     * runs.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        h5FaceHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //拍照申请权限回调
            case 223:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //没有权限无法启动相机
                        Toast.makeText(mActivity, "没有权限无法启动相机", Toast.LENGTH_LONG).show();
                        ActivityUtils.getInstance().gotoSetting(mActivity);
                        return;
                    }
                }
                // An empty result array, as when the request is interrupted, skips both the denial
                // branch and the action, so nothing happens.
                if (grantResults.length > 0) {
                    ActivityUtils.getInstance().openCamera(mActivity);
                }
                break;
            //扫描申请权限回调
            case 224:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //没有权限无法扫描
                        Toast.makeText(mActivity, "没有权限无法扫描", Toast.LENGTH_LONG).show();
                        ActivityUtils.getInstance().gotoSetting(mActivity);
                        return;
                    }
                }
                if (grantResults.length > 0) {
                    // Starts the scanner, whose result comes back to onActivityResult as code 5.
                    ActivityUtils.getInstance().gotoCapureActivity(mActivity, -1);
                }
                break;
            //拍摄视频申请权限回调
            case 225:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //没有权限无法启动相机
                        Toast.makeText(mActivity, "没有权限无法启动相机", Toast.LENGTH_LONG).show();
                        ActivityUtils.getInstance().gotoSetting(mActivity);
                        return;
                    }
                }
                if (grantResults.length > 0) {
                    // Starts recording, whose result is handled as code 8.
                    ActivityUtils.getInstance().recordVideo(mActivity);
                }
                break;
            //从相册选取申请权限回调
            case 226:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //没有权限无法启动相机
                        Toast.makeText(mActivity, "没有权限无法启动相机", Toast.LENGTH_LONG).show();
                        ActivityUtils.getInstance().gotoSetting(mActivity);
                        return;
                    }
                }
                if (grantResults.length > 0) {
                    // Mode 1 here and mode 2 under 227 are the only difference between the two
                    // album cases.
                    ActivityUtils.getInstance().choosePhotoOrVideo(mActivity, 1);
                }
                break;
            //从相册选取申请权限回调
            case 227:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //没有权限无法启动相机
                        Toast.makeText(mActivity, "没有权限无法启动相机", Toast.LENGTH_LONG).show();
                        ActivityUtils.getInstance().gotoSetting(mActivity);
                        return;
                    }
                }
                if (grantResults.length > 0) {
                    ActivityUtils.getInstance().choosePhotoOrVideo(mActivity, 2);
                }
                break;
        }
    }

    /**
     * Resolves the picked URI to a file path. Code 4 goes to displayImage; any other code, in
     * practice 9, sends the path and the file's Base64 content through the video event. If a JSON
     * put fails, whatever was already added is still sent.
     */
    private void handleImageOnKitKat(Intent data, int requestCode) {
        Uri uri = data.getData();
        String imagePath = FileUtils.getFilePathFromURI(mActivity.getApplicationContext(), uri);
        AwLog.d(TAG, "handleImageOnKitKat$path: " + imagePath);
        if (requestCode == 4) {
            displayImage(imagePath, uri);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("path", imagePath);
                json.put("file", FileUtils.fileToBase64(imagePath));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallJSFunction.getInstance().setEventVideoToUI(json.toString());
        }
    }

    /**
     * 优先从uri读取图片为base64，失败时再从图片路径读取并压缩
     */
    private void displayImage(String path, Uri uri) {
        // The two paths report imageSize differently: the URI path uses the Base64 string length,
        // and the fallback uses the compressed bitmap's allocated bytes.
        String imageBase64 = null;
        JSONObject json = new JSONObject();
        imageBase64 = FileUtils.toBase64FromFileUri(mActivity, uri);
        if (!TextUtils.isEmpty(imageBase64)) {
            AwLog.d(TAG, "displayImage from uri");
            try {
                json.put("imageSize", imageBase64.length());
                json.put("imageBase64", imageBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallJSFunction.getInstance().setEventImageToUI(json.toString());
            return;
        }
        if (path != null) {
            AwLog.d(TAG, "displayImage from imagePath");
            Bitmap bitmap = BitmapFactory.decodeFile(path);//根据图片路径获取原图片
            // If the file cannot be decoded, nothing is sent and no toast appears. The toast is
            // shown only when no path was resolved.
            if (bitmap != null) {
                Bitmap bitmap1 = ImgZipUtil.zipPic(bitmap, 648, 1152);
                imageBase64 = ImgZipUtil.bitmapToBase64(bitmap1);
                try {
                    json.put("imageSize", bitmap1.getAllocationByteCount());
                    json.put("imageBase64", imageBase64);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CallJSFunction.getInstance().setEventImageToUI(json.toString());
            }
        } else {
            Toast.makeText(mActivity, R.string.get_image_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the singleton so it no longer refers to this WebView, and removes the listener
     * registered in initAppStatus.
     */
    public void onDestroy() {
        CallJSFunction.getInstance().setWebView(null);
        appFrontBackHelper.unRegister(mActivity.getApplication());
    }

    /**
     * Sends "true" on returning to the foreground and "false" on going to the background. Both are
     * skipped until a page has finished loading.
     */
    private void initAppStatus() {
        appFrontBackHelper = new AppFrontBackHelper();
        appFrontBackHelper.register(mActivity.getApplication(), new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                if (webLoadFinish) {
                    AwLog.d(TAG, "appStatus:应用切到前台");
                    CallJSFunction.getInstance().setEventAppStatus("true");
                }
            }

            @Override
            public void onBack() {
                if (webLoadFinish) {
                    AwLog.d(TAG, "appStatus:应用切到后台");
                    CallJSFunction.getInstance().setEventAppStatus("false");
                }
            }
        });
    }

    /**
     * 供外部调用的蓝牙方法
     */
    public void useBle() {
        // Builds a new bridge object with the same activity, WebView and reader instead of reusing
        // the one registered with the page, then asks it for Bluetooth.
        new AndroidFunction(mActivity,webView,idCardReaderManager).getAndroidBluetooth();
    }
}
