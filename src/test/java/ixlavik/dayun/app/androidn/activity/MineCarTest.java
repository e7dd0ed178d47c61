/*
 * Robolectric tests of the car-management screen, OwnCarChangeActivity, run against the
 * StandInServer database. setUp puts a second car for user 10001 into the server's vehicles array,
 * then logs in and opens the screen, so the list the screen loads holds two rows. Tests act
 * through adapter row views, list item clicks and the confirm button of the latest dialog. Results
 * are then checked on the server records, found through vehicle(), and on the app's in-memory
 * vehicle info. Every list read is wrapped in waitUntil because the screen fills its adapter
 * asynchronously.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.fill;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.follow;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** The user's cars: list, switching (then re-login), deleting, adding one through SMS check, identity and VIN. */
@RunWith(RobolectricTestRunner.class)
public class MineCarTest {
    /**
     * VIN of the extra car that setUp inserts; it is the second row of the list, at position 1.
     */
    private static final String SECOND = "LDY0S171000000003";
    /**
     * VIN that no vehicle record has at the start, so its presence after a test shows whether the
     * add flow created a record.
     */
    private static final String NEW_VIN = "LDY0S171000000099";

    /**
     * Screen opened in setUp; tests that change server data before reading it open a fresh
     * instance and reassign this field.
     */
    private OwnCarChangeActivity cars;

    @Before
    public void setUp() throws Exception {
        resetAll();
        JSONObject second = new JSONObject();
        second.put("vin", SECOND);
        second.put("userId", "10001");
        // flag 0 marks a car that is not the current one; the switching test expects it to become
        // 1 and the first car's flag to drop to 0.
        second.put("flag", 0);
        second.put("brand", "S1");
        second.put("license", "沪C00001");
        // Inserted before login and open, so the screen's first fetch already returns both cars.
        StandInServer.db().getJSONArray("vehicles").add(second);
        assertTrue(login(PHONE, PASS));
        cars = open(OwnCarChangeActivity.class);
    }

    private ListView list() {
        return cars.findViewById(R.id.own_car_change_listview);
    }

