/*
 * Wraps one static AsyncHttpClient that is created at class load and shared by every caller, so
 * settings applied through getClient carry into all requests. get and the two- and three-argument
 * post build their URL with getAbsoluteUrl. getUrl, postUrl and the entity post pass their URL
 * through unchanged. Results arrive only through the handler the caller supplies.
 */
package ixlavik.dayun.app.androidn.utils;

import android.content.Context;

import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.http.AsyncHttpClient;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * Static entry to the app server: one shared {@link AsyncHttpClient}. Relative URLs are joined to
 * {@link Urls#WEB_ULR}; the "Url"/entity variants take absolute URLs. Headers added to the shared
 * client (Authorization, ...) stay for every later request.
 */
public class SirunHttpClient {

    private static final String BASE_URL = Urls.WEB_ULR;

    /**
     * Created once when the class loads; configuration changes made through getClient carry over
     * to all callers.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void get(String relativeUrl, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(relativeUrl), responseHandler);
    }

    public static void getUrl(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void post(String relativeUrl, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(relativeUrl), responseHandler);
    }

    public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(relativeUrl), params, responseHandler);
    }

    public static void postUrl(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void post(Context context, String url, HttpEntity entity, String contentType,
                            AsyncHttpResponseHandler responseHandler) {
        // The content type and entity go out as given; no base URL is joined here.
        client.post(context, url, entity, contentType, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation with no slash handling: a base ending in "/" plus "login" gives base
        // + "login", while "/login" would give a double slash.
        return BASE_URL + relativeUrl;
    }
}
