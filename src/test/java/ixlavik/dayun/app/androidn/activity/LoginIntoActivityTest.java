/*
 * Checks the landing screen: its login button starts LoginActivity, and a broadcast with the
 * action register_close finishes it.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ixlavik.dayun.app.androidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The landing page: its button leads to the login screen, and the end of a registration closes it. */
@RunWith(RobolectricTestRunner.class)
public class LoginIntoActivityTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
    }

    private LoginIntoActivity open() {
        return Robolectric.buildActivity(LoginIntoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginIntoActivity.class)).setup().get();
    }

    @Test
    public void loginButtonOpensTheLoginScreen() {
        LoginIntoActivity landing = open();
        landing.findViewById(R.id.login_button_layout).performClick();
        // The click starts the screen directly, so the intent is read from the activity's shadow
        // without waiting.
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registerCloseBroadcastClosesIt() {
        LoginIntoActivity landing = open();
        landing.sendBroadcast(new Intent("register_close"));
        // Broadcast delivery is queued on the main looper; idle runs it, so the receiver has
        // finished the activity before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(landing.isFinishing());
    }
}
