/*
 * Checks the condition page shown by HomeManagerActivity's condition tab. openCondition logs in,
 * taps the tab, keeps the page's root view and settles pending work; tests then edit
 * StandInServer's records through status() or queue failures, and advance the main looper five
 * seconds with poll() so the page's status refresh runs. Results are read from TextViews and the
 * alert ListView, with waitUntil covering replies that land later. tearDown settles again so no
 * request outlives a test.
 */
package ixlavik.dayun.app.androidn.fragment;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.VIN;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.loginAndOpenHome;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.page;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.settle;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.status;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarCheckActivity;
import ixlavik.dayun.app.androidn.activity.CarMaintainActivity;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.TirePressureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StandInServer;

/** 车况 (Home3Fragment, page 1): health score from the alerts, charging and driving status, its links. */
@RunWith(RobolectricTestRunner.class)
public class Home3FragmentTest {
    /**
     * Kept so the return-from-maintenance test can drive the home screen's lifecycle by hand.
     */
    private ActivityController<HomeManagerActivity> controller;
    private HomeManagerActivity home;
    private View view;

    @Before
    public void setUp() throws Exception {
        resetAll();
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    private void openCondition() throws Exception {
        controller = loginAndOpenHome();
        home = controller.get();
        home.findViewById(R.id.home_tab_condition).performClick();
        view = page(home, Home3Fragment.class).getView();
        settle();
    }

    /** Lets the 5 s status poll of the shown page run once. */
    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void alertsGiveTheScoreAndThePollDrawsTheStatus() throws Exception {
        openCondition();
        // With the default alerts the score reads 99 and the list holds four rows; with this car's
        // alerts removed the same page reads 100 with zero rows.
        assertTrue(waitUntil(() -> "99".equals(text(view, R.id.txt_score))));
        assertEquals(4, ((ListView) view.findViewById(R.id.driver_search_listview)).getAdapter().getCount());
        poll();
        // These texts come from the status poll, so they are checked only after poll().
        assertTrue(waitUntil(() -> "360min".equals(text(view, R.id.txt_driver_time))));
        assertEquals("充电枪未连接", text(view, R.id.rechargegun_status));
        assertEquals("充电未进行", text(view, R.id.recharge_status));
    }

    @Test
    public void chargingStatesFollowTheCar() throws Exception {
        openCondition();
        // status() hands back the live server record, so edits here are what the next poll
        // fetches.
        status().put("pluggedIn", "true");
        // electricizeStatus 2 shows 充电进行中, 3 shows 充电完成 and 4 shows 充电失败, each checked after its
        // own poll.
        status().put("electricizeStatus", "2");
        poll();
        assertTrue(waitUntil(() -> "充电进行中".equals(text(view, R.id.recharge_status))));
        assertEquals("充电枪已连接", text(view, R.id.rechargegun_status));
        status().put("electricizeStatus", "3");
        poll();
        assertTrue(waitUntil(() -> "充电完成".equals(text(view, R.id.recharge_status))));
        status().put("electricizeStatus", "4");
        poll();
        assertTrue(waitUntil(() -> "充电失败".equals(text(view, R.id.recharge_status))));
    }

    @Test
    public void noAlertsScoreFull() throws Exception {
        // Removes only this car's alerts, and before the page opens, so its first request already
        // finds none.
        StandInServer.db().getJSONArray("alerts").removeIf(a -> VIN.equals(((JSONObject) a).getString("vin")));
        openCondition();
        assertTrue(waitUntil(() -> "100".equals(text(view, R.id.txt_score))));
        assertEquals(0, ((ListView) view.findViewById(R.id.driver_search_listview)).getAdapter().getCount());
    }

    @Test
    public void failedAlertsLeaveTheScoreEmpty() throws Exception {
        // Two 500 answers are queued on the alerts path, so the first two requests to it fail.
        for (int i = 0; i < 2; i++) {
            StandInServer.failNext("vehicles/10001/" + VIN + "/alerts", 500);
        }
        openCondition();
        poll();
        // Waiting for the polled driving time first shows the page did load, so the empty score is
        // not just an unfinished request.
        assertTrue(waitUntil(() -> "360min".equals(text(view, R.id.txt_driver_time))));
        // A failed alert fetch leaves the placeholder -- instead of a score.
        assertEquals("--", text(view, R.id.txt_score));
    }

    @Test
    public void linksOpenCheckMaintenanceAndTyres() throws Exception {
        openCondition();
        view.findViewById(R.id.linear_score_show).performClick();
        // Each click's started Intent is read before the next click, so each check matches its own
        // link.
        assertEquals(CarCheckActivity.class.getName(), waitForNextStarted(home).getComponent().getClassName());
        view.findViewById(R.id.txt_maint_car).performClick();
        assertEquals(CarMaintainActivity.class.getName(), waitForNextStarted(home).getComponent().getClassName());
        view.findViewById(R.id.toTire).performClick();
        assertEquals(TirePressureActivity.class.getName(), waitForNextStarted(home).getComponent().getClassName());
    }

    @Test
    public void backFromMaintenanceThePageGetsTheStatusAgain() throws Exception {
        openCondition();
        view.findViewById(R.id.txt_maint_car).performClick();
        Intent maintain = waitForNextStarted(home);
        // Replays Android's order for opening and leaving another screen: home pauses, the
        // maintenance screen starts, home stops; on return the other screen pauses, home restarts
        // and resumes, and the other is destroyed.
        controller.pause();
        ActivityController<CarMaintainActivity> other = Robolectric.buildActivity(CarMaintainActivity.class, maintain).setup();
        controller.stop();
        other.pause();
        controller.restart().start().resume();
        other.stop().destroy();

        // Changed only after the return, so 充电完成 appearing shows the page polls again once
        // resumed.
        status().put("electricizeStatus", "3");
        poll();
        assertTrue(waitUntil(() -> "充电完成".equals(text(view, R.id.recharge_status))));
    }
}
