package ixlavik.dayun.app.androidn.module.auth.webview;

import ixlavik.dayun.app.androidn.utils.WBH5FaceVerifySDK;

/**
 * The face check's WebView setup and video capture for the real-name module's page: the same work as
 * WBH5FaceVerifySDK (the SIM page's), with its own instance so that the two pages' pending captures stay apart.
 */
public class AuthH5FaceVerifySDK extends WBH5FaceVerifySDK {

    private static final AuthH5FaceVerifySDK INSTANCE = new AuthH5FaceVerifySDK();

    public static AuthH5FaceVerifySDK getInstance() {
        return INSTANCE;
    }
}
