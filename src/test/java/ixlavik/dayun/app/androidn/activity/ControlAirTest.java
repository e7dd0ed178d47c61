/*
 * Tests the air conditioning screen against the stub server, logged in with the shared test
 * account. The first test opens the screen with the state "0", starts cooling through the PIN
 * command screen, and checks the server's heater and airMode fields. A reopened screen then
 * reaches the on state after the application requests fresh vehicle status. The second test goes
 * the other way: from the command screen's open button to the air screen, then from its close
 * image to a command screen carrying "accsclose".
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PIN;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.command;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.commandEnds;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.next;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.open;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.status;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.text;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Air conditioning: a mode through the command screen, the live status, the screen's other starter. */
@RunWith(RobolectricTestRunner.class)
public class ControlAirTest {
    /**
     * The car whose status the server stores for the logged-in account. The assertions read its
     * status record.
     */
    private static final String VIN = "LDY0S171000000001";

    @Before
    public void setUp() throws Exception {
        resetAll();
        login(PHONE, PASS);
    }

    @Test
    public void coolingIsSwitchedOnAndTheScreenFollowsTheStatus() throws Exception {
        // The same Intent is reused at the reopen below, so both screens start from the off state
        // "0".
        Intent intent = command("accontrols", "0");
        ControlCarAcAirActivity air = open(ControlCarAcAirActivity.class, intent);
        assertEquals("关闭", text(air, R.id.control_service_status));
        assertEquals("更新于：2026-12-17 08:00:00", text(air, R.id.control_service_time));

        air.findViewById(R.id.img_ac_left).performClick();
        // Tapping the left AC image starts the command screen rather than sending anything itself.
        // The mode travels in the controltype extra.
        ControlCarActivity command = next(air, ControlCarActivity.class);
        assertEquals("accsopen", command.getIntent().getStringExtra("controltype"));
        typePin(command.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(command, "操作成功"));
        assertEquals("true", status(VIN).getJSONObject("heater").getString("status"));
        // After the command, the server holds airMode "2" alongside heater status "true".
        assertEquals("2", status(VIN).getString("airMode"));

        ControlCarAcAirActivity again = open(ControlCarAcAirActivity.class, intent);
        // The reopened screen still shows the Intent's off state until a status request completes,
        // so the test polls for the on text.
        SirunAppAplication.getInstance().sendVehicleStatusRequest(null);
        assertTrue(waitUntil(() -> "开启".equals(text(again, R.id.control_service_status))));
    }

    @Test
    public void theAirScreenOpensFromTheCommandScreenWithItsState() throws Exception {
        // With the state "1", the command screen's open button starts the air screen showing the
        // on text.
        ControlCarActivity command = open(ControlCarActivity.class, command("accontrols", "1"));
        command.findViewById(R.id.control_service_open).performClick();
        ControlCarAcAirActivity air = next(command, ControlCarAcAirActivity.class);
        assertEquals("开启", text(air, R.id.control_service_status));

        air.findViewById(R.id.img_ac_close).performClick();
        ControlCarActivity close = next(air, ControlCarActivity.class);
        assertEquals("accsclose", close.getIntent().getStringExtra("controltype"));
    }
}
