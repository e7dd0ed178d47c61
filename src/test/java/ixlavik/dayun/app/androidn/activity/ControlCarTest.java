/*
 * Tests remote commands verified by PIN against the stub server's cars. Commands are sent from
 * screens opened with the control page's Intent, through part() or lockScreen(). A typed PIN sends
 * the command, and commandEnds checks the result text. The server-side status is then read back by
 * VIN. The tests cover the lock round trip from the home page and an authorised second account.
 * They also cover server refusals (wrong PIN, trunk, windows, HTTP 500), an empty PIN that is
 * never sent, the refresh that reuses the stored PIN, and the older Node screen.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PIN;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.command;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.commandEnds;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.open;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.status;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.text;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StandInServer;

/** Remote commands with the PIN: the control page's Intent, the PIN, the server's car; the result branches. */
@RunWith(RobolectricTestRunner.class)
public class ControlCarTest {
    /**
     * The first test account's car. Status assertions read its record.
     */
    private static final String VIN = "LDY0S171000000001";

    @Before
    public void setUp() throws Exception {
        // There is no login here, because the tests log in with different accounts.
        resetAll();
    }

    /** As the control page starts a lock/window/… screen: the part, its state and when it was read. */
    private static ControlCarActivity part(String type, String state) {
        return open(ControlCarActivity.class, command(type, state));
    }

