/*
 * Checks the Application's repeating status poll. A StatusCatcher registered on the default
 * EventBus in setUp records each VehicleStatusDomain posted; opening WelcomeActivity under
 * Robolectric starts the app, and advancing the main looper's clock lets the poll run. With a user
 * ID and VIN stored, the poll fetches the car's status from StandInServer and posts it; with
 * neither stored at the first run, storing them later brings no post at all.
 */
package ixlavik.dayun.app.androidn.base;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ixlavik.dayun.app.androidn.activity.WelcomeActivity;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** The Application's 3 s status poll: with a stored login it fetches the car's status and posts it on EventBus. */
@RunWith(RobolectricTestRunner.class)
public class SirunAppAplicationTest {
    /**
     * Collects posted statuses in arrival order so a test can read the first one.
     */
    public static class StatusCatcher {
        final List<VehicleStatusDomain> seen = new ArrayList<>();

        @Subscribe
        public void onStatus(VehicleStatusDomain status) {
            seen.add(status);
        }
    }

    private final StatusCatcher catcher = new StatusCatcher();

    @Before
    public void setUp() throws Exception {
        resetAll();
        EventBus.getDefault().register(catcher);
    }

    @Test
    public void pollWithStoredLoginPostsTheServersVehicleStatus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefHelper.setUserId(app, "10001");
        PrefHelper.setVehicleVin(app, "LDY0S171000000001");
        JSONObject car = (JSONObject) StandInServer.db().getJSONArray("vehicles").get(0);
        // A distinctive odometer value proves the posted status came from this server record.
        car.getJSONObject("status").put("odometer", "24680");
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        // Three seconds of looper time covers one run of the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(waitUntil(() -> !catcher.seen.isEmpty()));
        assertEquals("24680", catcher.seen.get(0).getOdometer());
    }

    @Test
    public void pollWithoutLoginStopsForGood() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Context app = RuntimeEnvironment.getApplication();
        PrefHelper.setUserId(app, "10001");
        PrefHelper.setVehicleVin(app, "LDY0S171000000001");
        // Seven further seconds would cover more runs had the poll kept going; login details
        // stored now must not bring it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        // Can never succeed; it only gives pending work time to post before the empty check.
        waitUntil(() -> false);
        assertTrue(catcher.seen.isEmpty());
    }
}
