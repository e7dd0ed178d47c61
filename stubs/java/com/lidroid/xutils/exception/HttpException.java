// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), which Maven Central does not serve as a jar.
// Carries the HTTP status (0 when no answer came) of a failed request of the Bluetooth key SDK.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
