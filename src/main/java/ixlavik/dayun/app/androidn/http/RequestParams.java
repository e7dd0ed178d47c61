/*
 * Collects text fields and files in insertion order and turns them into a POST body on demand.
 * AsyncHttpClient asks one instance for both getContentType and getBody. Both pick their format by
 * whether any file was put, so the declared type and the body agree. Each instance fixes its
 * multipart boundary when it is constructed.
 */
package ixlavik.dayun.app.androidn.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST. Text fields alone are sent url-encoded; as soon as a file is put the
 * body becomes multipart/form-data, one part per field and per file.
 */
public class RequestParams {

    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    /**
     * System.nanoTime makes the marker differ between instances. It separates the parts, so it
     * must not appear inside any field value or file.
     */
    private final String boundary = "----SirunBoundary" + System.nanoTime();

    public RequestParams() {
    }

    /**
     * Null keys or values are ignored. Putting a key again replaces its value but keeps its first
     * position in the order.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * Existence is checked first, so a null or missing file throws even when key is null; with an
     * existing file, a null key is simply dropped.
     */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file == null ? "null" : file.getPath());
        }
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    String getContentType() {
        return fileParams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + boundary;
    }

    byte[] getBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Url-encoded form: for example fields name "a b" and city "x&y" become
        // name=a+b&city=x%26y.
        if (fileParams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            out.write(sb.toString().getBytes("UTF-8"));
            return out.toByteArray();
        }
        // Multipart: text parts come first, then files. Each part opens with the boundary line and
        // ends with CRLF.
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write(e.getValue().getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            File file = e.getValue();
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // Each file is copied in 8 KB chunks into the same in-memory buffer, so the whole body
            // is held in one byte array.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with two dashes, marking the last part.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Override
    public String toString() {
        return "RequestParams" + urlParams + (fileParams.isEmpty() ? "" : " files" + fileParams.keySet());
    }
}
