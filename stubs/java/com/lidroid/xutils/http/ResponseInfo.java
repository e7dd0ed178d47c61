// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo), which Maven Central does not serve as a jar.
// Only what the Bluetooth key SDK (com.dorvavel) uses: the public field `result` holding the reply body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;
    private final int statusCode;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
