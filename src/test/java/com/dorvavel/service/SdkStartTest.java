/*
 * Starts the SDK through BleManager.initManager on an application whose bindService calls are
 * answered with the binders of services set up here, then checks what the start left in place. The
 * first test checks that both services reached the manager and that the app id went to settings
 * while the secret key went to the manager. It then checks that BluetoothService's connected
 * broadcast sets isConnect and that an adapter STATE_OFF broadcast reaches the listener. The
 * second test turns Bluetooth support off and reads requestConn's answer. tearDown clears
 * isConnect and the singleton so each test gets a new manager.
 */
package com.dorvavel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvavel.Interface.BleLisener;
import com.dorvavel.Utils.SettingUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK start (BleManager.initManager): both services bound and handed to the manager, the app's
 * keys kept, and the receivers listening: the GATT broadcasts of BluetoothService and the adapter
 * state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStartTest {
    private BleManager manager;

    @After
    public void tearDown() {
        // manager is still null when a test failed before getInstance.
        if (manager != null) {
            manager.isConnect = false;
        }
        BleManager.mInstance = null;
    }

    @Test
    public void initManagerBindsTheServicesAndListens() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService bluetooth = Robolectric.setupService(BluetoothService.class);
        ScanService scan = Robolectric.setupService(ScanService.class);
        // Registering each service's own binder for its exact Intent makes bindService hand that
        // binder back, which is why the manager ends up holding these very instances.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothService.class),
                new ComponentName(app, BluetoothService.class), bluetooth.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ScanService.class),
                new ComponentName(app, ScanService.class), scan.onBind(null));
        BleManager.mInstance = null;
        manager = BleManager.getInstance();
        List<String> adapter = new ArrayList<>();
        // Set before initManager, so the listener is in place when the adapter receiver starts
        // listening.
        manager.bleLisener = new BleLisener() {
            @Override
            public void onBleOpen() {
                adapter.add("open");
            }

            @Override
            public void onBleClose() {
                adapter.add("close");
            }
        };

        manager.initManager(app, "app-01", "secret-77");
        // The bind callbacks arrive as main-looper messages, so the looper is idled before the
        // manager's fields are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(bluetooth, manager.mBluetoothService);
        assertSame(scan, manager.scanService);
        assertEquals("app-01", SettingUtils.getParam(app, "appId", ""));
        assertEquals("secret-77", manager.getSecretkey());

        assertFalse(manager.isConnect);
        // The broadcast is delivered on the next idle to the receiver initManager registered,
        // which sets isConnect.
        bluetooth.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isConnect);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("close", adapter.get(0));
    }

    @Test
    public void aPhoneWithoutBluetoothIsToldSoAndStopsTheSdk() {
        // With support off, Robolectric's BluetoothAdapter.getDefaultAdapter returns null, so the
        // manager starts without an adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Application app = RuntimeEnvironment.getApplication();
        // Only ScanService is bound in this test.
        ScanService scan = Robolectric.setupService(ScanService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ScanService.class),
                new ComponentName(app, ScanService.class), scan.onBind(null));
        BleManager.mInstance = null;
        manager = BleManager.getInstance();
        manager.initManager(app, "app-01", "secret-77");
        SettingUtils.setParam(app, "token", "t-1", "String");
        List<Integer> answers = new ArrayList<>();
        manager.requestConn("13800000001", "LDY0S171000000001", 10, "http://app.example:7107",
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        answers.add(msg.what);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first message sent to the handler is checked.
        assertEquals(101, (int) answers.get(0));

        // what logging out does (LoginUtil.resetBle)
        manager.disconnect();
        // disconnect leaves isConnect false, as it is after logging out.
        assertFalse(manager.isConnect);
    }
}
