// Stand-in for com.github.lzyzsd.jsbridge.BridgeWebView of JsBridge (com.github.lzyzsd:jsbridge, JitPack only, not on
// Maven Central): only the members CommonAgentWebActivity calls. The real view injects a JS bridge script and passes
// messages through "yy://" URLs; this plain WebView exposes the registered handlers to the page as
// window.WebViewJavascriptBridgeAndroid.callHandler(name, data) (handler answers are dropped) and hands
// callHandler/send to the page's window.WebViewJavascriptBridge._handleMessageFromNative when the page defines it.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsSide(), "WebViewJavascriptBridgeAndroid");
    }

    /** A native handler the page can call by name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    /** Calls a page handler by name; the answer, if the page gives one, is not delivered by this stand-in. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        dispatch(handlerName, data);
    }

    /** Sends a message to the page's default handler. */
    public void send(String data) {
        dispatch(null, data);
    }

    private void dispatch(String handlerName, String data) {
        try {
            JSONObject message = new JSONObject();
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            message.put("data", data);
            final String script = "window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._handleMessageFromNative("
                    + JSONObject.quote(message.toString()) + ");";
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The page side: calls a registered handler on the main thread and returns nothing (answers are dropped). */
    private class JsSide {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = mHandlers.get(handlerName);
                    if (handler != null) {
                        handler.handler(data, new CallBackFunction() {
                            @Override
                            public void onCallBack(String answer) {
                            }
                        });
                    }
                }
            });
        }
    }
}