    /**
     * Linear scan of the server's vehicles array; null when no record has that VIN, which the
     * delete and refused-add tests rely on.
     */
    private static JSONObject vehicle(String vin) {
        for (Object o : StandInServer.db().getJSONArray("vehicles")) {
            if (vin.equals(((JSONObject) o).getString("vin"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Clicks the sure button of the most recently shown dialog, so it must run right after the
     * action that raised that dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text of its real height
    public void switchingMakesTheOtherCarCurrentAndLogsInAgain() throws Exception {
        // Checks for a null adapter first, because getCount would fail before the first fetch has
        // set the adapter.
        assertTrue(waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2));
        // Inflates a fresh view for position 1 with no recycled view, so the row reflects the
        // adapter's data rather than anything drawn on screen.
        View row = list().getAdapter().getView(1, null, list());
        TextView plate = row.findViewById(R.id.car_change_item_num);
        assertEquals("沪C00001", plate.getText().toString());
        // the row has room for the plate's line below the model
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        assertTrue(plate.getHeight() - plate.getTotalPaddingTop() - plate.getTotalPaddingBottom() >= plate.getLineHeight());

        // A null view is enough here because the click handler is reached through the position
        // alone.
        list().performItemClick(null, 1, 0);
        confirm();

        // Switching ends the session, so the next started screen must be the login screen.
        assertEquals(LoginActivity.class.getName(), waitForNextStarted(cars).getComponent().getClassName());
        assertEquals(1, vehicle(SECOND).getIntValue("flag"));
        assertEquals(0, vehicle("LDY0S171000000001").getIntValue("flag"));
    }

    @Test
    public void deletingRemovesTheCarFromTheServerAndTheList() throws Exception {
        assertTrue(waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2));
        // The delete button sits on a freshly inflated row, so the click reaches the listener that
        // getView attached to that view.
        list().getAdapter().getView(1, null, list()).findViewById(R.id.car_item_delete).performClick();
        confirm();

        assertTrue(waitForToast("删除成功"));
        assertNull(vehicle(SECOND));
        // The server record is already gone at this point; this waits for the adapter to drop to
        // the single remaining car.
        assertTrue(waitUntil(() -> list().getAdapter().getCount() == 1));
    }

    /** The add icon, the SMS check on the owner's phone, then name, ID number and VIN. */
    private Activity addForm() throws Exception {
        // The add icon opens the SMS check screen, which must show the logged-in phone.
        cars.findViewById(R.id.own_car_change_add).performClick();
        Activity verify = follow(waitForNextStarted(cars));
        assertEquals(PHONE, ((TextView) verify.findViewById(R.id.car_verify_phone_text)).getText().toString());
        verify.findViewById(R.id.car_verify_button).performClick();
        // The code is read from the server only after the send toast confirms that a code was
        // issued for that phone.
        assertTrue(waitForToast("发送验证码成功"));
        fill(verify, R.id.car_verify_text, StandInServer.lastSmsCode(PHONE));
        verify.findViewById(R.id.car_verify_next_view).performClick();
        return follow(waitForNextStarted(verify));
    }

    @Test
    public void addedCarIsOnTheServerAndSwitchingToItShowsItsStatus() throws Exception {
        // addForm returns the form screen for name, ID number and VIN.
        Activity add = addForm();
        fill(add, R.id.car_add_name_text, "张三");
        fill(add, R.id.car_add_num_text, "110101199001011234");
        fill(add, R.id.car_add_vin_text, NEW_VIN);
        add.findViewById(R.id.car_add_next_view).performClick();

        // A successful add opens the success screen, which shows the entered VIN after a fixed
        // label.
        Activity done = follow(waitForNextStarted(add));
        assertEquals(OwnCarAddSucceedActivity.class, done.getClass());
        assertEquals("车架号：" + NEW_VIN, ((TextView) done.findViewById(R.id.register4_vin_view)).getText().toString());
        assertNotNull(vehicle(NEW_VIN));
        // The new record belongs to the logged-in user 10001.
        assertEquals("10001", vehicle(NEW_VIN).getString("userId"));

        // switched to, and after the new login, the main screen shows the added car's status
        cars = open(OwnCarChangeActivity.class);
        assertTrue(waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 3));
        list().performItemClick(null, 2, 0);
        confirm();
        assertEquals(LoginActivity.class.getName(), waitForNextStarted(cars).getComponent().getClassName());
        // Logging in again loads the newly current car before the home screen is opened.
        assertTrue(login(PHONE, PASS));
        HomeManagerActivity home = open(HomeManagerActivity.class);
        // Polls until the home screen's third circle value reads 100%.
        assertTrue(waitUntil(() -> "100%".equals(ControlTestSupport.text(home, R.id.home_circle_value3))));
    }

    @Test
    public void addWithAnotherPersonsIdIsRefused() throws Exception {
        Activity add = addForm();
        fill(add, R.id.car_add_name_text, "张三");
        // Same name as the success case with a different ID number; the server refuses it and
        // creates no record for NEW_VIN.
        fill(add, R.id.car_add_num_text, "310101198502022345");
        fill(add, R.id.car_add_vin_text, NEW_VIN);
        add.findViewById(R.id.car_add_next_view).performClick();

        assertTrue(waitForToast("姓名与身份证号不符"));
        assertNull(vehicle(NEW_VIN));
    }

    @Test
    public void shortIdNumberIsRefusedBeforeSending() throws Exception {
        Activity add = addForm();
        fill(add, R.id.car_add_name_text, "张三");
        // Ten digits, short of a full ID number, so the client refuses it before any request; the
        // VIN is never filled.
        fill(add, R.id.car_add_num_text, "1101011990");
        add.findViewById(R.id.car_add_next_view).performClick();
        assertTrue(waitForToast("请输入正确的身份证号码"));
    }

    @Test
    public void plateOfAnotherCarIsSavedOnThatCar() throws Exception {
        // Setting authorizeId on the second car before reopening makes the reloaded row carry it
        // when the row's select button opens the edit screen.
        vehicle(SECOND).put("authorizeId", 1);
        cars = open(OwnCarChangeActivity.class);
        assertTrue(waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2));
        list().getAdapter().getView(1, null, list()).findViewById(R.id.car_change_item_select).performClick();
        Activity modify = follow(waitForNextStarted(cars));
        assertEquals("沪C00001", ((TextView) modify.findViewById(R.id.own_info_modify_text)).getText().toString());

        fill(modify, R.id.own_info_modify_text, "沪C00002");
        modify.findViewById(R.id.own_info_modify_save).performClick();

        assertTrue(waitForToast("修改成功"));
        assertEquals("沪C00002", vehicle(SECOND).getString("license"));
        // Only the tapped car changes: the first car keeps its plate on the server and in the
        // app's current vehicle info.
        assertEquals("沪A12345", vehicle("LDY0S171000000001").getString("license"));
        assertEquals("沪A12345", ixlavik.dayun.app.androidn.base.SirunAppAplication.getInstance().getmVehicleInfo().getLicense());
    }
}
