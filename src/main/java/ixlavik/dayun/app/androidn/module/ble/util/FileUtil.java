package ixlavik.dayun.app.androidn.module.ble.util;

import android.content.Context;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-side Bluetooth log: each line, with its time, is appended to ble_log.txt in the app's
 * files directory. Never throws.
 */
public class FileUtil {

    public static final String LOG_FILE = "ble_log.txt";

    public static synchronized void writeFile(String msg) {
        try {
            Context ctx = SirunAppAplication.getInstance();
            if (ctx == null) {
                return;
            }
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date())
                    + " " + msg + "\n";
            FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), LOG_FILE), true);
            try {
                out.write(line.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // a log line must never break the caller
        }
    }
}
