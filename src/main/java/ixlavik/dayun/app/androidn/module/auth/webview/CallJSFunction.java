/*
 * Sends native results into the auth page by running script functions in one shared WebView. The
 * WebView is kept in a static field set through setWebView; until it is set, or after it is set to
 * null, every send is dropped silently. The public setEvent methods differ in how they pass the
 * value: some insert its text raw as a script expression, others wrap it as a quoted string. The
 * loadUrl variants post the work to the WebView's thread, while the evaluateJavascript ones run on
 * the caller's thread.
 */
package ixlavik.dayun.app.androidn.module.auth.webview;

import android.webkit.WebView;

import ixlavik.dayun.app.androidn.utils.AwLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CallJSFunction {

    private static final String TAG = "CallJSFunction";
    /**
     * Static, so it is shared by every caller, and setWebView replaces it for all of them.
     */
    private static WebView mWebView;

    /**
     * 单例类
     */
    private static CallJSFunction instance = null;

    /**
     * Created on the first call and reused on every later one.
     */
    public static CallJSFunction getInstance() {

        if (instance == null) {
            instance = new CallJSFunction();
        }
        return instance;
    }

    private CallJSFunction() {

    }


    public void setWebView(WebView webView) {
        mWebView = webView;
    }


    private void callbackToJs(String functionName, Object obj) {
        if (mWebView == null) {
            return;
        }
        // 参数转义为JS字符串字面量
        final String js = "javascript:" + functionName + "(" + JSONObject.quote(String.valueOf(obj)) + ")";
        if (mWebView == null) {
            return;
        }
        // evaluateJavascript must be called on the WebView's UI thread, and unlike the loadUrl
        // variants this method does not post, so callers are expected to be on that thread.
        mWebView.evaluateJavascript(js, null);
    }




    private void callbackToJsWithLoadUrl(final String functionName, final Object obj){
        if (mWebView == null) {
            return;
        }
        final String js = "javascript:" + functionName + "(" + JSONObject.quote(String.valueOf(obj)) + ")";
        // Posting moves the load onto the WebView's thread, so these callbacks may be sent from
        // any thread; the script runs later, not before this method returns.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because setWebView may clear the field between posting and
                // running.
                if (mWebView == null) {
                    return;
                }
                AwLog.d(TAG, "callbackToJsWithLoadUrl functionName: " + functionName + " ," + "obj: " + obj);
                mWebView.loadUrl(js);
            }
        });

    }



    /**
     * Same steps as callbackToJsWithLoadUrl apart from its log text; the value still reaches the
     * page as a quoted string, not as an object.
     */
    private void callbackJsonToJsWithLoadUrl(final String functionName, final Object json){
        if (mWebView == null) {
            return;
        }
        final String js = "javascript:" + functionName + "(" + JSONObject.quote(String.valueOf(json)) + ")";
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }
                AwLog.d(TAG, "callbackJsonToJsWithLoadUrl functionName: " + functionName + " ," + "json: " + json);
                mWebView.loadUrl(js);
            }
        });
    }


    /**
     * State: android调用js将图片数组给UI
     */
    public void setEventImageToUI(Object obj) {
        if (mWebView == null) {
            return;
        }
        // obj is concatenated through its text form without quoting, so that text must already be
        // valid script, such as a JSON array; a plain word would be read as a variable name.
        mWebView.evaluateJavascript("javascript:callJSImages(" + obj + ")", null);
    }

    /**
     * State: android调用js将视频地址数组给UI
     */
    public void setEventVideoToUI(Object obj) {
        if (mWebView == null) {
            return;
        }
        mWebView.evaluateJavascript("javascript:callJSVideos(" + obj + ")", null);
    }

    /**
     * State: android调用js将UVC_Camera给UI
     */
    public void setEventUvcCameraToUI(String obj) {
        callbackToJs("callJSUvcCameras", obj);
    }


    /**
     * State: android调用js将扫码数据给UI
     */
    public void setEventScanToUI(Object obj) {
        callbackToJsWithLoadUrl("callJSCodeScan", obj);
    }


    /**
     * State: android调用js将设备状态给UI
     */
    public void setEventDeviceStatusToUI(Object obj) {
        callbackToJsWithLoadUrl("callJSDeviceStatus", obj);
    }


    /**
     * State: android调用js将身份证信息给UI
     */
    public void setEventIDCardToUI(Object obj) {
        if (mWebView == null) {
            return;
        }
        // Targets callJSBluetooth like setEventBluetoothCardToUI, but passes the value raw as
        // script instead of as a quoted string, and runs on the caller's thread.
        mWebView.evaluateJavascript("javascript:callJSBluetooth(" + obj + ")", null);
    }


    /**
     * State: android调用js将蓝牙身份证信息给UI
     */
    public void setEventBluetoothCardToUI(Object obj) {
        callbackJsonToJsWithLoadUrl("callJSBluetooth", obj);
    }


    /**
     * State: android调用js将设备选择的状态给UI
     */
    public void setEventAppStatus(Object obj) {
        callbackToJsWithLoadUrl("callJSchoiceBluetoothDevice",obj);
    }

    /**
     * State: android调用js发生错误的情况
     */
    public void setErrorInfo(int errorCode, String errorMsg) {
        AwLog.d(TAG, "setErrorInfo $errorCode $msg");
        JSONObject jsonObject = new JSONObject();
        try {
            // The page receives an object literal rather than a string, e.g. setErrorInfo(3, "x")
            // yields an object with errorCode 3 and msg "x".
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("msg", errorMsg);
            if (mWebView == null) {
                return;
            }
            mWebView.evaluateJavascript("javascript:callJSErrorInfo(" + jsonObject + ")", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
