package ixlavik.dayun.app.androidn.utils;

import java.util.Collection;

/**
 * Emptiness checks: null or "", null or an empty list.
 */
public class DataUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
