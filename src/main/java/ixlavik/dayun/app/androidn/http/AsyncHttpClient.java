/*
 * Runs HTTP requests off the main thread and reports back on it. Each public get or post turns its
 * input into a byte body and content type, then send copies the client headers and hands a task to
 * a shared pool of daemon threads. The task opens an HttpURLConnection, writes any POST body with
 * a fixed length, reads the answer as UTF-8 text and turns the response headers into Header
 * objects. deliverSuccess and deliverFailure post the handler call to the main looper; a null
 * handler means the request runs with no callback.
 */
package ixlavik.dayun.app.androidn.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Small HTTP client in the shape of loopj's android-async-http 1.4.x: each request runs with
 * HttpURLConnection on a background thread and its handler is called on the main looper.
 * Headers added with addHeader are sent with every later request of this client (a second
 * addHeader of the same name replaces the value).
 */
public class AsyncHttpClient {

    /**
     * Used for both the connect and the read timeout, so each phase gives up after 10 seconds.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * One pool is shared by every client instance. A cached pool starts threads on demand and
     * reuses idle ones, so concurrent requests do not queue behind each other, and daemon threads
     * do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        // Only changed inside the synchronized newThread, so names stay unique: AsyncHttpClient-1,
        // then AsyncHttpClient-2, and so on.
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncHttpClient-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Headers in insertion order, sent with each request. Locked on itself because addHeader may
     * run on any thread while send copies the map.
     */
    private final Map<String, String> clientHeaderMap = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread issued
     * the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncHttpClient() {
    }

    public void addHeader(String header, String value) {
        synchronized (clientHeaderMap) {
            clientHeaderMap.put(header, value);
        }
    }

    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        send("GET", url, null, null, responseHandler);
    }

    /** POST without a body. */
    public void post(String url, AsyncHttpResponseHandler responseHandler) {
        send("POST", url, null, null, responseHandler);
    }

    /**
     * A null params falls back to an empty-body POST. The body is built on the calling thread
     * before the request is queued, so file parts are read here. A read error reaches onFailure
     * without any network call.
     */
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (params == null) {
            post(url, responseHandler);
            return;
        }
        byte[] body;
        try {
            body = params.getBody();
        } catch (IOException e) {
            deliverFailure(responseHandler, e, null);
            return;
        }
        send("POST", url, body, params.getContentType(), responseHandler);
    }

    /** POST of the entity's bytes with the given content type. */
    public void post(Context context, String url, HttpEntity entity, String contentType,
                     AsyncHttpResponseHandler responseHandler) {
        // The entity is fully buffered before sending. An explicit contentType wins; otherwise the
        // entity's own Content-Type is used, and when neither exists none is sent. A null entity
        // gives an empty-body POST.
        byte[] body = null;
        if (entity != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                entity.writeTo(bos);
                body = bos.toByteArray();
            } catch (IOException e) {
                deliverFailure(responseHandler, e, null);
                return;
            }
            if (contentType == null && entity.getContentType() != null) {
                contentType = entity.getContentType().getValue();
            }
        }
        send("POST", url, body, contentType, responseHandler);
    }

    private void send(final String method, final String url, final byte[] body, final String contentType,
                      final AsyncHttpResponseHandler responseHandler) {
        final Map<String, String> headers;
        // Copying the headers now fixes the set for this request, so an addHeader after this call
        // does not change a request already queued.
        synchronized (clientHeaderMap) {
            headers = new LinkedHashMap<>(clientHeaderMap);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setUseCaches(false);
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        // Headers with a null value are skipped rather than sent.
                        if (h.getValue() != null) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    // This is set after the client headers, so it overrides a Content-Type added
                    // through addHeader.
                    if (contentType != null) {
                        conn.setRequestProperty("Content-Type", contentType);
                    }
                    // Every POST writes a body, zero bytes when none was given. Fixed-length
                    // streaming sends a Content-Length for exactly data.length bytes.
                    if ("POST".equals(method)) {
                        byte[] data = body == null ? new byte[0] : body;
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(data.length);
                        OutputStream os = conn.getOutputStream();
                        try {
                            os.write(data);
                        } finally {
                            os.close();
                        }
                    }
                    int status = conn.getResponseCode();
                    // From status 400 upward the body comes from the error stream, which may be
                    // null; content then stays null. Statuses 300 to 399 are read from the normal
                    // stream but are still reported as failures below.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String content = in == null ? null : readAll(in);
                    Header[] responseHeaders = toHeaders(conn.getHeaderFields());
                    // Only 2xx counts as success. A 404, for example, becomes an IOException
                    // reading "HTTP 404 " plus the server's message and " for " plus the url, with
                    // the error body as content.
                    if (status >= 200 && status < 300) {
                        deliverSuccess(responseHandler, status, responseHeaders, content);
                    } else {
                        deliverFailure(responseHandler,
                                new IOException("HTTP " + status + " " + conn.getResponseMessage() + " for " + url), content);
                    }
                } catch (Throwable e) {
                    // Any throwable, such as a malformed URL or a timeout, reaches the handler as
                    // a failure with null content.
                    deliverFailure(responseHandler, e, null);
                } finally {
                    // Runs on every path once a connection was opened, releasing it.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private void deliverSuccess(final AsyncHttpResponseHandler h, final int status, final Header[] headers,
                                final String content) {
        if (h == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                h.onSuccess(status, headers, content);
            }
        });
    }

    private void deliverFailure(final AsyncHttpResponseHandler h, final Throwable error, final String content) {
        if (h == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                h.onFailure(error, content);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // The whole body is decoded as UTF-8 whatever charset the response declares.
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Flattens the header map into one Header per value, so a repeated name yields several
     * entries. HttpURLConnection reports the status line under a null key, which is skipped here.
     */
    private static Header[] toHeaders(Map<String, List<String>> fields) {
        List<Header> list = new ArrayList<>();
        if (fields != null) {
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                for (String v : e.getValue()) {
                    list.add(new BasicHeader(e.getKey(), v));
                }
            }
        }
        return list.toArray(new Header[0]);
    }
}
