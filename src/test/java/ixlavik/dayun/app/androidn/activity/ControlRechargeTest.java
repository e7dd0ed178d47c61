/*
 * Exercises charging reservations end to end: the list screen, the add screen with a duration, the
 * PIN command screen and the chargeReservations rows StandInServer keeps. setUp resets, logs in,
 * opens the main screen and waits until the application holds a vehicle status, because the
 * reservation rows show it. The add helper walks list to add to command and types the PIN, and
 * next builds each screen from the Intent the previous click started, so the tests follow the
 * app's own Intents. After an add the stored status is 1, and after a close or cancel it is 2.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PIN;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.commandEnds;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.next;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;

import ixlavik.dayun.app.androidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** Charging reservations: list, add with duration and start, close; the server's checks. */
@RunWith(RobolectricTestRunner.class)
public class ControlRechargeTest {
    /**
     * Kept so the main-screen test can click its tabs; the other tests need only setUp's side
     * effects.
     */
    private HomeManagerActivity home;

    @Before
    public void setUp() throws Exception {
        resetAll();
        // The main screen has the car's status before its control page opens the reservations (their rows show it).
        home = Robolectric.buildActivity(HomeManagerActivity.class, login(PHONE, PASS)).setup().get();
        // Polls the app-wide vehicle status; a list opened before it is set would render rows
        // without it.
        assertTrue(waitUntil(() -> ixlavik.dayun.app.androidn.base.SirunAppAplication.getInstance().getmVehicleStatusDomain() != null));
    }

    private static JSONArray reservations() {
        JSONArray rows = StandInServer.db().getJSONArray("chargeReservations");
        // An absent array reads as empty, so size() gives 0 instead of failing on null.
        return rows == null ? new JSONArray() : rows;
    }

    /** From the reservation list: 新增预约, three hours, confirm, PIN. */
    private static ControlCarActivity add(CarReChargeActivity list) throws Exception {
        list.findViewById(R.id.car_recharge_add).performClick();
        AddCarReChargeActivity add = next(list, AddCarReChargeActivity.class);
        // The three-hour option is awaited before it is clicked.
        assertTrue(waitUntil(() -> add.findViewById(R.id.txt_three_hour) != null));
        add.findViewById(R.id.txt_three_hour).performClick();
        add.findViewById(R.id.add_recharge_sure).performClick();
        // Confirm starts the command screen; typing the PIN sends the request, and the caller
        // waits for the result.
        ControlCarActivity command = next(add, ControlCarActivity.class);
        typePin(command.findViewById(R.id.passwordView), PIN);
        return command;
    }

