package ixlavik.dayun.app.androidn.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version name and a comparison of dotted versions.
 */
public class AwVersionUtil {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares the installed version with the server's, number by number ("1.2.10" &gt; "1.2.9"):
     * positive when the server's is newer (an update is due), 0 when equal, negative when older.
     */
    public static int compareVersions(String installed, String server) {
        String[] a = installed == null ? new String[0] : installed.trim().split("\\.");
        String[] b = server == null ? new String[0] : server.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return y > x ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
