/*
 * Shows one page in a WebView under a title bar. initWidget builds the views and configures the
 * WebView before reading the "type" extra once to choose a title and address. An unrecognised type
 * closes the screen before anything loads. The title bar's back button and the system back key
 * take the same path: it steps back through the page history and closes the screen only when there
 * is nothing to go back to. onDestroy stops and releases the WebView.
 */
package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.config.Constants;
import ixlavik.dayun.app.androidn.config.Extras;
import ixlavik.dayun.app.androidn.config.Urls;

/**
 * Shows the page named by the "type" extra (Constants.AppJumpConstants): the privacy policy, the user
 * agreement, the account-deletion page (all three packaged assets) or the online mall for the VIN in
 * the Extras.common_params extra. A title bar with a back button sits above the page.
 */
public class CommonWebActivity extends BaseActivity {
    /** 隐私政策、用户协议：随应用打包的页面 */
    private static final String URL_PRIVACY = "file:///android_asset/privacy.html";
    private static final String URL_AGREEMENT = "file:///android_asset/agreement.html";

    /**
     * These views are set once in initWidget; goBack and onDestroy still test mWebView for null
     * before using it.
     */
    private LinearLayout mBackLayout;
    private TextView mTitleView;
    private WebView mWebView;

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_common_web);
        View barView = findViewById(R.id.common_web_actionbar);
        mBackLayout = (LinearLayout) barView.findViewById(R.id.actionbar_back);
        mTitleView = (TextView) barView.findViewById(R.id.actionbar_textview);
        mWebView = (WebView) findViewById(R.id.common_web_view);
        mBackLayout.setOnClickListener(this);
        // initWebView runs before initData, so scripts, storage and the in-screen link handling
        // are set before the first loadUrl.
        initWebView();
        initData();
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // The mall page needs scripts and storage; the packaged pages do not mind them.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen, not in a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The address is loaded into this same view, and returning true tells the WebView
                // the navigation has been handled.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initData() {
        // A missing extra gives null, and each constant's equals(null) is false, so the else
        // branch finishes the screen.
        String type = getIntent().getStringExtra("type");
        String url;
        if (Constants.AppJumpConstants.TAG_PRIVACY.equals(type)) {
            mTitleView.setText(R.string.web_title_privacy);
            url = URL_PRIVACY;
        } else if (Constants.AppJumpConstants.TAG_AGREEMENT.equals(type)) {
            mTitleView.setText(R.string.web_title_agreement);
            url = URL_AGREEMENT;
        } else if (Constants.AppJumpConstants.TAG_DEL_ACCOUNT.equals(type)) {
            mTitleView.setText(R.string.web_title_del_account);
            url = Urls.URL_DEL_ACCOUNT;
        } else if (Constants.AppJumpConstants.TAG_UNICOM_ONLINE_MALL.equals(type)) {
            mTitleView.setText(R.string.web_title_mall);
            String vin = getIntent().getStringExtra(Extras.common_params);
            // The VIN is appended to the mall address as it is. Without the extra, only the base
            // address is loaded, not the base followed by the text "null".
            url = Urls.URL_UNICOM_MALL + (vin == null ? "" : vin);
        } else {
            // 未知类型：没有可显示的页面
            finish();
            // The return is required because url is unassigned on this path, so loadUrl below must
            // not be reached.
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same page-history rule as the title bar button instead
        // of closing at once.
        goBack();
    }

    /** 网页内有上一页时先回退网页，否则关闭页面 */
    private void goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loading is stopped and the view destroyed before super.onDestroy, while the activity
            // still exists.
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
