/*
 * Writes and reads loosely typed values in the file named PreferencesName.PREF_NAME, the same file
 * PrefHelper uses, so a key here and a key there are one entry. putData picks the typed setter
 * from the value's runtime class. getData picks the typed getter from the default's class, so a
 * read must pass a default of the type that was stored.
 */
package ixlavik.dayun.app.androidn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Constants.PreferencesName;

/**
 * Stores a single value of any primitive kind (String, Integer, Boolean, Float, Long) under a key in the
 * app's preferences; getData returns the stored value, or the default (whose type picks the getter).
 */
public class SharedPreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to the application instance.
        Context ctx = context != null ? context : SirunAppAplication.getInstance();
        return ctx.getSharedPreferences(PreferencesName.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putData(Context context, String key, Object data) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            // Any other type is stored as its String.valueOf text: a Double 2.5 becomes "2.5" and
            // null becomes "null".
            editor.putString(key, String.valueOf(data));
        }
        editor.apply();
    }

    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        if (defValue instanceof Integer) {
            // If the key holds another type, SharedPreferences throws ClassCastException.
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // String and null defaults land here; a null default returns null for an absent key, and a
        // default of any other class fails this cast.
        return sp.getString(key, (String) defValue);
    }
}
