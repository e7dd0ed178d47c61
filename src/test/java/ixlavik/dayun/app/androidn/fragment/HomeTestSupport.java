package ixlavik.dayun.app.androidn.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.StartTestSupport;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

/** The main screen as the app reaches it: login of 13800000001 (car LDY0S171000000001), then the screen login starts. */
final class HomeTestSupport {
    static final String USER = "10001";
    static final String VIN = "LDY0S171000000001";

    private HomeTestSupport() {
    }

    static ActivityController<HomeManagerActivity> loginAndOpenHome() throws Exception {
        Intent next = StartTestSupport.login("13800000001", "abc12345");
        assertEquals(HomeManagerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeManagerActivity.class, next).setup();
    }

    /** Lets the requests still under way answer within this test (their callbacks would reach the next test's app). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The page (or a page nested in a page) of this class. */
    static <T extends Fragment> T page(FragmentActivity home, Class<T> type) {
        return find(home.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stored status of the test car, which the status path returns. */
    static JSONObject status() {
        return vehicle().getJSONObject("status");
    }

    static JSONObject vehicle() {
        return row("vehicles", VIN);
    }

    /** The stand-in server's row of this table for the test car. */
    static JSONObject row(String table, String vin) {
        return (JSONObject) StandInServer.db().getJSONArray(table).stream()
                .filter(v -> vin.equals(((JSONObject) v).getString("vin"))).findFirst().get();
    }
}
