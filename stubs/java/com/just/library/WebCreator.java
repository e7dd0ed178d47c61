// Stand-in for com.just.library.WebCreator of AgentWeb 2.x (JitPack only, not on Maven Central): only get(), which
// CommonAgentWebActivity calls to reach the hosted WebView.
package com.just.library;

import android.webkit.WebView;

public interface WebCreator {
    WebView get();
}