    @Test
    public void aReservationIsAddedListedAndClosed() throws Exception {
        CarReChargeActivity list = Robolectric.buildActivity(CarReChargeActivity.class).setup().get();
        ControlCarActivity command = add(list);
        // Success finishes both the list and the command screen.
        assertTrue(waitUntil(list::isFinishing));
        assertTrue(command.isFinishing());
        assertEquals(1, reservations().size());
        assertEquals(1, reservations().getJSONObject(0).getIntValue("status"));
        assertEquals(3, reservations().getJSONObject(0).getIntValue("durationTime"));
        // The stored start time must lie in the future.
        assertTrue(reservations().getJSONObject(0).getLongValue("startTime") > System.currentTimeMillis());

        // A new list screen loads the rows again, so the added one must show as its single child.
        CarReChargeActivity again = Robolectric.buildActivity(CarReChargeActivity.class).setup().get();
        RecyclerView rows = again.findViewById(R.id.rvList);
        assertTrue(waitUntil(() -> rows.getChildCount() == 1));
        View row = rows.getChildAt(0);
        assertEquals("预约成功", ((android.widget.TextView) row.findViewById(R.id.tvCharging)).getText().toString());
        // 剩余 is stripped so the check holds whether or not the row labels the time as remaining.
        assertEquals("充电时间：3小时", ((android.widget.TextView) row.findViewById(R.id.tvRechargeTime)).getText().toString()
                .replace("剩余", ""));
        // The row's start-status icon opens a command screen whose controltype is
        // closeAppointmentRecharge.
        row.findViewById(R.id.ivRechargeStartStatus).performClick();
        ControlCarActivity close = next(again, ControlCarActivity.class);
        assertEquals("closeAppointmentRecharge", close.getIntent().getStringExtra("controltype"));
        typePin(close.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(close, "操作成功"));
        // Closing moves the stored status from 1 to 2.
        assertEquals(2, reservations().getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void theMainScreenTellsTheReservationWasMade() throws Exception {
        home.findViewById(R.id.home_tab_control).performClick();
        home.findViewById(R.id.rl_car_recharge).performClick();
        // The list comes from the control tab's charging entry; the wait is on isFinishing of the
        // command screen that add returns.
        assertTrue(waitUntil(add(next(home, CarReChargeActivity.class))::isFinishing));
        // The main screen must then show a dialog with this message.
        assertTrue(waitUntil(() -> "预约充电成功".equals(latestDialogMessage())));
    }

    @Test
    public void aDurationMustBeChosen() throws Exception {
        CarReChargeActivity list = Robolectric.buildActivity(CarReChargeActivity.class).setup().get();
        list.findViewById(R.id.car_recharge_add).performClick();
        AddCarReChargeActivity add = next(list, AddCarReChargeActivity.class);
        // Confirming with no duration picked must raise the 请选择充电时长 toast.
        add.findViewById(R.id.add_recharge_sure).performClick();
        assertTrue(waitForToast("请选择充电时长"));
    }

    @Test
    public void aSecondReservationIsRefusedWhileOneIsOn() throws Exception {
        // The first reservation must complete before the second is tried.
        assertTrue(waitUntil(add(Robolectric.buildActivity(CarReChargeActivity.class).setup().get())::isFinishing));
        ControlCarActivity second = add(Robolectric.buildActivity(CarReChargeActivity.class).setup().get());
        // The server refuses the second command, so the array still holds one row.
        assertTrue(commandEnds(second, "已有进行中的充电预约"));
        assertEquals(1, reservations().size());
    }

    @Test
    public void theDeleteMarkCancelsThatReservation() throws Exception {
        // Seeds two rows straight into the server: id 1 with status 0 starting in one hour and 1
        // hour long, id 2 with status 1 starting in two hours and 2 hours long.
        JSONArray rows = new JSONArray();
        for (int id = 1; id <= 2; id++) {
            com.alibaba.fastjson.JSONObject row = new com.alibaba.fastjson.JSONObject();
            row.put("id", id);
            row.put("vin", "LDY0S171000000001");
            row.put("startTime", System.currentTimeMillis() + id * 3600_000L);
            row.put("durationTime", id);
            row.put("status", id == 1 ? 0 : 1);
            rows.add(row);
        }
        StandInServer.db().put("chargeReservations", rows);
        CarReChargeActivity list = Robolectric.buildActivity(CarReChargeActivity.class).setup().get();
        RecyclerView shown = list.findViewById(R.id.rvList);
        assertTrue(waitUntil(() -> shown.getChildCount() == 2));
        // Clicking actionbar_explain makes the delete marks appear.
        list.findViewById(R.id.actionbar_explain).performClick();
        // Only the row at screen position 1 gets a visible mark; position 0 keeps it GONE.
        assertTrue(waitUntil(() -> shown.getChildAt(1).findViewById(R.id.ivDelect).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, shown.getChildAt(0).findViewById(R.id.ivDelect).getVisibility());
        shown.getChildAt(1).findViewById(R.id.ivDelect).performClick();
        ControlCarActivity cancel = next(list, ControlCarActivity.class);
        assertEquals("cancelRechargeReservation", cancel.getIntent().getStringExtra("controltype"));
        typePin(cancel.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(cancel, "操作成功"));
        // Screen position 1 is stored row 0 (id 1), so the shown order differs from the stored
        // order; only that row becomes 2 while id 2 stays 1.
        assertEquals(2, reservations().getJSONObject(0).getIntValue("status"));
        assertEquals(1, reservations().getJSONObject(1).getIntValue("status"));
    }
}
