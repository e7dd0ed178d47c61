/*
 * Passes the activity's callbacks on to the face check. Activity results go unfiltered to
 * AuthH5FaceVerifySDK's instance. Permission answers for the two face-check request codes reach
 * the chrome client as a single granted flag.
 */
package ixlavik.dayun.app.androidn.module.auth.webview;

import android.content.Intent;
import android.content.pm.PackageManager;

import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;
import ixlavik.dayun.app.androidn.module.auth.util.RequestPermissionUtil;

/** Hands the screen's results to the face check: the recorded video to the page, the permission answers to its client. */
public class H5FaceHelper {

    private final AuthIndexActivity mActivity;
    private final H5FaceWebChromeClient mChromeClient;

    public H5FaceHelper(AuthIndexActivity activity, H5FaceWebChromeClient chromeClient) {
        mActivity = activity;
        mChromeClient = chromeClient;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RequestPermissionUtil.PERMISSION_QUEST_CAMERA_RECORD_VERIFY
                && requestCode != RequestPermissionUtil.PERMISSION_QUEST_TRTC_CAMERA_VERIFY) {
            return;
        }
        // Granted only when there is at least one result and every result is granted; an empty
        // array, from an interrupted request, counts as a refusal.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        mChromeClient.onPermissionResult(requestCode, granted);
        if (!granted) {
            // The first permission's name, or null when there is none, is passed to
            // askPermissionError.
            RequestPermissionUtil.askPermissionError(mActivity, permissions.length > 0 ? permissions[0] : null);
        }
    }
}
