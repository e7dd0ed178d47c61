package ixlavik.dayun.app.androidn.activity;


import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.StartTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Steps of the "mine" tests: logging in through the login screen, opening a screen, filling a field. */
final class MineTestSupport {
    static final String PHONE = "13800000001";
    static final String PASS = "abc12345";

    private MineTestSupport() {
    }

    /** Logs in as the app does (agree, phone, password, login); true when the main screen is next. */
    static boolean login(String phone, String pass) throws Exception {
        Intent next = StartTestSupport.login(phone, pass);
        return next != null && next.getComponent().getClassName().equals(HomeManagerActivity.class.getName());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen the intent names, as the app would start it. */
    @SuppressWarnings("unchecked")
    static Activity follow(Intent intent) throws Exception {
        return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static JSONObject user(String field, String value) {
        for (Object o : StandInServer.db().getJSONArray("users")) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
