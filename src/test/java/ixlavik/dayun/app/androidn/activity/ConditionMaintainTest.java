/*
 * Robolectric tests of the maintenance screens: CarMaintainActivity with its reminder figures and
 * station list, CarMaintainHistoryActivity, HomeRankTemp2Activity for a single station, and
 * CarMaintain4SActivity for nearby shops. Each test resets state and logs in, then edits the car
 * record or server arrays, or queues a failing reply, before opening a screen, because screens
 * fetch on start. Clicks inside list rows need real row views, so tests either lay out the
 * ListView at a fixed width or ask the adapter for a view. Outcomes are read from texts, toasts,
 * started intents and the server's database after a change.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.ConditionTestSupport.car;
import static ixlavik.dayun.app.androidn.ConditionTestSupport.login;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Maintenance reminder, service stations, a station's page with "send to car", nearby 4S shops. */
@RunWith(RobolectricTestRunner.class)
public class ConditionMaintainTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
        login();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins the six odometer digit views in order; the result reaches length 6 only once every
     * digit has been filled in.
     */
    private static String digits(Activity a) {
        int[] ids = {R.id.car_maintain_num1, R.id.car_maintain_num2, R.id.car_maintain_num3, R.id.car_maintain_num4,
                R.id.car_maintain_num5, R.id.car_maintain_num6};
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(text(a.getWindow().getDecorView(), id));
        }
        return b.toString();
    }

    @Test
    public void reminderShowsDistanceDaysOdometerAndTheStationsNearestFirst() throws Exception {
        // Sets the date thirty days back in milliseconds, so the asserted 150 days left fits a
        // 180-day interval (30 + 150).
        car().put("createDate", String.valueOf(System.currentTimeMillis() - 30L * 86_400_000L));
        // The odometer 12345678.9 shows as 12345.7, that is divided by 1000 and rounded to one
        // decimal, as the asserts below confirm.
        car().getJSONObject("status").put("odometer", "12345678.9");
        CarMaintainActivity maintain = open(intent(CarMaintainActivity.class), CarMaintainActivity.class);
        View root = maintain.getWindow().getDecorView();

        assertTrue(waitUntil(() -> text(root, R.id.txt_next_day).length() > 0));
        assertEquals("距离下次保养还剩余：150天", text(root, R.id.txt_next_day));
        assertEquals("12345.7", text(root, R.id.txt_distance));
        // The bar's 2345 and the 2655 left in car_maintain_km add up to 5000, and 2345 is 12345
        // minus two full 5000s.
        assertEquals(2345, ((SeekBar) maintain.findViewById(R.id.sb_play)).getProgress());
        assertTrue(waitUntil(() -> digits(maintain).length() == 6));
        // The whole 12345, padded with a leading zero to six digits.
        assertEquals("012345", digits(maintain));
        assertEquals("2655", text(root, R.id.car_maintain_km));

        ListView shops = maintain.findViewById(R.id.car_maintain_listview);
        assertTrue(waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 3));
        // A ListView creates row views only during layout, so it is measured at 1080 pixels wide
        // with unbounded height and laid out before getChildAt.
        shops.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        shops.layout(0, 0, 1080, shops.getMeasuredHeight());
        View first = shops.getChildAt(0);
        assertEquals("上海黄浦示例4S店", text(first, R.id.maintain_4s_item_name));
        assertEquals("距离0.6km", text(first, R.id.maintain_4s_item_dis));

        // The detail intent carries the station's coordinates as strings with four decimals, plus
        // its name and day phone.
        first.findViewById(R.id.maintain_4s_item_detail).performClick();
        Intent detail = waitForNextStarted(maintain);
        assertEquals(HomeRankTemp2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("31.2300", detail.getStringExtra("lat"));
        assertEquals("121.4800", detail.getStringExtra("lon"));
        assertEquals("上海黄浦示例4S店", detail.getStringExtra("mdname"));
        assertEquals("02100000012", detail.getStringExtra("dayPhone"));
    }

    @Test
    public void stationNavigationUsesTheDefaultMapApp() throws Exception {
        CarMaintainActivity maintain = open(intent(CarMaintainActivity.class), CarMaintainActivity.class);
        ListView shops = maintain.findViewById(R.id.car_maintain_listview);
        assertTrue(waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 3));
        // Asks the adapter for a row view directly instead of laying out the list; the row's
        // buttons still have their click listeners.
        View first = shops.getAdapter().getView(0, null, shops);
        first.findViewById(R.id.maintain_4s_item_correct).performClick();
        // With no map package installed, the click only shows a toast asking the user to install
        // one.
        assertTrue(waitForToast("请安装第三方地图软件"));

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing a map package and choosing it as the default through PrefHelper lets the same
        // row view start navigation on the next click.
        shadowOf(maintain.getPackageManager()).installPackage(amap);
        PrefHelper.setDefultMap(maintain, "高德地图");
        Location here = new Location("gps");
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // Feeding a location directly supplies the route's start point; the destination comes from
        // the station, whose 31.2300 appears in the URI as 31.23.
        maintain.onMyLocationChange(here);
        first.findViewById(R.id.maintain_4s_item_correct).performClick();

        Intent nav = waitForNextStarted(maintain);
        String uri = nav.getData().toString();
        assertTrue(uri, uri.startsWith("androidamap://route?"));
        assertTrue(uri, uri.contains("slat=31.2304&slon=121.4737") && uri.contains("dlat=31.23&dlon=121.48"));
    }

    @Test
    public void reminderFailureLeavesTheFiguresEmpty() throws Exception {
        // Only the next maintain request fails; the station list still loads, which is why the
        // test waits on the adapter before checking the empty day text.
        StandInServer.failNext("vehicles/10001/LDY0S171000000001/maintain", 500);
        CarMaintainActivity maintain = open(intent(CarMaintainActivity.class), CarMaintainActivity.class);
        ListView shops = maintain.findViewById(R.id.car_maintain_listview);
        assertTrue(waitUntil(() -> shops.getAdapter() != null));
        assertEquals("", text(maintain.getWindow().getDecorView(), R.id.txt_next_day));
    }

    @Test
    public void historyIconOpensTheMaintenanceHistory() throws Exception {
        CarMaintainActivity maintain = open(intent(CarMaintainActivity.class), CarMaintainActivity.class);
        maintain.findViewById(R.id.car_maintain_history).performClick();
        Intent next = waitForNextStarted(maintain);
        assertEquals(CarMaintainHistoryActivity.class.getName(), next.getComponent().getClassName());
        CarMaintainHistoryActivity history = open(next, CarMaintainHistoryActivity.class);
        // The history screen lists six entries as soon as setup returns.
        assertEquals(6, ((ListView) history.findViewById(R.id.car_maintain_history_listview)).getAdapter().getCount());
    }

    @Test
    public void stationPageSendsTheStationToTheCar() throws Exception {
        Intent intent = intent(HomeRankTemp2Activity.class);
        intent.putExtra("lat", "31.2300");
        intent.putExtra("lon", "121.4800");
        intent.putExtra("mdname", "上海黄浦示例4S店");
        intent.putExtra("mdaddress", "上海市黄浦区示例路2号");
        intent.putExtra("mdphone", "02100000002");
        intent.putExtra("shopid", "2");
        intent.putExtra("dayPhone", "02100000012");
        intent.putExtra("nightPhone", "02100000022");
        // The extras include the keys the list row's detail intent carries (lat, lon, mdname,
        // dayPhone), plus the address, shop id and the night and station-master phones.
        HomeRankTemp2Activity station = open(intent, HomeRankTemp2Activity.class);
        View root = station.getWindow().getDecorView();
        assertEquals("站长电话：02100000002", text(root, R.id.txt_fourshop_phone));
        assertEquals("调度夜班电话：02100000022", text(root, R.id.tv_nightPhone));

        station.findViewById(R.id.car_maintain_sendtocar).performClick();

        assertTrue(waitForToast("发送成功"));
        // Sending to the car stores the station in the car record's sentPoi, with the latitude
        // kept as the string passed in the extra.
        JSONObject sent = car().getJSONObject("sentPoi");
        assertEquals("上海黄浦示例4S店", sent.getString("name"));
        assertEquals("31.2300", sent.getString("latitude"));
    }

    @Test
    public void orderOpensTheNearby4SShopsWhereAStarCollects() throws Exception {
        CarMaintainActivity maintain = open(intent(CarMaintainActivity.class), CarMaintainActivity.class);
        maintain.findViewById(R.id.car_maintain_correct_order).performClick();
        // Without a known location, the order button only shows a toast asking to enable location.
        assertTrue(waitForToast("请开启定位权限"));

        SirunAppAplication.getInstance().setmLatitude("31.2304");
        SirunAppAplication.getInstance().setmLongitude("121.4737");
        // The vehicle status has to be loaded before the second click starts the next screen.
        assertTrue(waitUntil(() -> SirunAppAplication.getInstance().getmVehicleStatusDomain() != null));
        maintain.findViewById(R.id.car_maintain_correct_order).performClick();
        Intent next = waitForNextStarted(maintain);
        assertEquals(CarMaintain4SActivity.class.getName(), next.getComponent().getClassName());

        CarMaintain4SActivity nearby = open(next, CarMaintain4SActivity.class);
        ListView list = nearby.findViewById(R.id.car_maintain_listview);
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getCount());
        // A height of AT_MOST 4000 leaves room to lay out both rows, so getChildAt(1) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View second = list.getChildAt(1);
        assertEquals("上海浦东示例4S店", text(second, R.id.maintain_4s_item_name));
        second.findViewById(R.id.maintain_4s_item_mobile).performClick();
        assertEquals("tel:02100000001", waitForNextStarted(nearby).getDataString());
        second.findViewById(R.id.maintain_4s_item_correct).performClick();
        // The second row's shop starts out collected, so its star removes it and leaves
        // shopCollections empty; the star on the first row then adds shop 4s002.
        assertTrue(waitForToast("取消收藏成功"));
        assertTrue(StandInServer.db().getJSONArray("shopCollections").isEmpty());
        list.getChildAt(0).findViewById(R.id.maintain_4s_item_correct).performClick();
        assertTrue(waitForToast("收藏成功"));
        assertEquals("4s002", StandInServer.db().getJSONArray("shopCollections").getJSONObject(0).getString("md_id"));
    }

    @Test
    public void nearby4SShowsTheEmptyNoticeWithoutShops() throws Exception {
        // An empty shops array on the server makes the screen hide the list and show the empty
        // notice.
        StandInServer.db().getJSONArray("shops").clear();
        CarMaintain4SActivity nearby = open(intent(CarMaintain4SActivity.class), CarMaintain4SActivity.class);
        View list = nearby.findViewById(R.id.car_maintain_listview);
        assertTrue(waitUntil(() -> list.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.car_maintain_empty).getVisibility());
    }
}
