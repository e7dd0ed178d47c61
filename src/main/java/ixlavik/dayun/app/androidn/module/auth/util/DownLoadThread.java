/*
 * A Runnable for a background thread. run resolves the target file, opens the connection and adds
 * an Authorization header when a token is set. It then rejects HTTP error codes, creates the
 * parent folder and copies the body, and finally posts a toast with the path or a failure text on
 * the UI thread. The public constructors choose the mode: one takes a path and no token, the other
 * a token and no path, and both go through the private constructor.
 */
package ixlavik.dayun.app.androidn.module.auth.util;

import android.os.Environment;
import android.widget.Toast;

import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;
import ixlavik.dayun.app.androidn.utils.AwLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file the real-name page offers: to the path the page names (saveFile), or, for a WebView download,
 * with the page's token to the app's download folder under the url's file name. A toast tells where it went.
 */
public class DownLoadThread implements Runnable {

    private static final String TAG = "DownLoadThread";
    private final AuthIndexActivity mActivity;
    private final String mUrl;
    private final String mPath;
    private final String mToken;

    public DownLoadThread(String url, String path, AuthIndexActivity activity) {
        this(activity, url, path, null);
    }

    public DownLoadThread(AuthIndexActivity activity, String url, String token) {
        this(activity, url, null, token);
    }

    private DownLoadThread(AuthIndexActivity activity, String url, String path, String token) {
        mActivity = activity;
        mUrl = url;
        mPath = path;
        mToken = token;
    }

    @Override
    public void run() {
        File file = target();
        String message;
        try {
            URLConnection connection = new URL(mUrl).openConnection();
            // A null or empty token, or the literal text "null", sends no header.
            if (mToken != null && !mToken.isEmpty() && !"null".equals(mToken)) {
                // evaluateJavascript hands the page's string back JSON-quoted.
                connection.setRequestProperty("Authorization", mToken.replace("\"", ""));
            }
            // A status of 400 or above aborts before the file is opened, so an error page is not
            // saved as the download.
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Both streams close even when the copy fails; a partly written file is left in place.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            message = "文件已保存：" + file.getAbsolutePath();
        } catch (Exception e) {
            // Any exception, including a malformed url, ends up as the failure toast.
            AwLog.d(TAG, "download failed: " + mUrl + " " + e);
            message = "文件下载失败";
        }
        final String text = message;
        // The toast has to be shown on the UI thread, while run itself is meant to run elsewhere.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The page's path (relative ones in the app's download folder), else the url's file name there. */
    private File target() {
        File downloads = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (mPath != null && !mPath.isEmpty()) {
            File file = new File(mPath);
            // For example "docs/a.pdf" becomes downloads/docs/a.pdf, while "/sdcard/a.pdf" is used
            // as it stands.
            return file.isAbsolute() ? file : new File(downloads, mPath);
        }
        String name = mUrl.substring(mUrl.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return new File(downloads, name.isEmpty() ? "download" : name);
    }
}
