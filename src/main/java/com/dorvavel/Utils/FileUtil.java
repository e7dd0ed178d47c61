package com.dorvavel.Utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

/**
 * The SDK's debug log and its RSSI configuration file, both under
 * {external storage}/dorvavel/: "sdklog.txt" (one line per setLogStr) and "rssiconfig.json".
 * Write failures (no storage, no permission) are ignored: the line still goes to logcat.
 */
public class FileUtil {
    public static final String DIR_NAME = "dorvavel";
    public static final String LOG_FILE = "sdklog.txt";
    public static final String CONFIG_FILE = "rssiconfig.json";

    private static File dir() {
        return new File(Environment.getExternalStorageDirectory(), DIR_NAME);
    }

    public static synchronized void setLogStr(String str) {
        Log.i("SDKLOG", String.valueOf(str));
        write(new File(dir(), LOG_FILE), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + str + "\n", true);
    }

    /** Creates the log file (and its folder) when it is not there yet. */
    public static void createFile() {
        write(new File(dir(), LOG_FILE), "", true);
    }

    /** The RSSI configuration text, or "" when there is none. */
    public static String readFileStr() {
        File file = new File(dir(), CONFIG_FILE);
        if (!file.isFile()) {
            return "";
        }
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next().trim() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Replaces the RSSI configuration text. */
    public static void writeToCreateFile(String str) {
        write(new File(dir(), CONFIG_FILE), str, false);
    }

    private static void write(File file, String text, boolean append) {
        try {
            file.getParentFile().mkdirs();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
                w.write(text);
            }
        } catch (Exception e) {
            // storage not available: logcat only
        }
    }
}
