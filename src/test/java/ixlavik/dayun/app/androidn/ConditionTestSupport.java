package ixlavik.dayun.app.androidn;

import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.LoginActivity;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        PrefHelper.setIsAgreePrivacy(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_user_text)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pass_text)).setText("abc12345");
        login.findViewById(R.id.login_button_layout).performClick();
        Intent main = waitForNextStarted(login);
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
