// Stand-in for com.github.lzyzsd.jsbridge.BridgeHandler of JsBridge (com.github.lzyzsd:jsbridge, JitPack only, not on
// Maven Central): a native handler the page can call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
