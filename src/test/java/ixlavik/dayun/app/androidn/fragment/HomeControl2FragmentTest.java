/*
 * Checks the control page shown by HomeManagerActivity's control tab. openControl logs in, waits
 * until the first page shows a status value, switches tabs and settles; tap clicks a view and
 * returns the Intent the click started. Tests edit the server's status and Wi-Fi rows before
 * opening or while the page shows, then check drawn texts, colours and icons, and the extras each
 * control hands its screen, such as controltype and flagcenter.
 */
package ixlavik.dayun.app.androidn.fragment;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.VIN;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.loginAndOpenHome;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.page;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.row;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.settle;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.status;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarReChargeActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarActivity;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.OwnSettingRailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 车控 (HomeControl2Fragment, page 3): status from the server, Wi-Fi state, each control's screen and extras. */
@RunWith(RobolectricTestRunner.class)
public class HomeControl2FragmentTest {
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

    private void openControl() throws Exception {
        home = loginAndOpenHome().get();
        View one = page(home, HomeOneFragment.class).getView();
        // 80% comes from the server's default status; waiting for it means the status has arrived
        // before the control page is read.
        assertTrue(waitUntil(() -> "80%".equals(text(one, R.id.home_circle_value3))));
        home.findViewById(R.id.home_tab_control).performClick();
        view = page(home, HomeControl2Fragment.class).getView();
        settle();
    }

    /**
     * Each tap's Intent is read before the next tap, so every check matches its own click.
     */
    private Intent tap(int id) throws Exception {
        view.findViewById(id).performClick();
        return waitForNextStarted(home);
    }

    @Test
    public void statusAndWifiAreDrawnAndControlsCarryThem() throws Exception {
        // Set before openControl, so the page draws them from its first status fetch.
        status().getJSONObject("doors").put("carLock", false);
        status().getJSONObject("doors").put("tailgateOpen", true);
        row("wifi", VIN).put("on", true);
        openControl();
        // carLock false reads 车锁 关闭 and later gives flagcenter 0 for the central lock control;
        // tailgateOpen true reads 后备箱 开启.
        assertEquals("车锁 关闭", text(view, R.id.control_door_status));
        assertEquals("后备箱 开启", text(view, R.id.control_trunk_status));
        assertEquals(Color.parseColor("#179bee"), ((TextView) view.findViewById(R.id.tvStartEngine)).getCurrentTextColor());
        // The icon is polled for rather than read once; Wi-Fi on means icon_wifi_open here and
        // flagcenter true when tapped.
        assertTrue(waitUntil(() -> shadowOf(view.findViewById(R.id.img_wifi_control).getBackground())
                .getCreatedFromResId() == R.mipmap.icon_wifi_open));

        Intent lock = tap(R.id.rl_carcontrol_centerlock);
        assertEquals(ControlCarActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("centerLock", lock.getStringExtra("controltype"));
        assertEquals("0", lock.getStringExtra("flagcenter"));
        Intent wifi = tap(R.id.img_wifi_control);
        assertEquals("wifistatus", wifi.getStringExtra("controltype"));
        assertEquals("true", wifi.getStringExtra("flagcenter"));
        assertEquals("backbagopen", tap(R.id.rl_carcontrol_backbag).getStringExtra("controltype"));
        assertEquals("engineclose", tap(R.id.tvStopEngine).getStringExtra("controltype"));
        // The default false makes a missing isRefresh extra fail this check.
        assertTrue(tap(R.id.control_refresh_view).getBooleanExtra("isRefresh", false));
    }

    @Test
    public void forbiddenDrivingAndWifiOffFollowTheServer() throws Exception {
        openControl();
        // With the Wi-Fi row left off, the icon is icon_wifi_close and the tap below passes
        // flagcenter false.
        assertTrue(waitUntil(() -> shadowOf(view.findViewById(R.id.img_wifi_control).getBackground())
                .getCreatedFromResId() == R.mipmap.icon_wifi_close));
        // Changed while the page shows; three seconds of looper time let the next status fetch
        // draw it, turning the stop-engine label to the highlight colour.
        status().put("startUpStatus", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitUntil(() -> Color.parseColor("#179bee")
                == ((TextView) view.findViewById(R.id.tvStopEngine)).getCurrentTextColor()));
        assertEquals("false", tap(R.id.img_wifi_control).getStringExtra("flagcenter"));
    }

    @Test
    public void fencesRechargeAndHelp() throws Exception {
        openControl();
        assertEquals(OwnSettingRailActivity.class.getName(), tap(R.id.rl_fence).getComponent().getClassName());
        assertEquals(CarReChargeActivity.class.getName(), tap(R.id.rl_car_recharge).getComponent().getClassName());
        view.findViewById(R.id.img_dy_help).performClick();
        // The help dialog's message must mention 远程禁止行驶.
        assertTrue(latestDialogMessage().contains("远程禁止行驶"));
    }
}
