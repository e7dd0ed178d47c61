/*
 * Checks TimeoutActivity's idle timer on Robolectric's paused main looper, where idleFor moves the
 * clock forward and runs the delayed messages that fall due. The timeout comes from the
 * TerminalConfig singleton's timeout item. Each test sets that item before building the activity,
 * and tearDown restores "60" so the last test, which sets none, counts from 60 s.
 */
package com.tormerix.base.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sunrise.config.TerminalConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** TimeoutActivity: the screen finishes after the terminal's timeout untouched; a touch starts it again. */
@RunWith(RobolectricTestRunner.class)
public class TimeoutActivityTest {

    @After
    public void tearDown() {
        TerminalConfig.getInstance().timeout = new TerminalConfig.ConfigItem("60");
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void untouchedScreenFinishesAfterTheTimeoutAndATouchRestartsIt() {
        TerminalConfig.getInstance().timeout = new TerminalConfig.ConfigItem("5");
        TimeoutActivity screen = Robolectric.buildActivity(TimeoutActivity.class).setup().get();

        // Touched at 4 s with a 5 s timeout, the deadline moves to 9 s: still open at 8 s,
        // finished at 10 s. Untouched, it would have finished at 5 s.
        idle(4);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(4);
        assertFalse("finished although touched within the timeout", screen.isFinishing());
        idle(2);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScreenInTheBackgroundIsNotFinished() {
        TerminalConfig.getInstance().timeout = new TerminalConfig.ConfigItem("5");
        ActivityController<TimeoutActivity> controller = Robolectric.buildActivity(TimeoutActivity.class).setup();

        // Paused for 10 s, well past the 5 s timeout, the screen stays open; after resuming it
        // finishes within 6 s.
        controller.pause();
        idle(10);
        assertFalse(controller.get().isFinishing());
        controller.resume();
        idle(6);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withNoTimeoutConfiguredTheScreenStaysOpen() {
        // A null timeout item disables the timer; two minutes pass without finishing.
        TerminalConfig.getInstance().timeout = null;
        TimeoutActivity screen = Robolectric.buildActivity(TimeoutActivity.class).setup().get();
        idle(120);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void setTimeoutSecCountsTheNewTimeFromNow() {
        TimeoutActivity screen = Robolectric.buildActivity(TimeoutActivity.class).setup().get();
        idle(50);
        // At 50 s the 60 s deadline is replaced by one at 70 s: still open at 65 s, so the old
        // deadline no longer applies, and finished at 70 s.
        screen.setTimeoutSec(20);
        idle(15);
        assertFalse(screen.isFinishing());
        idle(5);
        assertTrue(screen.isFinishing());
    }
}
