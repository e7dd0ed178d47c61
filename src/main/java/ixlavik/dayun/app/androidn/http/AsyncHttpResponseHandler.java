package ixlavik.dayun.app.androidn.http;

import org.apache.http.Header;

/**
 * Callbacks of one request made through {@link AsyncHttpClient} (the loopj android-async-http 1.4.x
 * shape this app was written against). Both run on the main thread: onSuccess for a 2xx answer
 * with the body as text, onFailure for a network error or any other status (content is then the
 * error body, or null when there was none).
 */
public class AsyncHttpResponseHandler {

    public AsyncHttpResponseHandler() {
    }

    public void onSuccess(int statusCode, Header[] headers, String content) {
    }

    public void onFailure(Throwable error, String content) {
    }
}
