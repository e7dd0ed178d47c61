package ixlavik.dayun.app.androidn.module.ble;

import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.service.BleManager;

import ixlavik.dayun.app.androidn.module.BleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

/** The SDK's calls no screen makes, through the key platform stand-in: bind check, device info, grant update, switch vehicle, unbind. */
@RunWith(RobolectricTestRunner.class)
public class KeySdkCallsTest {
    /**
     * Every message the SDK sent to handler, in arrival order; answer() returns the newest one.
     */
    private final List<Message> answers = new ArrayList<>();
    /**
     * Bound to the main looper, so answers are only delivered while await idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the original Message after handleMessage returns,
            // which would reset its what and other fields.
            answers.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        freshPhone(OWNER, OWNER_PASS);
        keyLogin(3);
    }

    @After
    public void after() {
        tearDown(null);
    }

    /**
     * Counts the answers before waiting and needs at least one more, so an answer from an earlier
     * call cannot satisfy this wait; fails the test if none arrives within await's 30 s.
     */
    private Message answer() throws InterruptedException {
        int seen = answers.size();
        assertTrue(await(() -> answers.size() > seen));
        return answers.get(answers.size() - 1);
    }

    @Test
    public void bindCheckDeviceInfoGrantUpdateSwitchAndUnbind() throws Exception {
        BleManager sdk = BleManager.getInstance();
        sdk.isBleBind(BleConfig.BLE_HOST, VIN, handler);
        assertEquals(1, answer().what);

        sdk.sdkGetDeviceInfo(VIN, BleConfig.BLE_HOST, handler);
        // The device-info call is checked by waiting until the SDK's bluetoothaddress field holds
        // the car's address, not through the handler.
        assertTrue(await(() -> "C0:5A:1E:00:00:01".equals(sdk.bluetoothaddress)));

        sdk.sdkAuthBLE(OWNER, VIN, OTHER, "2", "李四", 1000L, System.currentTimeMillis() + 3_600_000L, BleConfig.BLE_HOST, handler);
        assertEquals(1, answer().what);
        JSONObject grant = StandInServer.db().getJSONArray("btGrants").getJSONObject(0);
        // Two hours out (7_200_000 ms), so it differs from the one-hour end. The check below reads
        // the grant object taken before the update, so it passes only if the server changes that
        // record in place.
        long end = System.currentTimeMillis() + 7_200_000L;
        sdk.updataAuthTime(grant.getString("bindNo"), grant.getString("authCode"), VIN, 2000L, end, "李四", BleConfig.BLE_HOST, handler);
        assertEquals(1, answer().what);
        assertEquals(end, grant.getLongValue("endTime"));

        sdk.tranVehicle(VIN, BleConfig.BLE_HOST, handler);
        // Switching the vehicle answers 2 and leaves the car's address in the SDK's settings under
        // btAddress.
        assertEquals(2, answer().what);
        assertEquals("C0:5A:1E:00:00:01", com.dorvavel.Utils.SettingUtils.getParam(sdk.context, "btAddress", "").toString());

        sdk.sdkUnBindVehicle(VIN, BleConfig.BLE_HOST, handler);
        assertEquals(1, answer().what);
        assertTrue(StandInServer.db().getJSONArray("btBinds").isEmpty());
        assertTrue(StandInServer.db().getJSONArray("btGrants").isEmpty());
        sdk.isBleBind(BleConfig.BLE_HOST, VIN, handler);
        // After the unbind, the same bind check that answered 1 now answers 4.
        assertEquals(4, answer().what);
    }
}
