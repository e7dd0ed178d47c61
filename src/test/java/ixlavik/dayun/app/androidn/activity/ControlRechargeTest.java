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

/** Charging reservations (issue 9): list, add with duration and start, close; the server's checks. */
@RunWith(RobolectricTestRunner.class)
public class ControlRechargeTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
        login(PHONE, PASS);
    }

    private static JSONArray reservations() {
        JSONArray rows = StandInServer.db().getJSONArray("chargeReservations");
        return rows == null ? new JSONArray() : rows;
    }

    /** From the reservation list: 新增预约, three hours, confirm, PIN. */
    private static ControlCarActivity add(CarReChargeActivity list) throws Exception {
        list.findViewById(R.id.car_recharge_add).performClick();
        AddCarReChargeActivity add = next(list, AddCarReChargeActivity.class);
        assertTrue(waitUntil(() -> add.findViewById(R.id.txt_three_hour) != null));
        add.findViewById(R.id.txt_three_hour).performClick();
        add.findViewById(R.id.add_recharge_sure).performClick();
        ControlCarActivity command = next(add, ControlCarActivity.class);
        typePin(command.findViewById(R.id.passwordView), PIN);
        return command;
    }

    @Test
    public void aReservationIsAddedListedAndClosed() throws Exception {
        CarReChargeActivity list = Robolectric.buildActivity(CarReChargeActivity.class).setup().get();
        ControlCarActivity command = add(list);
        assertTrue(waitUntil(list::isFinishing));
        assertTrue(command.isFinishing());
        assertEquals(1, reservations().size());
        assertEquals(1, reservations().getJSONObject(0).getIntValue("status"));
        assertEquals(3, reservations().getJSONObject(0).getIntValue("durationTime"));
        assertTrue(reservations().getJSONObject(0).getLongValue("startTime") > System.currentTimeMillis());

        CarReChargeActivity again = Robolectric.buildActivity(CarReChargeActivity.class).setup().get();
        RecyclerView rows = again.findViewById(R.id.rvList);
        assertTrue(waitUntil(() -> rows.getChildCount() == 1));
        View row = rows.getChildAt(0);
        assertEquals("预约成功", ((android.widget.TextView) row.findViewById(R.id.tvCharging)).getText().toString());
        assertEquals("充电时间：3小时", ((android.widget.TextView) row.findViewById(R.id.tvRechargeTime)).getText().toString()
                .replace("剩余", ""));
        row.findViewById(R.id.ivRechargeStartStatus).performClick();
        ControlCarActivity close = next(again, ControlCarActivity.class);
        assertEquals("closeAppointmentRecharge", close.getIntent().getStringExtra("controltype"));
        typePin(close.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(close, "操作成功"));
        assertEquals(2, reservations().getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void aDurationMustBeChosen() throws Exception {
        CarReChargeActivity list = Robolectric.buildActivity(CarReChargeActivity.class).setup().get();
        list.findViewById(R.id.car_recharge_add).performClick();
        AddCarReChargeActivity add = next(list, AddCarReChargeActivity.class);
        add.findViewById(R.id.add_recharge_sure).performClick();
        assertTrue(waitForToast("请选择充电时长"));
    }

    @Test
    public void aSecondReservationIsRefusedWhileOneIsOn() throws Exception {
        assertTrue(waitUntil(add(Robolectric.buildActivity(CarReChargeActivity.class).setup().get())::isFinishing));
        ControlCarActivity second = add(Robolectric.buildActivity(CarReChargeActivity.class).setup().get());
        assertTrue(commandEnds(second, "已有进行中的充电预约"));
        assertEquals(1, reservations().size());
    }
}
