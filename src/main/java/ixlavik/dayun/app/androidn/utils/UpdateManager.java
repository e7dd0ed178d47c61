/*
 * Shows a horizontal progress dialog, then downloads on a new thread into update.apk in the
 * external cache directory, or the internal one when there is no external directory. While the
 * file is read, the dialog shows progress as a percentage whenever the server reports a length. At
 * the end the thread returns to the UI thread to close the dialog and either open the installer on
 * the file or show a failure toast. The Context must be an Activity, because it is cast for
 * runOnUiThread and finish.
 */
package ixlavik.dayun.app.androidn.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;


/**
 * 下载新版本安装包并打开安装界面。强制更新时进度框不能取消，失败后关闭当前页面。
 */
public class UpdateManager {

    private final Context mContext;
    private ProgressDialog mProgressDialog;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void DownloadFile(final String url, final boolean force) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("正在下载");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(!force);
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = new File(mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir()
                        : mContext.getCacheDir(), "update.apk");
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // getContentLength is -1 when the length is unknown; the total > 0 test then
                    // leaves the bar at 0.
                    int total = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        int done = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // The long arithmetic keeps done * 100 from overflowing int on
                                // files above about 21 MB; 5,000,000 of 20,000,000 bytes gives 25.
                                mProgressDialog.setProgress((int) (done * 100L / total));
                            }
                        }
                    }
                    // Success needs both a read loop that ended without exception and status 200;
                    // any exception leaves ok false.
                    ok = conn.getResponseCode() == 200;
                } catch (Exception e) {
                    AwLog.d("DownloadFile e: " + e.getMessage());
                }
                // A final copy lets the UI-thread Runnable read the result.
                final boolean downloaded = ok;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (downloaded) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            // NEW_TASK starts the installer in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            AwToastUtil.showShort(mContext, "下载失败，请重试");
                            if (force) {
                                ((Activity) mContext).finish();
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
