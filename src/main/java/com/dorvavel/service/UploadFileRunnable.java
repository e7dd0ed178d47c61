/*
 * Sends a local file to the server in one blocking POST, then reports once. ok stays false unless
 * the request finishes with a 2xx status. Any exception, such as a missing file, bad host or
 * timeout, is caught, logged when debugging, and ends in the failure message.
 */
package com.dorvavel.service;

import android.net.Uri;
import android.os.Handler;

import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.SettingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a file (the SDK log) to the key platform: POST {hostAddress}/bt/sdk/uploadLog
 * ?name={contentName}&path={filePath} with the file bytes as application/octet-stream.
 * Reports what 1 "文件上传成功" or 0 "文件上传失败" on the handler.
 */
final class UploadFileRunnable implements Runnable {
    private final BleManager bleManager;
    private final String sourceFileUri;
    private final String contentName;
    private final String filePath;
    private final Handler handler;

    UploadFileRunnable(BleManager bleManager, String sourceFileUri, String contentName, String filePath, Handler handler) {
        this.bleManager = bleManager;
        this.sourceFileUri = sourceFileUri;
        this.contentName = contentName;
        this.filePath = filePath;
        this.handler = handler;
    }

    @Override
    public void run() {
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            String path = sourceFileUri.startsWith("file:") ? Uri.parse(sourceFileUri).getPath() : sourceFileUri;
            File file = new File(path);
            // With no stored hostAddress the URL has no scheme, so new URL throws, and the catch
            // turns that into the failure message.
            String host = SettingUtils.getParam(bleManager.context, "hostAddress", "").toString();
            // String.valueOf turns a null name or path into "null" rather than failing in encode.
            URL url = new URL(host + "/bt/sdk/uploadLog?name=" + URLEncoder.encode(String.valueOf(contentName), "UTF-8")
                    + "&path=" + URLEncoder.encode(String.valueOf(filePath), "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            // Allows 15 s to connect and 30 s for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Try-with-resources closes both streams, ending the request body, before the response
            // code is read.
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the file, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            int code = conn.getResponseCode();
            ok = code >= 200 && code < 300;
        } catch (Exception e) {
            if (bleManager.isDubug) {
                FileUtil.setLogStr("upLoadFile:" + e);
            }
        } finally {
            // Disconnects in finally, so the connection is released on failure too.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Sent after the finally block, so the handler gets exactly one message per run.
        bleManager.sendMsg(handler, ok ? 1 : 0, ok ? "文件上传成功" : "文件上传失败");
    }
}
