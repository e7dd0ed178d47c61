/*
 * All the accessors here go through a few private helpers that open one private SharedPreferences
 * file, so the same key always means the same entry however it is reached. Strings and booleans
 * are stored directly, and each boolean getter states its own default. getUUID and getAuthList
 * derive values on top of this: one creates and persists an id on its first call, the other parses
 * stored JSON into UserVehicleInfo objects. Writes are queued with apply, so a read right after a
 * write sees the new value in memory before it reaches disk.
 */
package ixlavik.dayun.app.androidn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Constants.PreferencesName;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's stored settings and login data: SharedPreferences file {@link PreferencesName#PREF_NAME}
 * with the keys of {@link PreferencesName}. Methods without a Context use the application.
 * Strings read back "" when absent (never null, callers compare them); setting null removes the key.
 */
public class PrefHelper {

    /**
     * The file is looked up on each call; a null context falls back to the application, so every
     * Context-taking accessor also accepts null.
     */
    private static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : SirunAppAplication.getInstance();
        return ctx.getSharedPreferences(PreferencesName.PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Removing rather than storing null puts the key back into the absent state, which reads
        // as the "" default.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply updates the in-memory copy at once and writes to disk in the background, without
        // blocking the caller or reporting failure.
        editor.apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Shorthand for the accessors that take no Context; they still reach the same file as the
     * others.
     */
    private static Context app() {
        return SirunAppAplication.getInstance();
    }

    /**
     * Reads "" before any setUserId and after setUserId(null).
     */
    public static String getUserId(Context context) {
        return getString(context, PreferencesName.USER_ID);
    }

    public static void setUserId(Context context, String userId) {
        putString(context, PreferencesName.USER_ID, userId);
    }

    public static String getVehicleVin(Context context) {
        return getString(context, PreferencesName.VEHICLE_VIN);
    }

    public static void setVehicleVin(Context context, String vin) {
        putString(context, PreferencesName.VEHICLE_VIN, vin);
    }

    public static String getTokenId(Context context) {
        return getString(context, PreferencesName.TOKEN_ID);
    }

    /**
     * A null token removes the key, after which getTokenId reads "".
     */
    public static void setTokenId(Context context, String token) {
        putString(context, PreferencesName.TOKEN_ID, token);
    }

    public static String getCheckCode() {
        return getString(app(), PreferencesName.USER_CHECK_CODE);
    }

    public static void setCheckCode(String checkCode) {
        putString(app(), PreferencesName.USER_CHECK_CODE, checkCode);
    }

    /** true until setFirstUse(false), i.e. until the user agreed on the welcome screen. */
    public static boolean getFirstUse(Context context) {
        // The true default is what makes a fresh install, with no key written yet, report first
        // use.
        return prefs(context).getBoolean(PreferencesName.FIRST_USE, true);
    }

    public static void setFirstUse(Context context, boolean firstUse) {
        putBoolean(context, PreferencesName.FIRST_USE, firstUse);
    }

    /** Raw user JSON of the last login. */
    public static String getUserInfo(Context context) {
        return getString(context, PreferencesName.USER_INFO);
    }

    public static void setUserInfo(Context context, String userJson) {
        putString(context, PreferencesName.USER_INFO, userJson);
    }

    /** Raw vehicle JSON of the last login. */
    public static String getUserVehicleInfo(Context context) {
        return getString(context, PreferencesName.USER_VEHICLE_INFO);
    }

    public static void setUserVehicleInfo(Context context, String vehicleJson) {
        putString(context, PreferencesName.USER_VEHICLE_INFO, vehicleJson);
    }

    /**
     * The PIN is kept as plain text under VEHICLE_PIN, like every other string here.
     */
    public static String getVehiclePin(Context context) {
        return getString(context, PreferencesName.VEHICLE_PIN);
    }

    public static void setVehiclePin(Context context, String pin) {
        putString(context, PreferencesName.VEHICLE_PIN, pin);
    }

    public static String getSimId(Context context) {
        return getString(context, PreferencesName.SIM_ID);
    }

    public static void setSimId(Context context, String simId) {
        putString(context, PreferencesName.SIM_ID, simId);
    }

    public static String getTrueName(Context context) {
        return getString(context, PreferencesName.TRUE_NAME);
    }

    public static void setTrueName(Context context, String trueName) {
        putString(context, PreferencesName.TRUE_NAME, trueName);
    }

    public static String getIdCard(Context context) {
        return getString(context, PreferencesName.IDCARD);
    }

    public static void setIdCard(Context context, String idCard) {
        putString(context, PreferencesName.IDCARD, idCard);
    }

    /** Key PHONE_NUM (the remembered login phone). */
    public static String getPhoneNum(Context context) {
        return getString(context, PreferencesName.PHONE_NUM);
    }

    public static void setPhoneNum(Context context, String phone) {
        putString(context, PreferencesName.PHONE_NUM, phone);
    }

    /** Key phone_number, a different entry from PHONE_NUM (see Constants). */
    public static void setPhoneNumber(Context context, String phone) {
        putString(context, PreferencesName.PHONE_NUMBER, phone);
    }

    public static String getUserPass(Context context) {
        return getString(context, PreferencesName.USER_PASS);
    }

    public static void setUserPass(Context context, String pass) {
        putString(context, PreferencesName.USER_PASS, pass);
    }

    public static void setUserName(Context context, String userName) {
        putString(context, PreferencesName.USER_NAME, userName);
    }

    public static boolean getIsRemember(Context context) {
        // An absent key reads false, so remember stays off until setIsRemember(true) is written.
        return prefs(context).getBoolean(PreferencesName.IS_REMEMBER, false);
    }

    public static void setIsRemember(Context context, boolean remember) {
        putBoolean(context, PreferencesName.IS_REMEMBER, remember);
    }

    public static boolean getIsAgreePrivacy() {
        // Absent reads false: agreement counts only after an explicit setIsAgreePrivacy(true).
        return prefs(app()).getBoolean(PreferencesName.IS_AGREE_PRIVACY, false);
    }

    public static void setIsAgreePrivacy(boolean agree) {
        putBoolean(app(), PreferencesName.IS_AGREE_PRIVACY, agree);
    }

    /** Display name of the chosen navigation app, "" when none was chosen. */
    public static String getDefultMap(Context context) {
        // Returns "" both when nothing was chosen and after setDefultMap(null).
        return getString(context, PreferencesName.DEFAULT_MAP);
    }

    public static void setDefultMap(Context context, String mapName) {
        putString(context, PreferencesName.DEFAULT_MAP, mapName);
    }

    public static void setFule(Context context, String fuel) {
        putString(context, PreferencesName.FUEL, fuel);
    }

    public static void setCarType(String carType) {
        putString(app(), PreferencesName.USER_CAR_TYPE, carType);
    }

    public static void setCarSeries(String carSeries) {
        putString(app(), PreferencesName.USER_CAR_SERIES, carSeries);
    }

    public static void setSupportBleCar(boolean support) {
        // Always written through the application context, into the same file the Context-taking
        // accessors use.
        putBoolean(app(), PreferencesName.VEHICLE_SUPPORT_BLE, support);
    }

    public static boolean isSupportBleCar() {
        // Reads false until setSupportBleCar(true) has been stored.
        return prefs(app()).getBoolean(PreferencesName.VEHICLE_SUPPORT_BLE, false);
    }

    /** This installation's id, made once (random UUID) and kept. */
    public static String getUUID() {
        String uuid = getString(app(), PreferencesName.DEVICE_UUID);
        // An absent key and an empty stored value both read "" here, so either one leads to
        // generation.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // Persisting before returning makes later calls read this id back instead of making a
            // new one.
            putString(app(), PreferencesName.DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /** The vehicles of the last fetched grant list (stored as the server's JSON text). */
    public static List<UserVehicleInfo> getAuthList() {
        String json = getString(app(), PreferencesName.USER_AUTH_LIST);
        // An absent key or empty stored text gives a new empty list, never null.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // fastjson maps each array element's fields onto UserVehicleInfo; text that is not a valid
        // JSON array makes it throw.
        return JSON.parseArray(json, UserVehicleInfo.class);
    }

    public static void setAuthList(String json) {
        // Stored unparsed; passing null removes the key, after which getAuthList returns an empty
        // list.
        putString(app(), PreferencesName.USER_AUTH_LIST, json);
    }
}
