/*
 * Opens the URL from the url intent extra in an AgentWeb container built on a JsBridge
 * BridgeWebView set up for H5 face verification. The WebViewClient cancels loads with SSL errors
 * and catches two result pages of the real-name flow. The chrome client hands file-chooser
 * requests for video recording to WBH5FaceVerifySDK, whose result comes back through
 * onActivityResult. Two bridge handlers let the page get a fixed reply or close the activity.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.just.library.AgentWeb;
import com.just.library.WebDefaultSettingsManager;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.bean.rx.RxRefreshAuthStatusType;
import ixlavik.dayun.app.androidn.utils.WBH5FaceVerifySDK;

import org.greenrobot.eventbus.EventBus;

public class CommonAgentWebActivity extends BaseActivity {
    private LinearLayout mLlRoot;
    private String mUrl;
    private BridgeWebView mBridgeWebView;
    private AgentWeb mAgentWeb;
    /**
     * Set in initWidget before initView, since the BridgeWebView and the face SDK calls in the
     * chrome client take it.
     */
    private Activity mActivity;

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_common_agentweb);
        mLlRoot = (LinearLayout) findViewById(R.id.ll_root);
        mActivity = this;
        initView();
    }

    private void initView() {
        mUrl = getIntent().getStringExtra("url");
        mBridgeWebView = new BridgeWebView(mActivity);
        AgentWeb.PreAgentWeb preAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLlRoot, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()// 使用默认进度条
                .setIndicatorColor(getResources().getColor(R.color.red_f3323b))
                .setAgentWebSettings(WebDefaultSettingsManager.getInstance())//自定义Agent的相关配置
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        Log.d("TAG", "CommonWebview onReceivedSslError SslError: " + error.toString());
                        // Cancelling refuses the page on any certificate error instead of
                        // continuing to load it.
                        handler.cancel();
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        Log.d("TAG", "CommonWebview onReceivedError WebResourceError: " + error.toString());
                        super.onReceivedError(view, request, error);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.d("TAG", "CommonWebview onPageStarted url: " + url);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d("TAG", "CommonWebview shouldOverrideUrlLoading url: " + url);
                        try {
                            // The success page posts a sticky event, so a subscriber that
                            // registers later still gets the auth-status refresh; returning true
                            // keeps the WebView from loading that page.
                            if (url.contains("https://testrnr.cu-sc.com/rnr-h5/RegRes?result=success")) {
                                EventBus.getDefault().postSticky(new RxRefreshAuthStatusType());
                                showMsg("实名认证成功");
                                finish();
                                return true;
                            } else if (url.contains("https://testrnr.cu-sc.com/rnr-h5/UnbindRes")) {
                                showMsg("解绑成功");
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                })
                .setWebChromeClient(mWebChromeClient)
                .setWebView(mBridgeWebView)
                .createAgentWeb()
                .ready();
        //设置人脸识别功能的webview
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(mBridgeWebView, getApplicationContext());
        // The face SDK settings are applied before go starts the first load, so that load already
        // uses them.
        mAgentWeb = preAgentWeb.go(mUrl);
        //registerHandler("submitFromWeb", ) 为JS提供的API，被JS调用
        mBridgeWebView.registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies to every call with the same fixed string, whatever data the page sent.
                function.onCallBack("这是app端返回H5的数据内容");
            }
        });

        //通过bridgeWebView的callHandler方法来调用JS代码，如这里调用了JS代码的“functionInJs”方法
        mBridgeWebView.callHandler("functionInJs", "APP端调用JS端传参了", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.d("TAG", "CommonWebview callHandler data:" + data);
            }
        });

        // Lets the page close this screen: the web history is cleared and the activity finishes,
        // ignoring the data sent.
        mBridgeWebView.registerHandler("callMember", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d("TAG", "CommonWebview handler: =======callMember===>>" + data);
                mAgentWeb.getWebCreator().get().clearHistory();
                finish();
            }
        }) ;

        // Sends a message to the page over the bridge right after setup, with no callback for a
        // reply.
        mBridgeWebView.send("hello");

    }

    /**
     * A field initializer, so it already exists when initView passes it to AgentWeb.
     */
    protected WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d("TAG", "CommonWebview onProgressChanged:" + newProgress + "  view:" + view);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only shortens the title for the log: a title longer than 10 characters, for example
            // 14, keeps its first 10 and gets ... appended.
            if (!TextUtils.isEmpty(title) && title.length() > 10) {
                title = title.substring(0, 10).concat("...");
            }
            Log.d("TAG", "CommonWebview title: " + title);
        }

        // 人脸识别录像（API 21 以下）
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            // This method has no @Override and is only found by name on older WebView versions.
            // A request the SDK does not take is cancelled, so the page can choose again.
            if (!WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(valueCallback, acceptType, mActivity)) {
                valueCallback.onReceiveValue(null);
            }
        }

        // Same as the two-argument overload; the capture argument is not passed on.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if (!WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(valueCallback, acceptType, mActivity)) {
                valueCallback.onReceiveValue(null);
            }
        }

        // 人脸识别录像（API 21 及以上）
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, mActivity, fileChooserParams)) {
                return true;
            }
            // Reports the chooser as handled only when the face SDK took it, so the WebView waits
            // on filePathCallback only in that case.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    };

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The face SDK gets the result first and reports whether it belonged to its own recording
        // request.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            return;
        }
    }

}
