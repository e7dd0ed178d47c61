/*
 * Tests the remote camera gallery against the stub server's controlPhotos rows. Taking a photo
 * goes through the PIN command screen. Afterwards the take-photo button shows a countdown, and a
 * pause and resume reloads the list. The select mode toggles the operation bar, and the selected
 * photos are deleted on the server or saved to the camera folder. Paging loads 10 rows first and
 * more when the list is scrolled to its end, keeping a full last page when the next page is empty.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PIN;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.commandEnds;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.next;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.text;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

/** The remote camera's gallery: take a photo with its countdown, list and pages, select and delete. */
@RunWith(RobolectricTestRunner.class)
public class ControlPhotoTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
        // Every test runs as the shared test account, whose car is the first vehicle.
        login(PHONE, PASS);
    }

    private static JSONArray photos() {
        JSONArray rows = StandInServer.db().getJSONArray("controlPhotos");
        // The server has no controlPhotos key until a photo is taken or stored, so this yields an
        // empty array to count from.
        return rows == null ? new JSONArray() : rows;
    }

    private static RecyclerView list(ControlPhotoActivity screen) {
        return screen.findViewById(R.id.rvList);
    }

    @Test
    public void aPhotoTakenByTheCarIsListedAndCanBeDeleted() throws Exception {
        // The controller is kept so that pause and resume can make the screen reload its list
        // after the command.
        ActivityController<ControlPhotoActivity> controller = Robolectric.buildActivity(ControlPhotoActivity.class).setup();
        ControlPhotoActivity screen = controller.get();
        assertEquals("远程拍照", text(screen, R.id.actionbar_textview));
        // Waits for the first load to finish before checking the list is empty.
        assertTrue(waitUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing()));
        assertEquals(0, list(screen).getAdapter().getItemCount());

        screen.findViewById(R.id.takephoto_button_layout).performClick();
        ControlCarActivity command = next(screen, ControlCarActivity.class);
        typePin(command.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(command, "操作成功"));
        assertEquals(1, photos().size());
        // After a photo, the button text begins with "拍照（" followed by the countdown.
        assertTrue(text(screen, R.id.takephoto_button_layout).startsWith("拍照（"));

        controller.pause().resume();
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 1));

        // The action bar button enters select mode: its text becomes "取消" and the operation bar
        // appears.
        screen.findViewById(R.id.actionbar_explain).performClick();
        assertEquals("取消", text(screen, R.id.actionbar_explain));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_operation).getVisibility());
        // Deleting with nothing selected only shows a toast. The row view must be laid out before
        // it can be clicked to select it.
        screen.findViewById(R.id.txt_img_delete).performClick();
        assertTrue(waitForToast("请选择需要删除的图片"));
        assertTrue(waitUntil(() -> list(screen).getChildCount() == 1));
        list(screen).getChildAt(0).performClick();
        screen.findViewById(R.id.txt_img_delete).performClick();
        assertTrue(waitForToast("删除成功"));
        assertEquals(0, photos().size());
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 0));
    }

    @Test
    public void morePagesLoadWhenTheListIsScrolledToItsEnd() throws Exception {
        // Twelve stored photos give a first page of 10. Scrolling to the tenth row loads the
        // remaining 2, for 12 in all.
        storePhotos(12);
        ControlPhotoActivity screen = Robolectric.buildActivity(ControlPhotoActivity.class).setup().get();
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 10));
        list(screen).scrollToPosition(9);
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 12));
    }

    @Test
    public void aFullLastPageKeepsItsPhotosWhenTheNextPageIsEmpty() throws Exception {
        // Exactly one full page of 10 is stored, so the next page is empty.
        storePhotos(10);
        ControlPhotoActivity screen = Robolectric.buildActivity(ControlPhotoActivity.class).setup().get();
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 10));
        list(screen).scrollToPosition(9);
        // Only lets time pass for the empty second page. The result is ignored and the count must
        // still be 10.
        waitUntil(() -> list(screen).getAdapter().getItemCount() != 10);
        assertEquals(10, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void aCarWithoutCameraRefusesThePhoto() throws Exception {
        // Turns off camera support on the first vehicle, so the server refuses the command and
        // stores no photo.
        StandInServer.db().getJSONArray("vehicles").getJSONObject(0).put("carSupportPhotograph", false);
        ControlPhotoActivity screen = Robolectric.buildActivity(ControlPhotoActivity.class).setup().get();
        screen.findViewById(R.id.takephoto_button_layout).performClick();
        ControlCarActivity command = next(screen, ControlCarActivity.class);
        typePin(command.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(command, "该车辆不支持远程拍照"));
        assertEquals(0, photos().size());
    }

    @Test
    public void aSelectedPhotoIsSavedToTheGallery() throws Exception {
        // Mounts external storage and creates DCIM/Camera so that saving has a folder to write to.
        // The test then checks it holds exactly one file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File camera = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(camera.mkdirs() || camera.isDirectory());
        ActivityController<ControlPhotoActivity> controller = Robolectric.buildActivity(ControlPhotoActivity.class).setup();
        ControlPhotoActivity screen = controller.get();
        screen.findViewById(R.id.takephoto_button_layout).performClick();
        ControlCarActivity command = next(screen, ControlCarActivity.class);
        typePin(command.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(command, "操作成功"));
        controller.pause().resume();
        assertTrue(waitUntil(() -> list(screen).getChildCount() == 1));

        screen.findViewById(R.id.actionbar_explain).performClick();
        list(screen).getChildAt(0).performClick();
        screen.findViewById(R.id.txt_save_local).performClick();
        assertTrue(waitForToast("保存成功"));
        assertEquals(1, camera.list().length);
        // Saving leaves select mode, so the action bar text returns to "选择".
        assertEquals("选择", text(screen, R.id.actionbar_explain));
    }

    /**
     * Replaces the server's controlPhotos with count rows on the test car, with ids 1 to count.
     * Each dateTime is a base millisecond value plus the id, so no two rows share a time.
     */
    private static void storePhotos(int count) {
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= count; i++) {
            JSONObject photo = new JSONObject();
            photo.put("id", i);
            photo.put("vin", "LDY0S171000000001");
            photo.put("dateTime", String.valueOf(1700000000000L + i));
            photo.put("url", "http://app.example:7107/photos/file/" + i + ".jpg");
            rows.add(photo);
        }
        StandInServer.db().put("controlPhotos", rows);
    }
}
