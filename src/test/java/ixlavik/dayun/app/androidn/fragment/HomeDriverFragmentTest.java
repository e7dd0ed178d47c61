/*
 * Checks the driver tab's pages. setUp empties the server's trips so each test sees only the trips
 * it adds with addTrip; openDriver logs in, taps the tab and keeps the root views of
 * HomeDriverFragment and HomeDriverTrackFragment. Tests then click buttons and read texts,
 * visibility, ViewPager position and started Intents, using waitUntil for replies and settle where
 * an earlier request's answer must not land after a later change. The car map's marker texts are
 * read from HomeDriverCarFragment.getInfoWindow, and the last test drives HomeDriverSearchActivity
 * on its own.
 */
package ixlavik.dayun.app.androidn.fragment;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.VIN;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.loginAndOpenHome;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.page;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.settle;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarTraceHistoreActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarActivity;
import ixlavik.dayun.app.androidn.activity.HomeDriverSearchActivity;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.UbiDriverDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.StandInServer;

/** 寻车 (HomeDriverFragment, page 2): the day's trips (HomeDriverTrackFragment), the car map page, its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeDriverFragmentTest {
    private HomeManagerActivity home;
    private View driver;
    private View trips;

    @Before
    public void setUp() throws Exception {
        resetAll();
        // Without clearing, the server's default trips would add to the totals and row counts
        // asserted below.
        StandInServer.db().getJSONArray("trips").clear();
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    /**
     * Odometer readings are in metres, and the given day is prefixed to the start and end times.
     */
    private static void addTrip(String id, LocalDate day, String start, String end, long fromMetres, long toMetres, int score) {
        // The true flag asks fastjson for an ordered map, keeping keys in insertion order.
        JSONObject trip = new JSONObject(true);
        trip.put("vin", VIN);
        trip.put("tripId", id);
        trip.put("startTime", day + " " + start);
        trip.put("endTime", day + " " + end);
        trip.put("startAdress", "人民广场");
        trip.put("stopAdress", "世纪大道");
        trip.put("startOdometer", String.valueOf(fromMetres));
        trip.put("endOdometer", String.valueOf(toMetres));
        trip.put("score", score);
        // An empty position list gives a trip with no route points.
        trip.put("positionList", new com.alibaba.fastjson.JSONArray());
        StandInServer.db().getJSONArray("trips").add(trip);
    }

    private void openDriver() throws Exception {
        home = loginAndOpenHome().get();
        home.findViewById(R.id.home_tab_driver).performClick();
        driver = page(home, HomeDriverFragment.class).getView();
        trips = page(home, HomeDriverTrackFragment.class).getView();
    }

    private ListView list() {
        return trips.findViewById(R.id.driver_track_listview);
    }

    @Test
    public void todaysTripsShowTheirTotalsAndOpenTheirDetail() throws Exception {
        // Worked numbers: 12,357,000 − 12,345,000 = 12,000 m shows as 12.0 km, 00:01 to 00:31 is
        // 30 minutes, shown as 0.5 hours, and 90 is the only trip's score. Starting a minute after
        // midnight keeps the whole trip on today's date.
        addTrip("TODAY1", LocalDate.now(), "00:01:00", "00:31:00", 12345000, 12357000, 90);
        openDriver();
        // The score appearing means the trip list has answered, so the other totals can be read at
        // once.
        assertTrue(waitUntil(() -> "90".equals(text(trips, R.id.txt_countScore))));
        assertEquals("12.0", text(trips, R.id.txt_today_km));
        assertEquals("0.5", text(trips, R.id.txt_today_time));
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(LocalDate.now().toString(), text(trips, R.id.txt_time_trace));

        // The row is built through the adapter because performItemClick needs a view for position
        // 0.
        View row = list().getAdapter().getView(0, null, list());
        list().performItemClick(row, 0, 0);
        Intent detail = waitForNextStarted(home);
        assertEquals(UbiDriverDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the trip's tripId under the journeyId extra.
        assertEquals("TODAY1", detail.getStringExtra("journeyId"));
    }

    @Test
    public void leftArrowShowsTheDayBefore() throws Exception {
        // Only yesterday's trip exists, so today's page must show its empty view and hide the
        // list.
        addTrip("YESTERDAY1", LocalDate.now().minusDays(1), "09:00:00", "10:00:00", 100000, 130000, 80);
        openDriver();
        assertTrue(waitUntil(() -> trips.findViewById(R.id.driver_track_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list().getVisibility());
        settle(); // every request of today's page has answered, so none lands after the day before's

        // The left arrow moves one day back: the date label changes at once, while the totals
        // follow once the request answers, 130,000 − 100,000 = 30,000 m showing 30.0.
        trips.findViewById(R.id.img_trace_left).performClick();
        assertEquals(LocalDate.now().minusDays(1).toString(), text(trips, R.id.txt_time_trace));
        assertTrue(waitUntil(() -> "80".equals(text(trips, R.id.txt_countScore))));
        assertEquals("30.0", text(trips, R.id.txt_today_km));
        assertEquals(View.VISIBLE, list().getVisibility());
        // The right arrow appears once the page is on a past day.
        assertEquals(View.VISIBLE, trips.findViewById(R.id.img_trace_right).getVisibility());
    }

    @Test
    public void buttonsSwitchPagesAndOpenTheirScreens() throws Exception {
        openDriver();
        ViewPager pages = driver.findViewById(R.id.driver_manager_pager);
        driver.findViewById(R.id.driver_refresh).performClick();
        // The refresh button starts ControlCarActivity with isRefresh true.
        Intent refresh = waitForNextStarted(home);
        assertEquals(ControlCarActivity.class.getName(), refresh.getComponent().getClassName());
        assertTrue(refresh.getBooleanExtra("isRefresh", false));
        driver.findViewById(R.id.driver_carlary).performClick();
        assertEquals(CarTraceHistoreActivity.class.getName(), waitForNextStarted(home).getComponent().getClassName());

        // The track button moves the pager to page 1, the car map, hiding the history link and
        // showing place search; the car button later moves back to page 0 and hides search.
        driver.findViewById(R.id.driver_track).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.GONE, driver.findViewById(R.id.driver_carlary).getVisibility());
        // place search is offered on the car map
        assertEquals(View.VISIBLE, driver.findViewById(R.id.driver_search).getVisibility());
        driver.findViewById(R.id.driver_search).performClick();
        assertEquals(HomeDriverSearchActivity.class.getName(), waitForNextStarted(home).getComponent().getClassName());

        driver.findViewById(R.id.driver_car).performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals(View.GONE, driver.findViewById(R.id.driver_search).getVisibility());
    }

    @Test
    public void carMapShowsTheCarAndCallsIt() throws Exception {
        openDriver();
        driver.findViewById(R.id.driver_track).performClick();
        HomeDriverCarFragment map = page(home, HomeDriverCarFragment.class);
        // Marker texts come from the info window view; the starting speed reads 0.0km/h and the
        // stopped car reads (熄火).
        assertTrue(waitUntil(() -> "0.0km/h".equals(text(map.getInfoWindow(null), R.id.driver_car_marker_speed))));
        View info = map.getInfoWindow(null);
        assertEquals("S1", text(info, R.id.driver_car_marker_name));
        assertEquals("(熄火)", text(info, R.id.driver_car_marker_status));

        // Settles first so an earlier position reply cannot land after the speed change and
        // overwrite it.
        settle();
        HomeTestSupport.vehicle().getJSONObject("position").put("speed", 40);
        // On the map page, refresh fetches the position again and the marker shows 40.0km/h.
        driver.findViewById(R.id.driver_refresh).performClick();
        assertTrue(waitUntil(() -> "40.0km/h".equals(text(map.getInfoWindow(null), R.id.driver_car_marker_speed))));

        // Calling the car asks first; only confirming the dialog starts an ACTION_DIAL Intent with
        // the car's number as a tel: URI.
        info.findViewById(R.id.call_car).performClick();
        assertEquals("是否呼叫爱车", latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        Intent call = waitForNextStarted(home);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:89860000000000000001", call.getDataString());
    }

    @Test
    public void theCarMapAsksForPositionsOnlyWhileItShows() throws Exception {
        openDriver();
        driver.findViewById(R.id.driver_track).performClick();
        HomeDriverCarFragment map = page(home, HomeDriverCarFragment.class);
        assertTrue(waitUntil(() -> "0.0km/h".equals(text(map.getInfoWindow(null), R.id.driver_car_marker_speed))));
        // After leaving the map and 25 s of looper time, the marker still shows 0.0km/h, so no new
        // position reached the hidden map.
        driver.findViewById(R.id.driver_car).performClick();
        settle();
        HomeTestSupport.vehicle().getJSONObject("position").put("speed", 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        settle();
        assertEquals("0.0km/h", text(map.getInfoWindow(null), R.id.driver_car_marker_speed));

        // Showing the map again fetches the position and picks up the new speed.
        driver.findViewById(R.id.driver_track).performClick();
        assertTrue(waitUntil(() -> "40.0km/h".equals(text(map.getInfoWindow(null), R.id.driver_car_marker_speed))));
    }

    @Test
    public void refreshOnTheTripsPageMovesTheCarAfterTheNextStatus() throws Exception {
        openDriver();
        HomeDriverCarFragment map = page(home, HomeDriverCarFragment.class);
        assertTrue(waitUntil(() -> "0.0km/h".equals(text(map.getInfoWindow(null), R.id.driver_car_marker_speed))));
        settle();
        // Changed while the trips page shows, where refresh starts ControlCarActivity.
        HomeTestSupport.vehicle().getJSONObject("position").put("speed", 25);
        driver.findViewById(R.id.driver_refresh).performClick();
        assertEquals(ControlCarActivity.class.getName(), waitForNextStarted(home).getComponent().getClassName());
        // The car moves only after three seconds of looper time let the next status arrive,
        // showing 25.0km/h.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitUntil(() -> "25.0km/h".equals(text(map.getInfoWindow(null), R.id.driver_car_marker_speed))));
    }

    @Test
    public void placeSearchAsksForAKeywordAndAPlace() throws Exception {
        HomeDriverSearchActivity search = Robolectric.buildActivity(HomeDriverSearchActivity.class).setup().get();
        // Searching with no keyword gives 请输入搜索内容, sending with no place chosen gives 请选择地点, and
        // back finishes the screen.
        search.findViewById(R.id.driver_search_button).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.driver_search_send).performClick();
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.actionbar_back).performClick();
        assertTrue(search.isFinishing());
    }
}
