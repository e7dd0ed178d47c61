/*
 * Checks behaviour every screen inherits from BaseActivity. Each test builds real screens under
 * Robolectric, sends a broadcast or posts an EventBus event, then reads the resulting dialog,
 * toast, started Intent or stored token. setUp resets shared test state and then stores a token,
 * so a logout shows up as that token turning into the empty string. Dialog and toast checks go
 * through waitUntil and waitForToast because the screens react only after main-looper work runs.
 */
package ixlavik.dayun.app.androidn.base;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.LoginActivity;
import ixlavik.dayun.app.androidn.activity.OwnAboutActivity;
import ixlavik.dayun.app.androidn.activity.WelcomeActivity;
import ixlavik.dayun.app.androidn.config.Constants;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorLoginInvalidType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorServerCommonType;
import ixlavik.dayun.app.androidn.utils.ActivityManager;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What every screen does through BaseActivity: the "logged in elsewhere" broadcast and the key SDK's error events. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Before
    public void setUp() throws Exception {
        resetAll();
        // A non-empty token lets the logout test prove the token was cleared, since it expects the
        // empty string afterwards.
        PrefHelper.setTokenId(RuntimeEnvironment.getApplication(), "token-1");
    }

    @Test
    public void reloginBroadcastAsksAndConfirmLogsOut() throws Exception {
        HomeManagerActivity home = Robolectric.buildActivity(HomeManagerActivity.class).setup().get();

        home.sendBroadcast(new Intent("ixlavik.dayun.app.androidn.relogin"));

        // The dialog appears after main-looper work, so the test polls for its message rather than
        // reading it once.
        assertTrue(waitUntil(() -> "当前账号已经在其他设备登录，当前客户端退出登录".equals(latestDialogMessage())));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // Confirming the dialog must both start LoginActivity and clear the token checked below.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PrefHelper.getTokenId(home));
    }

    @Test
    public void reloginBroadcastIsIgnoredOnTheWelcomeScreen() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        welcome.sendBroadcast(new Intent("ixlavik.dayun.app.androidn.relogin"));

        // The condition can never hold, so this call only spends waitUntil's wait and its result
        // is ignored; it gives the broadcast time to raise a dialog if the welcome screen did
        // react to it.
        waitUntil(() -> false);
        assertNull(latestDialogMessage());
    }

    /** Quitting closes every screen, and their closing keeps the count: the next last screen leaves no top screen. */
    @Test
    public void quitClosesEveryScreenAndTheLastLaterScreenLeavesNoTop() throws Exception {
        ActivityController<OwnAboutActivity> first = Robolectric.buildActivity(OwnAboutActivity.class).setup();
        ActivityController<OwnAboutActivity> second = Robolectric.buildActivity(OwnAboutActivity.class).setup();

        second.get().sendBroadcast(new Intent(Constants.QUIT_APP_CLOSE));
        // Running the main looper delivers the broadcast to both screens; without it neither would
        // be finishing yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().isFinishing() && second.get().isFinishing());
        // Both finished screens are taken through destroy so ActivityManager sees them close,
        // which the check on the next screen depends on.
        first.pause().stop().destroy();
        second.pause().stop().destroy();

        // A fresh screen opened and fully destroyed after the quit must leave getTopActivity null,
        // showing the two earlier screens left ActivityManager when they closed.
        Robolectric.buildActivity(OwnAboutActivity.class).setup().pause().stop().destroy();
        assertNull(ActivityManager.getInstance().getTopActivity());
    }

    @Test
    public void keyServerErrorShowsItsMessageAndInvalidKeyLoginOffersLogin() throws Exception {
        HomeManagerActivity home = Robolectric.buildActivity(HomeManagerActivity.class).setup().get();

        EventBus.getDefault().post(new RxBleSdkErrorServerCommonType(0, "服务器繁忙"));
        assertTrue(waitForToast("服务器繁忙"));

        // The event's message is empty, so the dialog text checked below comes from the screen,
        // not from the event.
        EventBus.getDefault().post(new RxBleSdkErrorLoginInvalidType(0, ""));
        // Advances the main looper by half a second so work posted with a delay can run before the
        // dialog is polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(waitUntil(() -> "蓝牙登录失效，将影响蓝牙正常使用".equals(latestDialogMessage())));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
