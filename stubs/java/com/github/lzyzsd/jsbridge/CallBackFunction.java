// Stand-in for com.github.lzyzsd.jsbridge.CallBackFunction of JsBridge (JitPack only, not on Maven Central): the
// answer channel of one bridge call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
