package ixlavik.dayun.app.androidn.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * Which vendor ROM the phone runs ("MIUI", "EMUI", "FLYME", "OPPO", "VIVO", ...).
 */
public class RomUtil {

    private static String sName;

    /** true when the phone's ROM is the one named (e.g. "MIUI"). */
    public static boolean check(String rom) {
        if (sName == null) {
            sName = detect();
        }
        return sName.equalsIgnoreCase(rom);
    }

    private static String detect() {
        if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
            return "MIUI";
        }
        if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) {
            return "EMUI";
        }
        if (!TextUtils.isEmpty(getProp("ro.build.version.opporom"))) {
            return "OPPO";
        }
        if (!TextUtils.isEmpty(getProp("ro.vivo.os.version"))) {
            return "VIVO";
        }
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        if (display.toUpperCase().contains("FLYME")) {
            return "FLYME";
        }
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
    }

    /** A system property (android.os.SystemProperties, hidden API), "" when unset or unreadable. */
    private static String getProp(String name) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, name);
            return value == null ? "" : value.toString().trim();
        } catch (Exception e) {
            return "";
        }
    }
}
