/*
 * Robolectric tests of the electronic fence screens: the list in OwnSettingRailActivity, the
 * viewer OwnSettingRailSeeActivity, the add/edit form OwnSettingRailAddActivity with its day
 * picker OwnSettingRailCycleActivity, and the map OwnSettingRailMapActivity. setUp writes a
 * logged-in state directly into PrefHelper and the application instead of going through the login
 * screen. The helpers move between screens by building each next activity from the intent the
 * previous one started. Results are checked in the fences array of StandInServer.db(). The seed
 * holds fences 1 and 2, with 1 off and 2 on; a new fence is read back as id 3.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** Electronic fences: list, switch, delete, view, add and edit on the map, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFenceTest {

    /**
     * Every test starts from the reset data with user and car already stored, so fence requests
     * carry that user's ids.
     */
    @Before
    public void setUp() throws Exception {
        resetAll();
        loggedIn();
    }

    /** The state a login leaves: user 10001 with its car (as LoginActivity stores them). */
    static void loggedIn() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        JSONObject user = StandInServer.db().getJSONArray("users").getJSONObject(0);
        JSONObject vehicle = StandInServer.db().getJSONArray("vehicles").getJSONObject(0);
        PrefHelper.setUserId(app, user.getString("userId"));
        PrefHelper.setVehicleVin(app, vehicle.getString("vin"));
        PrefHelper.setSimId(app, vehicle.getString("simId"));
        PrefHelper.setUserInfo(app, user.toJSONString());
        PrefHelper.setUserVehicleInfo(app, vehicle.toJSONString());
        SirunAppAplication.getInstance().setmUserInfo(user.toJavaObject(UserInfo.class));
        SirunAppAplication.getInstance().setmVehicleInfo(vehicle.toJavaObject(UserVehicleInfo.class));
    }

    private static JSONArray fences() {
        return StandInServer.db().getJSONArray("fences");
    }

    /**
     * Linear search by id; null when the fence is gone, which the delete test asserts.
     */
    private static JSONObject fence(int id) {
        for (Object o : fences()) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fence list as the settings hub opens it (no extras), once its rows show. */
    private static OwnSettingRailActivity openList() throws Exception {
        OwnSettingActivity hub = open(OwnSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OwnSettingActivity.class));
        hub.findViewById(R.id.own_setting_rail_layout).performClick();
        OwnSettingRailActivity list = open(OwnSettingRailActivity.class, shadowOf(hub).getNextStartedActivity());
        ListView rows = list.findViewById(R.id.own_rail_listview);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == fences().size());
        return list;
    }

    /**
     * A ListView creates children only in a layout pass, so it is measured and laid out at
     * 1080×1920 first. Because the first visible position is 0, getChildAt(position) is the row
     * for that adapter position.
     */
    private static View row(OwnSettingRailActivity list, int position) {
        ListView rows = list.findViewById(R.id.own_rail_listview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildAt(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheCarsFencesAndEmptyViewWithoutAny() throws Exception {
        OwnSettingRailActivity list = openList();
        View first = row(list, 0);
        assertEquals("公司附近", ((TextView) first.findViewById(R.id.rail_item_name)).getText().toString());
        assertEquals("启用时间：工作日      08:00-18:00",
                ((TextView) first.findViewById(R.id.rail_item_start_time)).getText().toString());
        assertEquals("多边形模式", ((TextView) row(list, 1).findViewById(R.id.rail_item_scope)).getText().toString());

        fences().clear();
        OwnSettingRailActivity empty = open(OwnSettingRailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OwnSettingRailActivity.class));
        assertTrue(waitUntil(() -> empty.findViewById(R.id.own_rail_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.findViewById(R.id.own_rail_listview).getVisibility());
    }

    @Test
    public void switchTurnsAFenceOnAndOff() throws Exception {
        OwnSettingRailActivity list = openList();
        // Fence 1 starts off, so its switch turns it on and the server shows fenceStatus 1.
        row(list, 0).findViewById(R.id.rail_item_status).performClick();
        assertTrue(waitForToast("开启成功"));
        assertEquals(1, fence(1).getIntValue("fenceStatus"));

        // line_large on row 1 toggles fence 2, which starts on, so it turns off and fenceStatus
        // becomes 0.
        row(list, 1).findViewById(R.id.line_large).performClick();
        assertTrue(waitForToast("关闭成功"));
        assertEquals(0, fence(2).getIntValue("fenceStatus"));
    }

    @Test
    public void deleteAfterConfirmingRemovesAnOffFence() throws Exception {
        OwnSettingRailActivity list = openList();
        // Fence 1 is off, so the delete asks for confirmation; after 确定 the server drops it and
        // the list shrinks to one row.
        row(list, 0).findViewById(R.id.rail_item_delete).performClick();
        assertEquals("确定要删除吗？", latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(waitForToast("删除成功"));
        assertNull(fence(1));
        ListView rows = list.findViewById(R.id.own_rail_listview);
        assertTrue(waitUntil(() -> rows.getAdapter().getCount() == 1));
    }

    @Test
    public void deleteIsRefusedWhileTheFenceIsOn() throws Exception {
        OwnSettingRailActivity list = openList();
        ListView rows = list.findViewById(R.id.own_rail_listview);
        // Lays out the list so getChildAt(1) exists. The item click that follows starts the
        // viewer, and that start is drained so it does not linger.
        row(list, 1);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        shadowOf(list).getNextStartedActivity();
        // The long-click listener is called directly and must report the event as handled. Fence 2
        // is on, so only a refusal dialog appears and both fences remain after 确定.
        assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0));
        assertEquals("该围栏处于开启状态，请关闭后再进行删除", latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals(2, fences().size());
    }

    @Test
    public void tappingAFenceShowsItOnTheMap() throws Exception {
        OwnSettingRailActivity list = openList();
        ListView rows = list.findViewById(R.id.own_rail_listview);
        // Tapping row 0 opens the viewer in circle mode with fence 1's 2.5 km radius and the
        // search bar hidden.
        rows.performItemClick(row(list, 0), 0, 0);
        Intent see = shadowOf(list).getNextStartedActivity();
        assertEquals(OwnSettingRailSeeActivity.class.getName(), see.getComponent().getClassName());
        OwnSettingRailSeeActivity circle = open(OwnSettingRailSeeActivity.class, see);
        assertEquals("围栏设置-半径模式", text(circle, R.id.rail_map_title));
        assertEquals("半径：2.5km", text(circle, R.id.rail_map_radius_view));
        assertEquals(View.GONE, circle.findViewById(R.id.rl_search).getVisibility());

        // Row 1's map button opens the same viewer for the polygon fence, where the radius line is
        // hidden.
        row(list, 1).findViewById(R.id.rail_item_rail).performClick();
        OwnSettingRailSeeActivity polygon = open(OwnSettingRailSeeActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("围栏设置-多边形模式", text(polygon, R.id.rail_map_title));
        assertEquals(View.GONE, polygon.findViewById(R.id.rail_map_radius_view).getVisibility());
    }

    /** The add screen as the list's "+" opens it. */
    private static ActivityController<OwnSettingRailAddActivity> openAdd() throws Exception {
        OwnSettingRailActivity list = openList();
        list.findViewById(R.id.own_rail_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(1, add.getIntExtra("type", 0));
        return Robolectric.buildActivity(OwnSettingRailAddActivity.class, add).setup();
    }

    /** Picks days (list positions, 0 = 周日) on the cycle screen the add screen opens, saves, and returns. */
    private static void pickDays(ActivityController<OwnSettingRailAddActivity> add, int... positions) {
        add.get().findViewById(R.id.rail_add_cycle_layout).performClick();
        OwnSettingRailCycleActivity cycle = open(OwnSettingRailCycleActivity.class,
                shadowOf(add.get()).getNextStartedActivity());
        ListView days = cycle.findViewById(R.id.own_rail_cycle_listview);
        for (int p : positions) {
            days.performItemClick(null, p, 0);
        }
        cycle.findViewById(R.id.txt_save).performClick();
        assertTrue(cycle.isFinishing());
        add.pause().resume();
    }

    /** Opens the time dialog, moves both pickers and taps 完成. */
    private static void pickTime(OwnSettingRailAddActivity add, int startHour, int endHour) {
        add.findViewById(R.id.rail_add_time_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker start = dialog.findViewById(R.id.rail_add_time_picker);
        TimePicker end = dialog.findViewById(R.id.rail_end_time_picker);
        start.setHour(startHour);
        start.setMinute(30);
        end.setHour(endHour);
        end.setMinute(0);
        dialog.findViewById(R.id.rail_add_time_complete).performClick();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Asserts the map intent exists, because a failed field check on the form starts nothing.
     */
    private static OwnSettingRailMapActivity toMap(OwnSettingRailAddActivity add) {
        add.findViewById(R.id.rail_add_map_button).performClick();
        Intent map = shadowOf(add).getNextStartedActivity();
        assertNotNull(map);
        return open(OwnSettingRailMapActivity.class, map);
    }

    @Test
    public void addCircleFenceSavesItWithTheCentreTapped() throws Exception {
        ActivityController<OwnSettingRailAddActivity> controller = openAdd();
        OwnSettingRailAddActivity add = controller.get();
        assertEquals("新增围栏", text(add, R.id.rail_add_title));
        fill(add, R.id.rail_add_name, "学校周边");
        pickDays(controller, 1, 3, 5);
        assertEquals("周一,三,五", text(add, R.id.rail_add_cycle_view));
        pickTime(add, 7, 9);
        assertEquals("07:30-09:00", text(add, R.id.rail_add_time_view));
        fill(add, R.id.rail_add_scope, "1.5");

        OwnSettingRailMapActivity map = toMap(add);
        assertEquals("围栏设置-半径模式", text(map, R.id.rail_map_title));
        assertEquals("半径：1.5km", text(map, R.id.rail_map_radius_view));
        // onMapClick is called directly with a LatLng; with a circle fence this sets the centre
        // without a map gesture.
        map.onMapClick(new LatLng(31.20, 121.40));
        map.findViewById(R.id.rail_map_sure).performClick();

        assertTrue(waitForToast("添加成功"));
        assertTrue(map.isFinishing());
        // The map screen finishes right after saving; the add screen finishes a little later, so
        // it is polled.
        assertTrue(waitUntil(add::isFinishing));
        JSONObject saved = fence(3);
        assertEquals("学校周边", saved.getString("fenceName"));
        // Days are stored as position + 1 (1, 3, 5 become 2, 4, 6), next to the readable label.
        assertEquals("2,4,6", saved.getString("fenceCycle"));
        assertEquals("周一,三,五", saved.getString("fenceCycleStr"));
        assertEquals("07:30", saved.getString("fenceStartTimeVo"));
        assertEquals("09:00", saved.getString("fenceStopTimeVo"));
        assertEquals(1, saved.getIntValue("fenceStyle"));
        assertEquals(1.5, saved.getDoubleValue("fenceRadii"), 0);
        assertEquals(31.20, saved.getJSONObject("fenceCenter").getDoubleValue("latitude"), 1e-9);
    }

    @Test
    public void addPolygonFenceThroughTheModeChooserNeedsFourPoints() throws Exception {
        ActivityController<OwnSettingRailAddActivity> controller = openAdd();
        OwnSettingRailAddActivity add = controller.get();
        fill(add, R.id.rail_add_name, "商场停车场");
        pickDays(controller, 0, 6);
        assertEquals("周末", text(add, R.id.rail_add_cycle_view));
        pickTime(add, 10, 22);
        add.findViewById(R.id.rail_add_mode_layout).performClick();
        // The mode chooser is a PopupWindow, found through the application shadow; choosing
        // polygon must close it.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        chooser.getContentView().findViewById(R.id.rail_mode_polygon).performClick();
        assertFalse(chooser.isShowing());
        assertEquals("多边形模式", text(add, R.id.rail_add_mode_view));
        // Polygon mode needs no radius, so the radius row is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.rail_add_scope_layout).getVisibility());

        OwnSettingRailMapActivity map = toMap(add);
        assertEquals("围栏设置-多边形模式", text(map, R.id.rail_map_title));
        // Three points are refused with the mark-position toast and nothing is saved (still two
        // fences); the fourth point lets the save go through.
        map.onMapClick(new LatLng(31.10, 121.10));
        map.onMapClick(new LatLng(31.10, 121.20));
        map.onMapClick(new LatLng(31.20, 121.20));
        map.findViewById(R.id.rail_map_sure).performClick();
        assertTrue(waitForToast("请在地图上标位置"));
        assertEquals(2, fences().size());

        map.onMapClick(new LatLng(31.20, 121.10));
        map.findViewById(R.id.rail_map_sure).performClick();
        assertTrue(waitForToast("添加成功"));
        JSONObject saved = fence(3);
        assertEquals(2, saved.getIntValue("fenceStyle"));
        assertEquals("1,7", saved.getString("fenceCycle"));
        assertEquals(4, saved.getJSONArray("fencePolygons").size());
    }

    @Test
    public void editKeepsTheRadiusAndSavesTheNewName() throws Exception {
        OwnSettingRailActivity list = openList();
        // The edit button passes type 2, and the form comes prefilled from fence 1: radius 2.5,
        // time 08:00-18:00, and the stored days.
        row(list, 0).findViewById(R.id.rail_item_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("type", 0));
        OwnSettingRailAddActivity add = open(OwnSettingRailAddActivity.class, edit);
        assertEquals("修改围栏", text(add, R.id.rail_add_title));
        assertEquals("2.5", text(add, R.id.rail_add_scope));
        assertEquals("08:00-18:00", text(add, R.id.rail_add_time_view));
        fill(add, R.id.rail_add_name, "公司园区");

        OwnSettingRailMapActivity map = toMap(add);
        map.onMapClick(new LatLng(31.25, 121.45));
        map.findViewById(R.id.rail_map_sure).performClick();
        assertTrue(waitForToast("修改成功"));
        JSONObject saved = fence(1);
        assertEquals("公司园区", saved.getString("fenceName"));
        // The edit changes only name and centre; radius and days keep fence 1's values.
        assertEquals(2.5, saved.getDoubleValue("fenceRadii"), 0);
        assertEquals("2,3,4,5,6", saved.getString("fenceCycle"));
        assertEquals(31.25, saved.getJSONObject("fenceCenter").getDoubleValue("latitude"), 1e-9);
    }

    @Test
    public void addScreenChecksEachFieldBeforeTheMap() throws Exception {
        ActivityController<OwnSettingRailAddActivity> controller = openAdd();
        OwnSettingRailAddActivity add = controller.get();
        View next = add.findViewById(R.id.rail_add_map_button);

        // " ab " is refused although its raw length of four is within 3 to 10, so the check is not
        // made on the untrimmed text.
        fill(add, R.id.rail_add_name, " ab ");
        next.performClick();
        assertEquals("请输入3-10个字", latestDialogMessage());

        fill(add, R.id.rail_add_name, "学校周边");
        next.performClick();
        assertEquals("请选择启用周期", latestDialogMessage());

        pickDays(controller, 2);
        next.performClick();
        assertEquals("请选择启用时间段", latestDialogMessage());

        // The time dialog checks end after start on 完成 itself, without the map button. Its message
        // dialog is dismissed before a valid 08:30-09:00 is picked.
        pickTime(add, 9, 8);
        assertEquals("结束时间必须大于开始时间", latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        pickTime(add, 8, 9);

        // The radius must be a whole number from 1 to 10: 10.5 and 0 are refused and start
        // nothing, while 10, the upper bound, opens the map.
        fill(add, R.id.rail_add_scope, "10.5");
        next.performClick();
        assertEquals("请输入1-10的整数", latestDialogMessage());
        fill(add, R.id.rail_add_scope, "0");
        next.performClick();
        assertEquals("请输入1-10的整数", latestDialogMessage());
        assertNull(shadowOf(add).getNextStartedActivity());

        fill(add, R.id.rail_add_scope, "10");
        next.performClick();
        assertNotNull(shadowOf(add).getNextStartedActivity());
    }

    /** The map screen as the add screen starts it for a 2 km circle on Mondays. */
    private static OwnSettingRailMapActivity openCircleMap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnSettingRailMapActivity.class)
                .putExtra("type", 1).putExtra("name", "学校周边").putExtra("startTime", "08:00")
                .putExtra("endTime", "09:00").putExtra("mode", 1).putExtra("scope", "2").putExtra("cycleString", "周一");
        java.util.TreeMap<Integer, ixlavik.dayun.app.androidn.domian.RailCycleDomain> days = new java.util.TreeMap<>();
        days.put(2, new ixlavik.dayun.app.androidn.domian.RailCycleDomain());
        SirunAppAplication.getInstance().setmCycleDomans(days);
        return open(OwnSettingRailMapActivity.class, intent);
    }

    @Test
    public void placePickedFromTheSearchListIsTheCentre() throws Exception {
        OwnSettingRailMapActivity map = openCircleMap();
        ((EditText) map.findViewById(R.id.driver_search_text)).setText("人民广场");
        // AMap's search servers are not reachable here: the SDK answers with its error code.
        assertTrue(waitForToast("搜索失败"));

        // A one-place result is built by hand and passed to onPoiSearched, the callback a real
        // search would reach. The result list must then be visible with that place.
        PoiSearch.Query query = new PoiSearch.Query("人民广场", "", null);
        query.setPageSize(10);
        query.setPageNum(0);
        ArrayList<PoiItem> places = new ArrayList<>();
        places.add(new PoiItem("p1", new LatLonPoint(31.2317, 121.4753), "人民广场", "黄浦区"));
        map.onPoiSearched(PoiResult.createPagedResult(query, null, null, null, 10, 1, places), 1000);
        assertEquals(View.VISIBLE, map.findViewById(R.id.driver_search_data_layout).getVisibility());
        ListView list = map.findViewById(R.id.driver_search_listview);
        assertEquals(1, list.getAdapter().getCount());

        // Choosing the place makes it the centre, so the saved fence 3 has the place's latitude
        // 31.2317.
        list.performItemClick(null, 0, 0);
        map.findViewById(R.id.rail_map_sure).performClick();
        assertTrue(waitForToast("添加成功"));
        assertEquals(31.2317, fence(3).getJSONObject("fenceCenter").getDoubleValue("latitude"), 1e-9);
    }

    @Test
    public void mapSaveWithoutACentreAndServerFailureKeepTheScreen() throws Exception {
        OwnSettingRailMapActivity map = openCircleMap();
        // Saving before any centre is set is refused with a toast, and the screen stays open.
        map.findViewById(R.id.rail_map_sure).performClick();
        assertTrue(waitForToast("请在地图上标位置"));

        map.onMapClick(new LatLng(31.20, 121.40));
        // StandInServer.failNext is set with "fence/" and status 500 just before the save, so the
        // add request fails. The screen shows the retry toast, stays open, and the server still
        // holds two fences.
        StandInServer.failNext("fence/", 500);
        map.findViewById(R.id.rail_map_sure).performClick();
        assertTrue(waitForToast("添加失败，请重试"));
        assertFalse(map.isFinishing());
        assertEquals(2, fences().size());
    }
}
