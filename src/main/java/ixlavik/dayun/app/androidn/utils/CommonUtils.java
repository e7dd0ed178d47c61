package ixlavik.dayun.app.androidn.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared helpers: loading dialog, network check, JSON bodies, date/duration texts, map apps,
 * phone calls and input filters.
 */
public class CommonUtils {

    private static final String LONG_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** A non-cancellable-by-touch dialog with a spinner and the message. Not shown yet. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dip2px(context, 16);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        return dialog;
    }

    /** true when the phone has a connected network. */
    public static boolean isNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) SirunAppAplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String mapToJson(Map<String, ?> map) {
        return JSON.toJSONString(map);
    }

    /** Like mapToJson; values may be beans, which are written as nested objects. */
    public static String mapToJsonObject(Map<String, Object> map) {
        return JSON.toJSONString(map);
    }

    public static String getCurrentLongTime() {
        return DateUtils.formatDate(LONG_PATTERN);
    }

    /** "yyyy-MM-dd HH:mm:ss" moved by days (negative = earlier), same pattern. */
    public static String getPaddingDatesBeforeCurrent(String dateTime, int days) {
        return shift(dateTime, days, LONG_PATTERN);
    }

    /** "yyyy-MM-dd HH:mm:ss" moved by days, as "yyyy-MM-dd". */
    public static String getUBIPaddingDatesBeforeCurrent(String dateTime, int days) {
        return shift(dateTime, days, "yyyy-MM-dd");
    }

    private static String shift(String dateTime, int days, String outPattern) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(LONG_PATTERN, Locale.getDefault()).parse(dateTime));
        } catch (ParseException e) {
            c.setTime(new Date());
        }
        c.add(Calendar.DAY_OF_MONTH, days);
        return DateUtils.formatDate(c.getTime(), outPattern);
    }

    /** A number of minutes (text) as "N分钟" or "H小时M分钟". */
    public static String getMinuteTime(String minutes) {
        long total;
        try {
            total = Math.round(Double.parseDouble(minutes));
        } catch (Exception e) {
            return "--分钟";
        }
        return minutesText(total);
    }

    /** The time between two second counts as "N分钟" or "H小时M分钟". */
    public static String getMinuteTime(long startSecond, long endSecond) {
        long seconds = endSecond - startSecond;
        if (seconds < 0) {
            seconds += 24 * 3600;
        }
        return minutesText(seconds / 60);
    }

    private static String minutesText(long totalMinutes) {
        if (totalMinutes < 60) {
            return totalMinutes + "分钟";
        }
        return (totalMinutes / 60) + "小时" + (totalMinutes % 60) + "分钟";
    }

    /** "HH:mm:ss" (or "HH:mm") as seconds since midnight. */
    public static int timeChangeSecond(String time) {
        return (int) timeChangeSecondNew(time);
    }

    public static long timeChangeSecondNew(String time) {
        String[] parts = time.trim().split(":");
        long seconds = 0;
        for (int i = 0; i < 3; i++) {
            seconds = seconds * 60 + (i < parts.length ? Long.parseLong(parts[i].trim()) : 0);
        }
        return seconds;
    }

    /** Seconds as "H小时M分" or "M分" (a negative span is taken as crossing midnight). */
    public static String secondChangHM(int seconds) {
        if (seconds < 0) {
            seconds += 24 * 3600;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        return hours > 0 ? hours + "小时" + minutes + "分" : minutes + "分";
    }

    /** Display names of the installed navigation apps ("百度地图", "高德地图", "腾讯地图"). */
    public static List<String> getMapNames(Context context) {
        List<String> names = new ArrayList<>();
        String[][] apps = {{"com.baidu.BaiduMap", "百度地图"}, {"com.autonavi.minimap", "高德地图"},
                {"com.tencent.map", "腾讯地图"}};
        PackageManager pm = context.getPackageManager();
        for (String[] app : apps) {
            try {
                pm.getPackageInfo(app[0], 0);
                names.add(app[1]);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return names;
    }

    /** true when a service of that class name is running in this phone. */
    public static boolean isServiceWork(Context context, String className) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<android.app.ActivityManager.RunningServiceInfo> list = am.getRunningServices(200);
        if (list == null) {
            return false;
        }
        for (android.app.ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the dialer with the number. */
    public static void makeCall(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Blocks typing spaces (added to the field's other filters). */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return " ".equals(source.toString()) ? "" : null;
            }
        });
    }

    /** Blocks typing special characters (added to the field's other filters). */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        final Pattern special = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？_\\-\\\\\"]");
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return special.matcher(source.toString()).find() ? "" : null;
            }
        });
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(editText.getFilters()));
        filters.add(filter);
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }
}
