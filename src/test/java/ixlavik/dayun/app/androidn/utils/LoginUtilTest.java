/*
 * Checks LoginUtil.toLogin while a HomeManagerActivity is running: it must start LoginActivity,
 * finish the home screen and empty the login values that setUp stored through PrefHelper. A second
 * call before any new login starts nothing. Called with true, the started intent carries a
 * "logout" extra of 0; called with false, it carries no such extra.
 */
package ixlavik.dayun.app.androidn.utils;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logout: LoginUtil.toLogin clears the stored login and goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Runs before the preferences are written, so the values below are the only stored login.
        resetAll();
        app = RuntimeEnvironment.getApplication();
        // A stored login, as LoginActivity leaves it.
        PrefHelper.setTokenId(app, "token-1");
        PrefHelper.setCheckCode("a1b2c3d4e5f60718");
        PrefHelper.setUserId(app, "10001");
        PrefHelper.setVehicleVin(app, "LDY0S171000000001");
        PrefHelper.setVehiclePin(app, "123456");
        PrefHelper.setPhoneNumber(app, "13800000001");
        PrefHelper.setUserInfo(app, "{\"userId\":\"10001\"}");
    }

    @Test
    public void toLoginClearsTheStoredLoginAndOpensLogin() throws Exception {
        // Built and set up so that a started activity can be read from its shadow; the test
        // expects toLogin to start LoginActivity from this screen and finish it.
        HomeManagerActivity home = Robolectric.buildActivity(HomeManagerActivity.class,
                new Intent(app, HomeManagerActivity.class)).setup().get();

        LoginUtil.toLogin(false);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // With false there must be no "logout" extra at all, not merely a zero one.
        assertFalse(next.hasExtra("logout"));
        assertTrue(home.isFinishing());
        // Each of these values must read back as the empty string.
        assertEquals("", PrefHelper.getTokenId(app));
        assertEquals("", PrefHelper.getCheckCode());
        assertEquals("", PrefHelper.getUserId(app));
        assertEquals("", PrefHelper.getVehicleVin(app));
        assertEquals("", PrefHelper.getVehiclePin(app));
        assertEquals("", PrefHelper.getUserInfo(app));

        // Only the first call acts until a login resets the flag.
        LoginUtil.toLogin(false);
        // getNextStartedActivity removes the intent it returns, so null here means the second call
        // started no new activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void reLoginAsksLoginToShowTheNotice() throws Exception {
        HomeManagerActivity home = Robolectric.buildActivity(HomeManagerActivity.class,
                new Intent(app, HomeManagerActivity.class)).setup().get();

        LoginUtil.toLogin(true);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 separates a missing extra from one that is present with the value 0.
        assertEquals(0, next.getIntExtra("logout", -1));
    }
}
