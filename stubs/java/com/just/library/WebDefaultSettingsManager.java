// Stand-in for com.just.library.WebDefaultSettingsManager of AgentWeb 2.x (JitPack only, not on Maven Central): the
// default WebView settings AgentWeb applies (scripts, DOM storage, file access, wide viewport), on the platform WebView.
package com.just.library;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebDefaultSettingsManager {

    public static WebDefaultSettingsManager getInstance() {
        return new WebDefaultSettingsManager();
    }

    /** Applied by the AgentWeb stand-in when it builds the page. */
    public void toSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
