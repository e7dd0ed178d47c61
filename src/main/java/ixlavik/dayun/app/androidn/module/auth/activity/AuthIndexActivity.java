package ixlavik.dayun.app.androidn.module.auth.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.module.auth.util.RequestPermissionUtil;
import ixlavik.dayun.app.androidn.module.auth.webview.WebViewManager;

/**
 * 实名认证首页: the real-name page (AuthConfig.getAuthUrl()) in a WebView that WebViewManager drives; screen results,
 * permission answers and the end of the screen are handed on to it. The face check's permissions are asked for on
 * opening.
 */
public class AuthIndexActivity extends BaseActivity {

    private WebViewManager mWebViewManager;

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_auth_index);
        WebView webView = (WebView) findViewById(R.id.wv_auth);
        mWebViewManager = new WebViewManager(this, webView);
        RequestPermissionUtil.askForPermission(this);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebViewManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RequestPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        mWebViewManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        mWebViewManager.onDestroy();
        super.onDestroy();
    }
}