    /** The control page's lock tile: its screen with the lock's state, the command with the PIN, the state after. */
    private static ControlCarActivity lockScreen(HomeManagerActivity home, String shown) throws Exception {
        // The lambda can only write to an array element. Each pass advances the main looper by a
        // second, clicks the lock tile and takes the next started Intent, until an Intent was
        // started and the tile's status text matches. Each click consumes its Intent, and only the
        // last one is opened.
        Intent[] started = new Intent[1];
        assertTrue(waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.findViewById(R.id.rl_carcontrol_centerlock).performClick();
            return (started[0] = shadowOf(home).getNextStartedActivity()) != null && shown.equals(text(home, R.id.control_door_status));
        }));
        // The lock tile starts its screen with controltype "centerLock", the same type part()
        // passes.
        assertEquals("centerLock", started[0].getStringExtra("controltype"));
        return open(ControlCarActivity.class, started[0]);
    }

    @Test
    public void unlockAndLockWithThePinFromTheControlPageShowTheNewLockState() throws Exception {
        // login returns the Intent the home screen is built from. The control tab must be selected
        // before the lock tile is clicked.
        HomeManagerActivity home = Robolectric.buildActivity(HomeManagerActivity.class, login(PHONE, PASS)).setup().get();
        home.findViewById(R.id.home_tab_control).performClick();
        ControlCarActivity screen = lockScreen(home, "车锁 关闭");
        assertEquals("车锁当前状态：", text(screen, R.id.control_service_state));
        assertEquals("关闭", text(screen, R.id.control_service_status));
        assertEquals("更新于：2026-12-17 08:00:00", text(screen, R.id.control_service_time));

        // The open button shows the PIN pad, and typing the full PIN sends the command.
        screen.findViewById(R.id.control_service_open).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.control_pin_layout).getVisibility());
        typePin(screen.findViewById(R.id.passwordView), PIN);

        assertTrue(commandEnds(screen, "操作成功"));
        assertEquals("true", status(VIN).getString("carLocked"));
        // The confirm bar appears once the result is shown, and clicking it finishes the screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.control_service_bar_sure).getVisibility());
        screen.findViewById(R.id.control_service_bar_sure).performClick();
        assertTrue(screen.isFinishing());

        // the page shows the lock open; locking closes it again
        ControlCarActivity lock = lockScreen(home, "车锁 开启");
        assertEquals("开启", text(lock, R.id.control_service_status));
        lock.findViewById(R.id.control_service_close).performClick();
        typePin(lock.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(lock, "操作成功"));
        assertEquals("false", status(VIN).getString("carLocked"));
        lockScreen(home, "车锁 关闭");
    }

    /** An account the owner authorised commands the owner's car with its own PIN. */
    @Test
    public void anAuthorisedAccountCommandsTheOwnersCarWithItsOwnPin() throws Exception {
        // A second account that points at the owner through ownerId, with its own PIN and the
        // owner's checkCode copied. It is added to the server's users before login.
        JSONObject sub = new JSONObject();
        sub.put("userId", "20000");
        sub.put("userName", "13700000003");
        sub.put("phoneNum", "13700000003");
        sub.put("passWord", "sub12345");
        sub.put("pin", "654321");
        sub.put("ownerId", "10001");
        sub.put("defaultAuth", 1);
        sub.put("checkCode", ControlTestSupport.user("10001").getString("checkCode"));
        StandInServer.db().getJSONArray("users").add(sub);
        login("13700000003", "sub12345");
        ControlCarActivity screen = part("centerLock", "1");
        screen.findViewById(R.id.control_service_open).performClick();
        typePin(screen.findViewById(R.id.passwordView), "654321");

        assertTrue(commandEnds(screen, "操作成功"));
        assertEquals("true", status(VIN).getString("carLocked"));
    }

    @Test
    public void aWrongPinIsRefusedByTheServer() throws Exception {
        login(PHONE, PASS);
        ControlCarActivity screen = part("centerLock", "1");
        screen.findViewById(R.id.control_service_open).performClick();
        // A six-digit PIN that is not the account's, so the server answers with the wrong-code
        // message and the lock flag stays "false".
        typePin(screen.findViewById(R.id.passwordView), "000000");

        assertTrue(commandEnds(screen, "安全码错误"));
        assertEquals("false", status(VIN).getString("carLocked"));
    }

    @Test
    public void anEmptyPinIsNotSent() throws Exception {
        login(PHONE, PASS);
        ControlCarActivity screen = part("windows", "0");
        screen.findViewById(R.id.control_service_open).performClick();
        // An empty PIN produces the toast at once, with no request. The PIN pad stays visible for
        // another try.
        typePin(screen.findViewById(R.id.passwordView), "");
        assertEquals("请输入操作码！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.control_pin_layout).getVisibility());
    }

    @Test
    public void theCarCanRefuseACommand() throws Exception {
        login(PHONE, PASS);
        // With no state and no button click, the PIN pad is typed into directly. The server
        // refuses to open the trunk and trunkOpen stays "false".
        ControlCarActivity screen = open(ControlCarActivity.class, command("backbagopen", null));
        typePin(screen.findViewById(R.id.passwordView), PIN);

        assertTrue(commandEnds(screen, "车辆未解锁，无法打开后备箱"));
        assertEquals("false", status(VIN).getString("trunkOpen"));
    }

    @Test
    public void windowsWhoseAntiPinchIsNotLearntStayOpen() throws Exception {
        // A second account whose car is "LDY0M171000000002". The server refuses to close its
        // windows, and the windows stay open.
        login("13900000002", "pass6789");
        ControlCarActivity screen = part("windows", "1");
        screen.findViewById(R.id.control_service_close).performClick();
        typePin(screen.findViewById(R.id.passwordView), "654321");

        assertTrue(commandEnds(screen, "车窗防仿夹未学习"));
        assertTrue(status("LDY0M171000000002").getJSONObject("windows").getBooleanValue("windowStatus"));
    }

    @Test
    public void aServerErrorShowsControlFailed() throws Exception {
        login(PHONE, PASS);
        ControlCarActivity screen = part("centerLock", "0");
        screen.findViewById(R.id.control_service_close).performClick();
        // Set after the screen opens and before the PIN, so only the command request answers with
        // HTTP 500 and the screen shows its control-failed text.
        StandInServer.failNext("execute/", 500);
        typePin(screen.findViewById(R.id.passwordView), PIN);

        assertTrue(commandEnds(screen, "控制失败"));
    }

    @Test
    public void honkAndFlashIsSentAndTheRefreshUsesTheStoredPin() throws Exception {
        login(PHONE, PASS);
        ControlCarActivity honk = open(ControlCarActivity.class, command("controlmd", null));
        typePin(honk.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(honk, "操作成功"));
        // Writes a known time into the status. The refresh below must copy it into
        // statusTimestamp.
        status(VIN).put("time", "2026-12-17 08:00:00");

        Intent refresh = new Intent();
        // A refresh Intent carries no type and no PIN is typed. The screen sends with the PIN
        // stored by the honk command.
        refresh.putExtra("isRefresh", true);
        ControlCarActivity screen = open(ControlCarActivity.class, refresh);
        assertTrue(commandEnds(screen, "操作成功"));
        assertEquals(status(VIN).getString("statusTimestamp"), status(VIN).getString("time"));
    }

    @Test
    public void theNodeScreenOfTheOlderControlPageUnlocksWithThePin() throws Exception {
        login(PHONE, PASS);
        // The Node screen takes the command from its Intent and sends it once the PIN is typed,
        // with no open button.
        ControlCarNodeActivity screen = open(ControlCarNodeActivity.class, command("centerlockopen", null));
        typePin(screen.findViewById(R.id.passwordView), PIN);
        assertTrue(commandEnds(screen, "操作成功"));
        assertEquals("true", status(VIN).getString("carLocked"));
    }
}
