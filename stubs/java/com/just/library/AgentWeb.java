// Stand-in for com.just.library.AgentWeb of AgentWeb 2.x (com.just.agentweb:agentweb, JitPack only, not on Maven
// Central): only the members the app calls (CommonAgentWebActivity). The real library builds a progress bar and its own
// WebView helpers; this one hosts the given (or a plain) platform WebView in the given parent, applies the settings and
// clients it was given, and loads the url.
package com.just.library;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page hosted in a parent view: AgentWeb.with(activity)…createAgentWeb().ready().go(url). */
public class AgentWeb {

    private final WebCreator mWebCreator;

    private AgentWeb(final WebView webView) {
        mWebCreator = new WebCreator() {
            @Override
            public WebView get() {
                return webView;
            }
        };
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    /** First step: where the page goes. */
    public static class AgentBuilder {
        private final Activity mActivity;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            CommonBuilder common = new CommonBuilder(mActivity, parent, layoutParams);
            return new IndicatorBuilder(common);
        }
    }

    /** Second step: the load progress bar (not drawn by this stand-in). */
    public static class IndicatorBuilder {
        private final CommonBuilder mCommon;

        IndicatorBuilder(CommonBuilder common) {
            mCommon = common;
        }

        public IndicatorBuilder useDefaultIndicator() {
            return this;
        }

        public CommonBuilder setIndicatorColor(int color) {
            return mCommon;
        }
    }

    /** Last step: settings, clients, the WebView to use. */
    public static class CommonBuilder {
        private final Activity mActivity;
        private final ViewGroup mParent;
        private final ViewGroup.LayoutParams mLayoutParams;
        private WebDefaultSettingsManager mSettings;
        private WebViewClient mWebViewClient;
        private WebChromeClient mWebChromeClient;
        private WebView mWebView;

        CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mActivity = activity;
            mParent = parent;
            mLayoutParams = layoutParams;
        }

        public CommonBuilder setAgentWebSettings(WebDefaultSettingsManager settings) {
            mSettings = settings;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            mWebViewClient = client;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            mWebChromeClient = client;
            return this;
        }

        public CommonBuilder setWebView(WebView webView) {
            mWebView = webView;
            return this;
        }

        /** Puts the WebView into the parent with the clients and settings given. */
        public PreAgentWeb createAgentWeb() {
            WebView webView = mWebView != null ? mWebView : new WebView(mActivity);
            if (mSettings != null) {
                mSettings.toSetting(webView);
            }
            if (mWebViewClient != null) {
                webView.setWebViewClient(mWebViewClient);
            }
            if (mWebChromeClient != null) {
                webView.setWebChromeClient(mWebChromeClient);
            }
            mParent.addView(webView, mLayoutParams);
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }

    /** The built container, ready to load a page. */
    public static class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        /** Loads the url (nothing for an empty one) and hands back the container. */
        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) {
                mAgentWeb.getWebCreator().get().loadUrl(url);
            }
            return mAgentWeb;
        }
    }
}
