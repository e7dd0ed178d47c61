/*
 * Both entry points check CAMERA and RECORD_AUDIO first and act at once when both are held.
 * Otherwise they store the waiting chooser callback or page request and ask for the permissions,
 * each with its own request code. onPermissionResult, called through H5FaceHelper, then picks up
 * the waiting item by that code. Each kind holds one waiting item at a time, and a later one
 * overwrites an earlier one.
 */
package ixlavik.dayun.app.androidn.module.auth.webview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;
import ixlavik.dayun.app.androidn.module.auth.util.RequestPermissionUtil;

/**
 * The H5 face check's side of the page: its video file input records with the camera (AuthH5FaceVerifySDK), its
 * camera/microphone requests are granted; both after the phone's camera and microphone permissions, asked for first
 * when missing (H5FaceHelper hands the answer back).
 */
public class H5FaceWebChromeClient extends WebChromeClient {

    /**
     * Both permissions are needed; hasCameraRecord fails if either is missing.
     */
    private static final String[] CAMERA_RECORD = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final AuthIndexActivity mActivity;
    private final WebViewManager mWebViewManager;
    private WebView mPendingWebView;
    private ValueCallback<Uri[]> mPendingCallback;
    private FileChooserParams mPendingParams;
    private PermissionRequest mPendingRequest;

    public H5FaceWebChromeClient(AuthIndexActivity activity, WebViewManager webViewManager) {
        mActivity = activity;
        mWebViewManager = webViewManager;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (hasCameraRecord()) {
            return AuthH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, mActivity, fileChooserParams);
        }
        // Held until the permission answer arrives.
        mPendingWebView = webView;
        mPendingCallback = filePathCallback;
        mPendingParams = fileChooserParams;
        RequestPermissionUtil.request(mActivity, CAMERA_RECORD, RequestPermissionUtil.PERMISSION_QUEST_CAMERA_RECORD_VERIFY);
        // true tells the WebView that the callback will be answered later, from
        // onPermissionResult.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (hasCameraRecord()) {
            request.grant(request.getResources());
            return;
        }
        mPendingRequest = request;
        RequestPermissionUtil.request(mActivity, CAMERA_RECORD, RequestPermissionUtil.PERMISSION_QUEST_TRTC_CAMERA_VERIFY);
    }

    /** The answer to the permissions asked for above: goes on with the waiting request, or turns it down. */
    void onPermissionResult(int requestCode, boolean granted) {
        if (requestCode == RequestPermissionUtil.PERMISSION_QUEST_CAMERA_RECORD_VERIFY && mPendingCallback != null) {
            ValueCallback<Uri[]> callback = mPendingCallback;
            // Cleared before use, so a repeated answer with the same code finds nothing waiting.
            mPendingCallback = null;
            // The callback gets null when permission is refused or the SDK does not take the
            // capture, which ends the chooser with no file.
            if (!granted || !AuthH5FaceVerifySDK.getInstance().recordVideoForApi21(mPendingWebView, callback, mActivity, mPendingParams)) {
                callback.onReceiveValue(null);
            }
        } else if (requestCode == RequestPermissionUtil.PERMISSION_QUEST_TRTC_CAMERA_VERIFY && mPendingRequest != null) {
            if (granted) {
                // Grants every resource the page asked for, not just the camera and microphone.
                mPendingRequest.grant(mPendingRequest.getResources());
            } else {
                mPendingRequest.deny();
            }
            // Cleared so that one answer settles the request.
            mPendingRequest = null;
        }
    }

    private boolean hasCameraRecord() {
        for (String permission : CAMERA_RECORD) {
            // One missing permission is enough to return false.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
