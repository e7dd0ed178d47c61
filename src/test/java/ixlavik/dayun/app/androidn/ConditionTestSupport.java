package ixlavik.dayun.app.androidn;


import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;

import org.robolectric.Robolectric;

import stubserver.StandInServer;

/**
 * The condition tests' common step: the first stand-in user logs in through the login screen and the main screen comes
 * up, as in the app.
 */
public final class ConditionTestSupport {
    public static final String USER_ID = "10001";
    public static final String VIN = "LDY0S171000000001";

    private ConditionTestSupport() {
    }

    public static void login() throws InterruptedException {
        Intent main = StartTestSupport.login("13800000001", "abc12345");
        if (main == null) {
            throw new AssertionError("login did not go through");
        }
        // The main screen is where the condition screens are started from (and the app's current activity).
        Robolectric.buildActivity(HomeManagerActivity.class, main).create().start();
    }

    /** The stand-in server's record of the logged-in user's car. */
    public static JSONObject car() {
        return StandInServer.db().getJSONArray("vehicles").getJSONObject(0);
    }
}
