/*
 * Drives the PIN reset screen and both Wi-Fi controls under Robolectric against StandInServer, and
 * checks the server's stored rows as well as the screens. Each test starts from resetAll and a
 * login done in setUp. The PIN tests open UpdatePinActivity through pins, press the code button,
 * read the SMS code the server recorded and submit it. The Wi-Fi tests poll wifiOn, which reads
 * the server's wifi row for one VIN, because the switch's request finishes after the click
 * returns.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.command;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.commandEnds;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.open;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.text;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.typePin;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** PIN reset and the car's Wi-Fi (wifistatus). */
@RunWith(RobolectricTestRunner.class)
public class ControlPinWifiTest {

    @Before
    public void setUp() throws Exception {
        // resetAll runs before login, so the login sees the state resetAll leaves rather than what
        // an earlier test wrote.
        resetAll();
        login(PHONE, PASS);
    }

    private static boolean wifiOn() {
        // A missing wifi array gives null and so false; otherwise the first row with a matching
        // vin is used, so with duplicate rows for that VIN only the first counts.
        JSONObject row = StandInServer.db().getJSONArray("wifi") == null ? null
                : StandInServer.db().getJSONArray("wifi").stream().map(o -> (JSONObject) o)
                .filter(o -> "LDY0S171000000001".equals(o.getString("vin"))).findFirst().orElse(null);
        // getBooleanValue gives false for a missing on field, so a row without it reads as off.
        return row != null && row.getBooleanValue("on");
    }

    /**
     * Checks the title and that the phone shown is PHONE before typing; typePin presses enter
     * after each row's digits.
     */
    private static UpdatePinActivity pins(String first, String second) {
        UpdatePinActivity screen = Robolectric.buildActivity(UpdatePinActivity.class).setup().get();
        assertEquals("重置安全码", text(screen, R.id.actionbar_textview));
        assertEquals(PHONE, text(screen, R.id.car_verify_phone_text));
        typePin(screen.findViewById(R.id.passwordView), first);
        typePin(screen.findViewById(R.id.passwordView2), second);
        return screen;
    }

    @Test
    public void aNewPinAfterTheSmsCheckIsUsedByLaterCommands() throws Exception {
        UpdatePinActivity screen = pins("246810", "246810");
        screen.findViewById(R.id.car_verify_button).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        ((EditText) screen.findViewById(R.id.car_verify_text)).setText(StandInServer.lastSmsCode(PHONE));
        screen.findViewById(R.id.car_verify_next_view).performClick();
        assertTrue(waitForToast("重置成功"));
        assertTrue(screen.isFinishing());
        // Both the server's user record and the locally saved vehicle PIN must hold the new value.
        assertEquals("246810", user("10001").getString("pin"));
        assertEquals("246810", PrefHelper.getVehiclePin(RuntimeEnvironment.getApplication()));

        // No PIN is typed here; the command screen opens from a refresh Intent and must still end
        // with 操作成功.
        Intent refresh = new Intent();
        refresh.putExtra("isRefresh", true);
        assertTrue(commandEnds(open(ControlCarActivity.class, refresh), "操作成功"));
    }

    @Test
    public void differentPinsAreNotSent() throws Exception {
        UpdatePinActivity screen = pins("246810", "135790");
        screen.findViewById(R.id.car_verify_button).performClick();
        assertTrue(waitForToast("请检查两次输入pin码是否一致"));
        // The mismatch is caught before any code request, so the server has no SMS code for PHONE.
        assertEquals(null, StandInServer.lastSmsCode(PHONE));
    }

    @Test
    public void aWrongCodeKeepsTheOldPin() throws Exception {
        UpdatePinActivity screen = pins("246810", "246810");
        screen.findViewById(R.id.car_verify_button).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        String code = StandInServer.lastSmsCode(PHONE);
        ((EditText) screen.findViewById(R.id.car_verify_text)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.car_verify_next_view).performClick();
        assertTrue(waitForToast("验证码错误"));
        // The seeded pin, equal to the shared PIN constant 123456, must survive the failed check.
        assertEquals("123456", user("10001").getString("pin"));
    }

    @Test
    public void theWifiSwitchTurnsTheCarsWifiOnAndOff() throws Exception {
        WifiSettingTempActivity screen = Robolectric.buildActivity(WifiSettingTempActivity.class).setup().get();
        // Waits for the first status load's dialog to close so the click does not land while the
        // screen is still loading.
        assertTrue(waitUntil(() -> !screen.getmLoadingDialog().isShowing()));
        screen.findViewById(R.id.rail_item_status).performClick();
        // Polls the server row rather than the switch, since the change counts only once the
        // server stores it.
        assertTrue(waitUntil(ControlPinWifiTest::wifiOn));
        // The second click waits for the loading dialog from the first toggle to close.
        assertTrue(waitUntil(() -> !screen.getmLoadingDialog().isShowing()));
        screen.findViewById(R.id.rail_item_status).performClick();
        assertTrue(waitUntil(() -> !wifiOn()));
    }

    @Test
    public void theCommandScreenSwitchesTheWifiOn() throws Exception {
        // command puts flagcenter false, so the screen shows Wi-Fi as off (关闭) and its open button
        // turns it on.
        ControlCarActivity screen = open(ControlCarActivity.class, command("wifistatus", "false"));
        assertEquals("关闭", text(screen, R.id.control_service_status));
        screen.findViewById(R.id.control_service_open).performClick();
        assertTrue(waitForToast("设置成功"));
        assertTrue(screen.isFinishing());
        // Read once without polling, because the success toast has already appeared.
        assertTrue(wifiOn());
    }
}
