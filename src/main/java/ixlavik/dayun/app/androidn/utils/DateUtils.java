package ixlavik.dayun.app.androidn.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts with SimpleDateFormat patterns.
 */
public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Today/now in the pattern. */
    public static String formatDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    /** Milliseconds since 1970 in the pattern. */
    public static String transformLongTime(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }
}
