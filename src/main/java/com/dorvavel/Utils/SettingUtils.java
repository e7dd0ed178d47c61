package com.dorvavel.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.dorvavel.bean.BindVehicleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's settings, all in one SharedPreferences file "dorvavel_sdk".
 */
public class SettingUtils {
    public static final String FILE_NAME = "dorvavel_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, whatever type it was stored as, or defaultValue when the key is absent. */
    public static Object getParam(Context context, String key, Object defaultValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defaultValue : value;
    }

    /** Stores value as type "String", "Boolean" or "Integer" (any other type is stored as text). */
    public static void setParam(Context context, String key, Object value, String type) {
        SharedPreferences.Editor editor = prefs(context).edit();
        String text = value == null ? "" : value.toString();
        if ("Boolean".equals(type)) {
            editor.putBoolean(key, Boolean.parseBoolean(text));
        } else if ("Integer".equals(type)) {
            editor.putInt(key, Integer.parseInt(text));
        } else {
            editor.putString(key, text);
        }
        editor.apply();
    }

    /** The vehicle list stored under key as a JSON array; empty when absent. */
    public static List<BindVehicleBean> getDataList(Context context, String key) {
        String json = getParam(context, key, "").toString();
        if (json.isEmpty()) {
            return new ArrayList<BindVehicleBean>();
        }
        return JSON.parseArray(json, BindVehicleBean.class);
    }

    public static void setDataList(Context context, String key, List<BindVehicleBean> list) {
        setParam(context, key, JSON.toJSONString(list), "String");
    }
}
