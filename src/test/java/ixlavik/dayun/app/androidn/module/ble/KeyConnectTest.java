package ixlavik.dayun.app.androidn.module.ble;

import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvavel.service.BleManager;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.fragment.HomeControl2Fragment;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkConnectType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkLoginType;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;
import ixlavik.dayun.app.androidn.module.ble.activity.BleCreateHelpActivity;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorNoLoginType;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.KeyCarModule;
import stubserver.StandInServer;

/**
 * Key login and connection as the home page drives them through BleModuleUtil: SDK start, platform login (the car is
 * bound), scan, GATT link to the stand-in car module, key from the platform, passcode authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyConnectTest {
    /**
     * Created fresh for each test in setUp and handed to tearDown afterwards; the assertions read
     * its public flags such as authenticated.
     */
    private KeyCarModule car;

    @Before
    public void setUp() throws Exception {
        // Phone state is reset before the car handle is created, so every test starts signed in as
        // the owner with no key session left over.
        freshPhone(OWNER, OWNER_PASS);
        car = car();
    }

    @After
    public void after() {
        tearDown(car);
    }

    @Test
    public void loginThenConnectAuthenticatesWithTheCar() throws Exception {
        // Init comes first; the login call and the later connect request run on the SDK it starts.
        BleModuleUtil.getInstance().bleModuleInit();
        BleModuleUtil.getInstance().bleModuleLogin(PrefHelper.getCheckCode());
        // The login answer has to be posted with code 3 before connecting; connecting before that
        // answer is the case connectWithoutKeyLoginAsksToLogIn covers.
        assertTrue(await(() -> posted(RxBleSdkLoginType.class, 3)));

        BleModuleUtil.getInstance().bleModuleRequestConnect(0);
        // The assertions below read state that is set only once this connected event has been
        // posted, so they follow the wait.
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_CONNECTED)));
        assertTrue(car.authenticated);
        assertTrue(BleConfig.isAlreadyConnected());
        // After a successful link, the in-progress connect flag is expected to be cleared again.
        assertFalse(BleConfig.isHandleConnectBle);
        // the platform handed out keys for this car to the owner's phone
        assertEquals(OWNER, StandInServer.db().getJSONArray("btKeys").getJSONObject(0).getString("phone"));
    }

    @Test
    public void screenOnConnectsThroughTheRegisteredReceiver() throws Exception {
        keyLogin(3);
        BleConfig.isAlreadyCreateDevcie = true; // what the home page sets on this login answer
        // No connect method is called here, so a connected event can only come from a screen-on
        // receiver the app has registered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_CONNECTED)));
        assertTrue(car.authenticated);
    }

    @Test
    public void lostConnectionIsReportedAndTheLoopReconnects() throws Exception {
        // the home page connects the key; the control page shows its Bluetooth panel
        HomeManagerActivity home = Robolectric.buildActivity(HomeManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeManagerActivity.class)).setup().get();
        // Only setting up the home activity precedes this wait, so the home page itself must start
        // login and connection.
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_CONNECTED)));
        home.findViewById(R.id.home_tab_control).performClick();
        // Looks up the control fragment among the attached fragments; get() throws if the control
        // tab did not add it.
        View panel = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeControl2Fragment).findFirst().get().getView();
        panel.findViewById(R.id.iv_controlBle).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_bleControlLayout).getVisibility());
        // The loop listener is started only after the panel is checked, so the reconnect awaited
        // below is driven by this loop.
        BleModuleUtil.getInstance().startBleLoopListener();
        events.clear();
        car.loseConnection();
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_DISCONNECTED)));
        // the panel drops back to the connect bar, its key buttons hidden
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_bleConnect).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.ll_bleControlLayout).getVisibility());
        // A second connected event, after the disconnect, shows the loop relinked and
        // re-authenticated without a new connect call.
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_CONNECTED)));
        assertTrue(car.authenticated);
    }

    @Test
    public void logoutDisconnects() throws Exception {
        keyConnect();
        Robolectric.buildActivity(BleCreateHelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BleCreateHelpActivity.class)).setup();
        LoginUtil.toLogin(false);
        // Both the app side and the car side have to show the link gone; a one-sided drop keeps
        // the wait running.
        assertTrue(await(() -> !BleConfig.isAlreadyConnected() && !car.authenticated));
    }

    @Test
    public void connectWithoutKeyLoginAsksToLogIn() throws Exception {
        BleModuleUtil.getInstance().bleModuleInit();
        BleModuleUtil.getInstance().bleModuleRequestConnect(0);
        // Without a key login, the connect request is expected to post code 9 and a separate
        // no-login error event.
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, 9)));
        assertNotNull(last(RxBleSdkErrorNoLoginType.class));
        assertFalse(BleConfig.isHandleConnectBle);
    }

    @Test
    public void carWithoutKeyAndOfflineLogin() throws Exception {
        keyLogin(3);
        BleModuleUtil.getInstance().bleModuleOfflineLogin();
        // An offline login is attempted after an online one has succeeded and is expected to post
        // code 5.
        assertTrue(await(() -> posted(RxBleSdkLoginType.class, 5)));
        // the other user's car has no key module bound
        freshPhone(OTHER, "pass6789");
        keyLogin(4);
    }

    @Test
    public void noCarInReachTimesOut() throws Exception {
        // The car stops before login, so the scan that the connect request starts finds nothing
        // and ends with CONNECT_FAILED.
        car.stop();
        keyLogin(3);
        BleModuleUtil.getInstance().bleModuleRequestConnect(0);
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_FAILED)));
        // The failure text checked is the scan-timeout, device-not-found message.
        assertEquals("扫描设备超时，未找到对应设备", last(RxBleSdkConnectType.class).getMsg());
    }

    @Test
    public void wrongPasscodeIsNotAuthenticated() throws Exception {
        // Changing the module's matchCode on the server means the passcode handed to the phone no
        // longer matches the car.
        StandInServer.db().getJSONArray("btModules").getJSONObject(0).put("matchCode", "135790");
        keyLogin(3);
        BleModuleUtil.getInstance().bleModuleRequestConnect(0);
        // No connected event will come, so the wait counts frames the car received that have
        // "0807" at index 10, requiring at least three.
        assertTrue(await(() -> car.frames().stream().filter(f -> f.startsWith("0807", 10)).count() >= 3));
        assertFalse(car.authenticated);
        // Checked once, without waiting, after the repeated frames show the attempts went through.
        assertFalse(posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_CONNECTED));
    }

    @Test
    public void carHeldByAnotherPhoneIsNotConnected() throws Exception {
        // The car reports itself held by another phone before login and connect are attempted.
        car.connectedElsewhere(true);
        keyLogin(3);
        BleModuleUtil.getInstance().bleModuleRequestConnect(0);
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_FAILED)));
        assertEquals("蓝牙正在扫描中且已被连接", last(RxBleSdkConnectType.class).getMsg());
        assertFalse(BleConfig.isAlreadyConnected());
    }
}
