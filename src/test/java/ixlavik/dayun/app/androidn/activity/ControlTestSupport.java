package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.StartTestSupport;
import ixlavik.dayun.app.androidn.R;
import ixlavik.star.lockpattern.widget.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Steps the control tests share: log in as the app does, type a PIN, draw a pattern, read the server. */
final class ControlTestSupport {
    static final String PHONE = "13800000001";
    static final String PASS = "abc12345";
    static final String PIN = "123456";

    private ControlTestSupport() {
    }

    /** Logs in through the login screen (the server's user as it is now); the main screen's Intent. */
    static Intent login(String phone, String pass) throws Exception {
        Intent home = StartTestSupport.login(phone, pass);
        assertNotNull("login failed", home);
        return home;
    }

    static JSONObject user(String userId) {
        for (Object o : StandInServer.db().getJSONArray("users")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONObject status(String vin) {
        for (Object o : StandInServer.db().getJSONArray("vehicles")) {
            if (vin.equals(((JSONObject) o).getString("vin"))) {
                return ((JSONObject) o).getJSONObject("status");
            }
        }
        return null;
    }

    /** The Intent the control pages put for a command: its type and, for the state screens, the part's state. */
    static Intent command(String type, String state) {
        Intent intent = new Intent();
        intent.putExtra("isRefresh", false);
        intent.putExtra("controltype", type);
        if (state != null) {
            intent.putExtra("flagcenter", state);
            intent.putExtra("flagtime", "2026-12-17 08:00:00");
        }
        return intent;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen a click started, opened as the app opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = waitForNextStarted(from);
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types digits into a PIN row and presses enter. */
    static void typePin(View passwordView, String pin) {
        for (char ch : pin.toCharArray()) {
            passwordView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + ch - '0'));
        }
        passwordView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the command's progress text shows this result. */
    static boolean commandEnds(Activity a, String expected) throws InterruptedException {
        return waitUntil(() -> expected.equals(text(a, R.id.control_service_bar_state))
                && "100%".equals(text(a, R.id.control_service_bar_percent)));
    }

    /** Draws the dots (0–8) on the pattern grid with one finger. */
    static void draw(LockPatternView view, int... cells) {
        shadowOf(Looper.getMainLooper()).idle();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = w * (cells[i] % 3 + 0.5f);
            float y = h * (cells[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
