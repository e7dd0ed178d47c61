package ixlavik.dayun.app.androidn.module.ble;

import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvavel.service.BleManager;

import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkConnectType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkLoginType;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.KeyCarModule;
import stubserver.StandInServer;

/**
 * Key login and connection as the home page drives them through BleModuleUtil: SDK start, platform login (the car is
 * bound), scan, GATT link to the stand-in car module, key from the platform, passcode authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyConnectTest {
    private KeyCarModule car;

    @Before
    public void setUp() throws Exception {
        freshPhone(OWNER, OWNER_PASS);
        car = car();
    }

    @After
    public void after() {
        tearDown(car);
    }

    @Test
    public void loginThenConnectAuthenticatesWithTheCar() throws Exception {
        BleModuleUtil.getInstance().bleModuleInit();
        BleModuleUtil.getInstance().bleModuleLogin(PrefHelper.getCheckCode());
        assertTrue(await(() -> posted(RxBleSdkLoginType.class, 3)));

        BleModuleUtil.getInstance().bleModuleRequestConnect(0);
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_CONNECTED)));
        assertTrue(car.authenticated);
        assertTrue(BleConfig.isAlreadyConnected());
        assertFalse(BleConfig.isHandleConnectBle);
        // the platform handed out keys for this car to the owner's phone
        assertEquals(OWNER, StandInServer.db().getJSONArray("btKeys").getJSONObject(0).getString("phone"));
    }
}
