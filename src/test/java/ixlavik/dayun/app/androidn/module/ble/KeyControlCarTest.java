package ixlavik.dayun.app.androidn.module.ble;

import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dorvavel.Utils.SettingUtils;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.StartTestSupport;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.activity.BleControlCarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.KeyCarModule;

/** BleControlCarActivity's commands over the key connection, each answered by the car's changed state. */
@RunWith(RobolectricTestRunner.class)
public class KeyControlCarTest {
    private KeyCarModule car;

    @Before
    public void setUp() throws Exception {
        freshPhone(OWNER, OWNER_PASS);
        // Location permission is granted before any panel is opened.
        grantLocation();
        car = car();
    }

    @After
    public void after() {
        tearDown(car);
    }

    /**
     * Each call builds a new activity through setup, so every panel starts from its freshly
     * created state; "controltype" chooses which command it drives.
     */
    private static BleControlCarActivity panel(String type) {
        return Robolectric.buildActivity(BleControlCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BleControlCarActivity.class).putExtra("controltype", type))
                .setup().get();
    }

    private static String text(BleControlCarActivity a, int id) {
        // Throws if the id is not a TextView in that activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unlockThenLockFromTheLockPanel() throws Exception {
        keyConnect();
        BleControlCarActivity lock = panel("type_control_lock");
        assertEquals("车锁当前状态：", text(lock, R.id.tv_moduleNameStatus));
        // Before any command the lock panel shows the closed state, matching car.locked being
        // true.
        assertEquals("关闭", text(lock, R.id.tv_carModuleStatus));

        lock.findViewById(R.id.iv_open).performClick();
        assertTrue(await(() -> "操作成功".equals(text(lock, R.id.tv_barStatus))));
        assertFalse(car.locked);
        // Checked without waiting, because the status text is expected to be set by the time the
        // success text appears.
        assertEquals("打开", text(lock, R.id.tv_carModuleStatus));

        // The close command goes through a second, new lock panel instead of the first one.
        BleControlCarActivity again = panel("type_control_lock");
        again.findViewById(R.id.iv_close).performClick();
        assertTrue(await(() -> "操作成功".equals(text(again, R.id.tv_barStatus))));
        assertTrue(car.locked);
    }

    @Test
    public void windowsTrunkStartAndFindCarChangeTheCar() throws Exception {
        keyConnect();
        BleControlCarActivity window = panel("type_control_window");
        window.findViewById(R.id.iv_open).performClick();
        assertTrue(await(() -> "操作成功".equals(text(window, R.id.tv_barStatus))));
        assertTrue(car.windowsOpen);

        // trunk, authorised start and find car send their command as the panel opens
        BleControlCarActivity trunk = panel("type_control_backbag");
        // The trunk panel expects its own success text, which also asks the user to open the door
        // by hand.
        assertTrue(await(() -> "操作成功，请手动开门".equals(text(trunk, R.id.tv_barStatus))));
        assertTrue(car.trunkOpen);

        BleControlCarActivity start = panel("type_control_auth_start");
        assertTrue(await(() -> "操作成功".equals(text(start, R.id.tv_barStatus))));
        assertTrue(car.started);
        // Waited on separately because the module status may update after the bar's success text.
        assertTrue(await(() -> "授权当前状态：打开".equals(text(start, R.id.tv_moduleNameStatus) + text(start, R.id.tv_carModuleStatus))));

        BleControlCarActivity find = panel("type_control_find_car");
        assertTrue(await(() -> "操作成功".equals(text(find, R.id.tv_barStatus))));
        assertTrue(car.findCarLights);
        assertEquals("寻车当前状态：已寻车", text(find, R.id.tv_moduleNameStatus) + text(find, R.id.tv_carModuleStatus));
    }

    @Test
    public void notConnectedFailsAtOnce() throws Exception {
        // Logged in but not connected, so the command is expected to fail immediately instead of
        // timing out.
        keyLogin(3);
        BleControlCarActivity lock = panel("type_control_lock");
        lock.findViewById(R.id.iv_close).performClick();
        assertTrue(await(() -> "控制失败：蓝牙未连接".equals(text(lock, R.id.tv_barStatus))));
    }

    @Test
    public void expiredOfflineKeyIsRefused() throws Exception {
        keyConnect();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the phone look offline, so the offline key's end time
        // decides.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pass(1500); // key requests still under way land first
        // The stored end time is one second before now, in milliseconds saved as a String
        // parameter, so the key counts as expired.
        SettingUtils.setParam(app, "keyOffEndTime", String.valueOf(System.currentTimeMillis() - 1000), "String");
        BleControlCarActivity lock = panel("type_control_lock");
        lock.findViewById(R.id.iv_open).performClick();
        // The wait's result is not asserted; the assertEquals below reports the actual text if the
        // wait timed out.
        await(() -> "控制失败：离线钥匙已经过期".equals(text(lock, R.id.tv_barStatus)));
        assertEquals("控制失败：离线钥匙已经过期", text(lock, R.id.tv_barStatus));
        // The car stays locked, showing the refused command never reached it.
        assertTrue(car.locked);
    }

    @Test
    public void phoneBluetoothSwitchedOffClosesThePanel() throws Exception {
        keyConnect();
        BleControlCarActivity lock = panel("type_control_lock");
        // The shadow adapter is switched off and the broadcast is sent as well; receivers learn of
        // the change only from the broadcast.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.STATE_OFF));
        assertTrue(await(() -> "手机蓝牙已关闭，请打开重新连接后操作".equals(StartTestSupport.latestDialogMessage())));
        assertFalse(BleConfig.isHasOpenMobileBle);
        // Confirming the dialog is what finishes the panel.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void bluetoothSwitchedOffAfterTheResultKeepsTheResult() throws Exception {
        keyConnect();
        BleControlCarActivity lock = panel("type_control_lock");
        lock.findViewById(R.id.iv_open).performClick();
        assertTrue(await(() -> "操作成功".equals(text(lock, R.id.tv_barStatus))));
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.STATE_OFF));
        // Gives the receivers time to run before checking that the earlier success text was not
        // overwritten.
        pass(1000);
        assertEquals("操作成功", text(lock, R.id.tv_barStatus));
        assertEquals("手机蓝牙已关闭，请打开重新连接后操作", StartTestSupport.latestDialogMessage());
    }
}
