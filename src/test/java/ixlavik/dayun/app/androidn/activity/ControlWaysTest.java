/*
 * Checks switching the verification way in the settings list between the row at position 0 and the
 * one at position 1, with the user's defaultAuth on the server as the record. Picking position 1
 * starts OwnSettingGestureActivity, where one pattern is drawn twice. After its toast, pausing and
 * resuming the settings screen lets the test read the new tick. Picking position 0 again switches
 * back with only a toast and no new screen.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.draw;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.next;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import ixlavik.dayun.app.androidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The verification ways in the settings (OwnSettingControlAdapter): a gesture made the way, back to the PIN. */
@RunWith(RobolectricTestRunner.class)
public class ControlWaysTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
        login(PHONE, PASS);
    }

    private static View row(OwnSettingActivity settings, int position) {
        // Runs pending main-looper work so the list has laid out its rows before getChildAt;
        // otherwise the row may not exist yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView ways = settings.findViewById(R.id.own_setting_control_listview);
        return ways.getChildAt(position);
    }

    private static boolean ticked(View row) {
        // A row counts as ticked when its selector's background was built from the selected
        // mipmap, read through Robolectric's drawable shadow.
        return shadowOf(row.findViewById(R.id.setting_control_item_control_selected).getBackground())
                .getCreatedFromResId() == R.mipmap.ic_own_setting_selected;
    }

    @Test
    public void aGestureMadeFromTheSettingsBecomesTheWayAndThePinCanBeChosenAgain() throws Exception {
        ActivityController<OwnSettingActivity> controller = Robolectric.buildActivity(OwnSettingActivity.class).setup();
        OwnSettingActivity settings = controller.get();
        // Just after login, position 0 is ticked.
        assertTrue(ticked(row(settings, 0)));

        row(settings, 1).findViewById(R.id.setting_control_item_control_selected).performClick();
        OwnSettingGestureActivity create = next(settings, OwnSettingGestureActivity.class);
        // The same cells 2, 4, 6, 7 are drawn twice, so the second drawing matches the first.
        draw(create.findViewById(R.id.lockPatternView), 2, 4, 6, 7);
        draw(create.findViewById(R.id.lockPatternView), 2, 4, 6, 7);
        assertTrue(waitForToast("设置成功"));
        // Pause and resume run the settings screen's lifecycle again before its rows are read for
        // the new tick.
        controller.pause().resume();
        assertTrue(ticked(row(settings, 1)));
        // defaultAuth is 2 after the gesture is saved and 1 after switching back to position 0.
        assertEquals(2, user("10001").getIntValue("defaultAuth"));

        row(settings, 0).findViewById(R.id.setting_control_item_control_selected).performClick();
        assertTrue(waitForToast("设置成功！"));
        assertEquals(1, user("10001").getIntValue("defaultAuth"));
        assertTrue(ticked(row(settings, 0)));
    }
}
