package ixlavik.dayun.app.androidn.fragment;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.VIN;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.loginAndOpenHome;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.page;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.settle;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.row;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.status;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.text;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CommonWebActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarActivity;
import ixlavik.dayun.app.androidn.activity.ControlPhotoActivity;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.OwnFlowBuyActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** 首页 (HomeOneFragment, page 0 of the main screen): vehicle status, flow, last trip, user info, shortcuts, SIM. */
@RunWith(RobolectricTestRunner.class)
public class HomeOneFragmentTest {
    /**
     * Set by open() from the login flow; view is the root view of the HomeOneFragment found among
     * the activity's fragments, nested ones included.
     */
    private HomeManagerActivity home;
    private View view;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's edits start from whatever resetAll sets up rather
        // than from the previous test's changes.
        resetAll();
    }

    @After
    public void tearDown() throws Exception {
        // Idles the main looper for about half a second so requests still under way answer inside
        // this test instead of reaching the next test's app.
        settle();
    }

    private void open() throws Exception {
        home = loginAndOpenHome().get();
        view = page(home, HomeOneFragment.class).getView();
        // The charge circle showing "80%" marks that the first status answer has been drawn;
        // settle then lets the other start-up requests finish.
        assertTrue(waitUntil(() -> "80%".equals(text(view, R.id.home_circle_value3))));
        settle();
    }

    private void refresh() throws Exception {
        // Clearing earlier toasts makes waitForToast match only the toast caused by this click.
        ShadowToast.reset();
        view.findViewById(R.id.img_refresh).performClick();
        assertTrue(waitForToast("刷新成功！"));
    }

    @Test
    public void dashboardShowsStatusFlowLastTripAndUserInfo() throws Exception {
        // Set before open() so the first load sees it;
        // unicomSimShowsTheFlowQueryThatOpensTheOperatorMall leaves it unset and gets the
        // flow-query label instead of "剩余流量(MB)".
        row("sims", VIN).put("simManufacturer", "移动");
        JSONObject doors = status().getJSONObject("doors");
        doors.put("carLock", false);
        open();
        assertEquals("320", text(view, R.id.home_circle_value1));
        assertEquals("熄火", text(view, R.id.txt_car_status_engine));
        assertEquals("车锁 已关闭", text(view, R.id.home_car_door_view));
        assertEquals("后备箱 已关闭", text(view, R.id.home_car_trunk_view));
        assertEquals("车窗 已关闭", text(view, R.id.home_car_win_view));
        assertEquals("空调 已关闭", text(view, R.id.home_car_sky_view));
        // Flow and trip values arrive after the status, so they are polled rather than read at
        // once.
        assertTrue(waitUntil(() -> "1024".equals(text(view, R.id.home_circle_value2))));
        assertTrue(waitUntil(() -> "26.5km".equals(text(view, R.id.home_car_km))));
        assertEquals("44分钟", text(view, R.id.home_car_time));
        assertTrue(waitUntil(() -> "剩余流量(MB)".equals(text(view, R.id.tv_flowTxt))));
        assertEquals("89860000000000000001", PrefHelper.getSimId(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.txt_control_phote).getVisibility());
    }

    @Test
    public void refreshShowsWhatTheCarNowReports() throws Exception {
        open();
        // status() returns the stored object itself, so these edits change what the next status
        // request returns.
        JSONObject s = status();
        s.getJSONObject("doors").put("carLock", true);
        s.getJSONObject("doors").put("tailgateOpen", true);
        s.getJSONObject("windows").put("windowStatus", true);
        s.getJSONObject("heater").put("status", "1");
        s.put("statusStr", "行驶中");
        s.put("stateOfCharge", "55.6");
        refresh();
        assertEquals("车锁 已打开", text(view, R.id.home_car_door_view));
        assertEquals("后备箱 已打开", text(view, R.id.home_car_trunk_view));
        assertEquals("车窗 已打开", text(view, R.id.home_car_win_view));
        assertEquals("空调 已打开", text(view, R.id.home_car_sky_view));
        assertEquals("行驶中", text(view, R.id.txt_car_status_engine));
        // A stored "55.6" shows as "55%", so the fraction is cut off rather than rounded up.
        assertEquals("55%", text(view, R.id.home_circle_value3));
    }

    @Test
    public void chargingStatesSwapTheRangeForTheChargeHint() throws Exception {
        open();
        // With electricizeStatus "2" the range value is hidden and the charge hint "充电中" takes its
        // place.
        status().put("electricizeStatus", "2");
        refresh();
        assertEquals(View.GONE, view.findViewById(R.id.home_circle_value1).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvChargeHint).getVisibility());
        assertEquals("充电中", text(view, R.id.tvChargeHint));

        status().put("electricizeStatus", "0");
        // With electricizeStatus "0" and lastStateOfCharge true, the hint reads "充电结束" instead.
        status().put("lastStateOfCharge", true);
        refresh();
        assertEquals("充电结束", text(view, R.id.tvChargeHint));

        // Adding keyPosition "2" to the previous state brings the range back and hides the hint.
        status().put("keyPosition", "2");
        refresh();
        assertEquals(View.VISIBLE, view.findViewById(R.id.home_circle_value1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tvChargeHint).getVisibility());
    }

    @Test
    public void failedRefreshKeepsTheShownStatus() throws Exception {
        open();
        status().put("stateOfCharge", "10");
        // Only the next status request fails with 500, so the stored "10" is never drawn and the
        // earlier "80%" must remain.
        StandInServer.failNext("vehicles/10001/" + VIN + "/status", 500);
        ShadowToast.reset();
        view.findViewById(R.id.img_refresh).performClick();
        // No success toast is expected, so the test waits for the progress dialog to close as its
        // sign that the request has ended.
        assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNotEquals("刷新成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("80%", text(view, R.id.home_circle_value3));
    }

    @Test
    public void shortcutsOpenTheirScreensAndPages() throws Exception {
        row("sims", VIN).put("simManufacturer", "移动");
        open();
        assertTrue(waitUntil(() -> "1024".equals(text(view, R.id.home_circle_value2))));
        view.findViewById(R.id.txt_buy_flow).performClick();
        Intent buy = waitForNextStarted(home);
        assertEquals(OwnFlowBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1024", buy.getStringExtra("flowhave"));

        view.findViewById(R.id.home_car_blow).performClick();
        Intent honk = waitForNextStarted(home);
        assertEquals(ControlCarActivity.class.getName(), honk.getComponent().getClassName());
        assertEquals("controlmd", honk.getStringExtra("controltype"));

        view.findViewById(R.id.txt_control_phote).performClick();
        assertEquals(ControlPhotoActivity.class.getName(), waitForNextStarted(home).getComponent().getClassName());

        ViewPager pager = home.findViewById(R.id.home_manager_pager);
        view.findViewById(R.id.line_to_control).performClick();
        // line_to_control switches the outer pager to page 3 and records the same index in the
        // application's currentTabIndex.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, SirunAppAplication.getInstance().currentTabIndex);

        // The home tab is clicked before the next shortcut, so that shortcut is tried again from
        // the home page.
        home.findViewById(R.id.home_tab_index).performClick();
        view.findViewById(R.id.line_car_address).performClick();
        assertEquals(2, pager.getCurrentItem());
        // HomeDriverFragment is the page at index 2; its own nested pager decides which car view
        // is shown.
        ViewPager carPages = page(home, HomeDriverFragment.class).getView().findViewById(R.id.driver_manager_pager);
        assertEquals("the car's position opens the car map", 1, carPages.getCurrentItem());
        assertFalse(SirunAppAplication.getInstance().ismIsPosition());
    }

    @Test
    public void unicomSimShowsTheFlowQueryThatOpensTheOperatorMall() throws Exception {
        open();
        assertTrue(waitUntil(() -> "流量查询".equals(text(view, R.id.tv_flowTxt))));
        assertEquals(View.GONE, view.findViewById(R.id.home_circle_value2).getVisibility());
        view.findViewById(R.id.fl_flow).performClick();
        Intent mall = waitForNextStarted(home);
        assertEquals(CommonWebActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("TAG_UNICOM_ONLINE_MALL", mall.getStringExtra("type"));
        assertEquals(VIN, mall.getStringExtra("common_params"));
    }

    @Test
    public void gestureConfirmedHonkToastsWhatTheServerAnswers() throws Exception {
        // Gives user 10001 the gesture password "0125" on the server before login, so the
        // gesture-confirmed path has a password to check against.
        StandInServer.db().getJSONArray("users").stream().map(u -> (JSONObject) u)
                .filter(u -> "10001".equals(u.getString("userId"))).findFirst().get().put("squaredPwd", "0125");
        ActivityController<HomeManagerActivity> controller = loginAndOpenHome();
        // Setting the gesture flag and cycling pause/resume makes the screen send the confirmed
        // honk; the server's answer comes back as a toast.
        SirunAppAplication.getInstance().setmIsGesture(true);
        controller.pause().resume();
        assertTrue(waitForToast("下发成功"));

        // Moving the car to user 10002 makes the same command fail on the server, so the toast
        // changes to "下发失败".
        vehicle().put("userId", "10002");
        SirunAppAplication.getInstance().setmIsGesture(true);
        controller.pause().resume();
        assertTrue(waitForToast("下发失败"));
    }
}
