/*
 * Feeds hex frames from the car into GattBroadcastReceiver, the way a data-available broadcast
 * would, and checks what BleManager makes of them. setUp builds a fresh manager on the test
 * application, records each CarStateNew passed to the state listener and each onAuthChange status,
 * and wraps the manager in a receiver. Frames whose bodies are encrypted are built by sealed with
 * TEACrypto's module key; 0807 and 0810 frames are sent plain. Assertions read the latest recorded
 * state and manager flags such as isCertification.
 */
package com.dorvavel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dorvavel.Interface.ConnectStatusInterface;
import com.dorvavel.Utils.PublicUtils;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.Utils.TEACrypto;
import com.dorvavel.bean.CarStateNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The car-to-phone frames as GattBroadcastReceiver hands them to BleManager: 0806 authentication
 * status and 0805 learn reply (8-byte body encrypted with the module key), 0810 status blocks
 * (plain), each parsed by CommandFactoryNew's receive methods into the CarStateNew the listener gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarFramesTest {
    private Application app;
    private BleManager manager;
    private GattBroadcastReceiver receiver;
    /**
     * Every state the manager reports, in order; tests read the last one.
     */
    private final List<CarStateNew> states = new ArrayList<>();
    /**
     * Statuses from onAuthChange; an empty list means no auth change was reported.
     */
    private final List<Integer> auth = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh manager per test, so isCertification and earlier error flags do not carry over
        // from another test.
        BleManager.mInstance = null;
        manager = BleManager.getInstance();
        // Set directly to the test application; the 0805 test reads the manager's saved setting
        // from that same context.
        manager.context = app;
        manager.setCarStateLisener(states::add);
        manager.setBleConnlistener(new ConnectStatusInterface() {
            @Override
            public void onAuthChange(int status) {
                auth.add(status);
            }

            @Override
            public void scanning(int status) {
            }

            @Override
            public void connFiled(int status) {
            }

            @Override
            public void connSucc(int status) {
            }

            @Override
            public void onItemClick(int position, String bid, boolean state) {
            }

            @Override
            public void onRssiChange(int status) {
            }
        });
        receiver = new GattBroadcastReceiver(manager);
    }

    @After
    public void tearDown() {
        BleManager.mInstance = null;
    }

    /**
     * Wraps the hex in the action and extra the receiver reads, as a GATT data broadcast would
     * carry it.
     */
    private void carSends(String hex) {
        receiver.onReceive(app, new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", hex));
    }

    /** header SK SEQ APPID + body encrypted with the module key + trailer, as the module sends it. */
    private static String sealed(String appId, String body) {
        // The bytes are encrypted in place, so callers pass exactly 8 bytes of hex; the result is
        // re-encoded as hex between the header and trailer.
        byte[] b = PublicUtils.HexString2Bytes(body);
        TEACrypto.xxtea_long_encrypt(b, 8, TEACrypto.u8_key);
        return "00000000" + "02" + appId + TEACrypto.byte2HexStr(b) + "00";
    }

    @Test
    public void status0806WithPasscodeBits01Authenticates() {
        // Passcode bits 01 set isCertification and report status 1; the other bytes fill the
        // error, all-error and version fields.
        carSends(sealed("0806", "08005A0017000000"));
        assertTrue(manager.isCertification);
        assertEquals(List.of(1), auth);
        CarStateNew state = states.get(states.size() - 1);
        assertEquals("01", state.getAuthenticatte_Passcode());
        assertEquals("0", state.getPEPS_SkTimeErr());
        assertEquals("0", state.getPEPS_KeyCountHighErr());
        assertEquals("5A", state.getPEPS_AllErr());
        assertEquals("17", state.getPEPS_HostMCUsoftwareVersion());

        // the same frame again is ignored
        carSends(sealed("0806", "08005A0017000000"));
        // A repeated identical frame produces no second auth change.
        assertEquals(1, auth.size());
    }

    @Test
    public void status0806ErrorBitsAndOtherPasscodeResults() {
        // A first byte of F3 sets several error bits at once along with a passcode result other
        // than 01, so no auth change is reported.
        carSends(sealed("0806", "F301000000000000"));
        CarStateNew state = states.get(states.size() - 1);
        assertFalse(manager.isCertification);
        assertTrue(auth.isEmpty());
        assertEquals("10", state.getAuthenticatte_Passcode());
        assertEquals("1", state.getPEPS_SkTimeErr());
        assertEquals("1", state.getPEPS_KeyCountLowErr());
        assertEquals("1", state.getPEPS_ChecksumErr());
        assertEquals("011", state.getPEPS_Vincheck());
        assertEquals("1", state.getPEPS_KeyCountHighErr());
        // The high key-count error also raises the manager's keyCountHignErr flag.
        assertTrue(manager.keyCountHignErr);
    }

    @Test
    public void reply0807With00AuthenticatesAlsoWithDebugOff() {
        // A plain 0807 reply byte of 00 authenticates; 81 clears isCertification again.
        carSends("00000000" + "02" + "0807" + "00");
        assertTrue(manager.isCertification);
        assertEquals(List.of(1), auth);

        carSends("00000000" + "02" + "0807" + "81");
        assertFalse(manager.isCertification);
    }

    @Test
    public void reply0805With01MeansPhoneInfoLearned() {
        // Reply byte 01 is reported as Auth805 01 and stores success under isSucessWriteInfo; byte
        // 80 is reported as 02.
        carSends(sealed("0805", "0100000000000000"));
        assertEquals("01", states.get(states.size() - 1).getAuth805());
        assertEquals("success", SettingUtils.getParam(app, "isSucessWriteInfo", "").toString());
        carSends(sealed("0805", "8000000000000000"));
        assertEquals("02", states.get(states.size() - 1).getAuth805());
    }

    @Test
    public void status0810SetsDoorsWindowsTrunkAndLights() {
        // The 0810 header is followed by 8-byte blocks in the order 0x302, 0x334, 0x375, 0x3D8.
        String b302 = "01" + "00" + "A0" + "01" + "00" + "00" + "00" + "00"; // RKE unlock, trunk ajar, both turn lights
        String b334 = "00" + "08" + "00" + "00" + "00" + "20" + "00" + "00"; // driver door unlocked, virtual key start 1
        String b375 = "00" + "00" + "32" + "00" + "00" + "00" + "00" + "00"; // right front window 50%
        String b3D8 = "00" + "00" + "00" + "00" + "01" + "00" + "00" + "00"; // trunk alarm mode 1
        carSends("00000000" + "02" + "0810" + b302 + b334 + b375 + b3D8);
        CarStateNew s = states.get(states.size() - 1);
        assertEquals("1", s.getBCM_RKEUnlockStatus());
        assertEquals("1", s.getBCM_TrunkAjarStatus());
        assertEquals("1", s.getBCM_RightTurnLightStatus());
        assertEquals("1", s.getBCM_LeftTurnLightStatus());
        assertEquals("1", s.getBCM_DriverDoorLockStatus());
        assertEquals("1", s.getBCM_VirtualKeyStartStatus());
        // The window byte 0x32 is 50 decimal and is reported with a percent sign; a 0 byte gives
        // 0%.
        assertEquals("50%", s.getPWU_RFWindPositionStatus());
        assertEquals("0%", s.getPWU_LFWindPositionStatus());
        assertEquals("1", s.getBCM_TrunkAlarmModeStatus());

        // locked, windows shut, lights off; without the 0x3D8 block the trunk alarm keeps its value
        carSends("00000000" + "02" + "0810" + "00".repeat(8) + "00".repeat(8) + "00".repeat(8));
        // Only three blocks were sent, so the trunk alarm field still shows 1 from the previous
        // frame, while the other fields reset to 0.
        s = states.get(states.size() - 1);
        assertEquals("0", s.getBCM_DriverDoorLockStatus());
        assertEquals("0%", s.getPWU_RFWindPositionStatus());
        assertEquals("0", s.getBCM_TrunkAjarStatus());
        assertEquals("0", s.getBCM_LeftTurnLightStatus());
        assertEquals("1", s.getBCM_TrunkAlarmModeStatus());
    }
}
