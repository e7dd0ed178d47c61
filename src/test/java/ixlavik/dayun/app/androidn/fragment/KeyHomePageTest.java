/*
 * Opens the home screen after a real login and checks the Bluetooth key's life on it, with a
 * KeyCarModule from car() standing in the test's car and the module's posted events read through
 * posted(). The first test watches the page log the key in and connect; the second clears every
 * key binding so the page offers to create one, walks the creation screens and waits for the
 * reconnect; the third goes from the control tab's Bluetooth panel to the lock screen and back.
 * Each test stores its car module in the field so that after() can tear it down.
 */
package ixlavik.dayun.app.androidn.fragment;

import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.loginAndOpenHome;
import static ixlavik.dayun.app.androidn.fragment.HomeTestSupport.page;
import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.await;
import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.car;
import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.OWNER;
import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.freshPhone;
import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.grantLocation;
import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.posted;
import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.tearDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.module.ble.activity.BleControlCarActivity;
import ixlavik.dayun.app.androidn.module.ble.activity.BleCreateHelpStep1Activity;
import ixlavik.dayun.app.androidn.module.ble.activity.BleCreateHelpStep3Activity;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkLoginType;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkConnectType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.KeyCarModule;
import stubserver.StandInServer;

/** The key on the home page: SDK start and key login as the page opens, then the connection, shown by the status icon. */
@RunWith(RobolectricTestRunner.class)
public class KeyHomePageTest {
    /**
     * Set by each test through car() and passed to tearDown after the test, so it must be assigned
     * before anything in the test can fail.
     */
    private KeyCarModule car;

    @Before
    public void setUp() throws Exception {
        // Every test starts from freshPhone(null, null) before any car module is made.
        freshPhone(null, null);
    }

    @After
    public void after() {
        tearDown(car);
    }

    /**
     * Reads which resource the status icon's drawable was created from, so the tests can compare
     * it with R.mipmap ids instead of comparing drawables.
     */
    private static int icon(View page) {
        return shadowOf(((ImageView) page.findViewById(R.id.iv_bleStatus)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homePageLogsInAndConnectsTheKey() throws Exception {
        // The car module exists before the home screen opens, because the page starts the SDK and
        // the key login as it opens.
        car = car();
        HomeManagerActivity home = loginAndOpenHome().get();
        View page = page(home, HomeOneFragment.class).getView();
        // The login and the connection happen asynchronously, so each step is awaited; login type
        // 3 comes first, and only then can the connect event and the icon follow.
        assertTrue(await(() -> posted(RxBleSdkLoginType.class, 3)));
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_CONNECTED)));
        // The icon has to be both visible and created from icon_ble_connected; either alone can be
        // true while the page is still changing.
        assertTrue(await(() -> page.findViewById(R.id.iv_bleStatus).getVisibility() == View.VISIBLE
                && icon(page) == R.mipmap.icon_ble_connected));
        // The car module itself records the authentication, showing the connection reached the car
        // and not only the page.
        assertTrue(car.authenticated);
    }

    @Test
    public void createTheKeyFromTheHomePage() throws Exception {
        // With no rows in btBinds the test car has no key, so the page's login posts type 4 and
        // the status icon becomes the create icon.
        StandInServer.db().getJSONArray("btBinds").clear();
        car = car();
        grantLocation();
        HomeManagerActivity home = loginAndOpenHome().get();
        View page = page(home, HomeOneFragment.class).getView();
        assertTrue(await(() -> posted(RxBleSdkLoginType.class, 4)));
        assertEquals(R.mipmap.icon_ble_create, icon(page));

        // Tapping the create icon starts the first help step; step 3 is then built directly from a
        // new intent, so step 2 is not driven here.
        page.findViewById(R.id.iv_bleStatus).performClick();
        Intent step = shadowOf(home).getNextStartedActivity();
        assertEquals(BleCreateHelpStep1Activity.class.getName(), step.getComponent().getClassName());
        Robolectric.buildActivity(BleCreateHelpStep1Activity.class, step).setup();
        BleCreateHelpStep3Activity step3 = Robolectric.buildActivity(BleCreateHelpStep3Activity.class,
                new Intent(home, BleCreateHelpStep3Activity.class)).setup().get();
        // The bind button on step 3 creates the key; success is checked through the toast and
        // through the new btBinds row holding the OWNER phone.
        step3.findViewById(R.id.tv_toBindBle).performClick();

        assertTrue(await(() -> "蓝牙钥匙创建成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(OWNER, StandInServer.db().getJSONArray("btBinds").getJSONObject(0).getString("phone"));
        // the page logs in again and connects with the new key
        assertTrue(await(() -> posted(RxBleSdkLoginType.class, 3)));
        assertTrue(await(() -> icon(page) == R.mipmap.icon_ble_connected));
    }

    @Test
    public void bluetoothPanelOfTheControlPageOpensTheLockPanel() throws Exception {
        car = car();
        grantLocation();
        HomeManagerActivity home = loginAndOpenHome().get();
        // The key is connected before switching to the control tab, so the tab's Bluetooth panel
        // has a live key to act on.
        assertTrue(await(() -> posted(RxBleSdkConnectType.class, BleModuleUtil.CONNECT_CONNECTED)));
        home.findViewById(R.id.home_tab_control).performClick();
        // The control fragment and its view appear after the tab click, so both are awaited before
        // the view is used.
        assertTrue(await(() -> page(home, HomeControl2Fragment.class) != null && page(home, HomeControl2Fragment.class).getView() != null));
        View control = page(home, HomeControl2Fragment.class).getView();
        control.findViewById(R.id.iv_controlBle).performClick();
        control.findViewById(R.id.rl_bleLock).performClick();
        Intent next;
        // Other activities may be started on the way; the loop skips them until the
        // BleControlCarActivity intent is found.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && !BleControlCarActivity.class.getName().equals(next.getComponent().getClassName()));
        // The lock panel must start the control screen with the lock control type.
        assertEquals("type_control_lock", next.getStringExtra("controltype"));

        // unlocking there: the car's new state shows on the panel too
        BleControlCarActivity lock = Robolectric.buildActivity(BleControlCarActivity.class, next).setup().get();
        // Opening on the control screen unlocks the car, and the control tab's lock icon, built
        // earlier, must follow the car's new state.
        lock.findViewById(R.id.iv_open).performClick();
        assertTrue(await(() -> !car.locked && shadowOf(((ImageView) control.findViewById(R.id.iv_bleLock)).getDrawable())
                .getCreatedFromResId() == R.mipmap.ic_hccar_zkopen));
    }
}
