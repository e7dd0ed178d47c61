/*
 * Drives the main screen's tab bar under Robolectric. Each test resets shared state and builds a
 * fully started HomeManagerActivity with open(). It then checks which RadioButton is checked and
 * the tab index kept on the application singleton. A tab is reached in three ways: a click on its
 * button, a sticky switch-tab event on the default EventBus, or the activity's own
 * intentFragmentControl and intentFragment calls. tearDown holds each test until the latest dialog
 * is gone or hidden.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.bean.rx.RxSwitchTabType;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's tab bar: tapping a tab, the home page's switch event and its tab calls. */
@RunWith(RobolectricTestRunner.class)
public class HomeManagerActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from resetAll, so the assertions on the shared application instance
        // below do not see a tab left selected by an earlier test.
        resetAll();
    }

    /** The control page asks for the status with its loading dialog up; its answer is awaited within the test. */
    @After
    public void tearDown() throws Exception {
        // getLatestDialog is null when no dialog was ever shown, so either null or not showing
        // ends the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private HomeManagerActivity open() {
        // setup() takes the activity through create, start and resume, so the tab bar is laid out
        // and clickable before get() returns it.
        return Robolectric.buildActivity(HomeManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeManagerActivity.class)).setup().get();
    }

    private static boolean checked(HomeManagerActivity home, int id) {
        // findViewById gives a plain View; the cast assumes every id passed here is a RadioButton
        // in the tab bar.
        return ((RadioButton) home.findViewById(id)).isChecked();
    }

    @Test
    public void opensOnTheFirstTabAndTappingATabSelectsIt() throws Exception {
        HomeManagerActivity home = open();
        assertTrue(checked(home, R.id.home_tab_index));
        assertEquals("首页", ((RadioButton) home.findViewById(R.id.home_tab_index)).getText().toString());
        // The selected tab is read from the application instance, not the activity, and the first
        // tab is index 0.
        assertEquals(0, SirunAppAplication.getInstance().currentTabIndex);

        home.findViewById(R.id.home_tab_control).performClick();

        assertTrue(checked(home, R.id.home_tab_control));
        // Selecting the control tab stores index 3 on the application.
        assertEquals(3, SirunAppAplication.getInstance().currentTabIndex);
    }

    @Test
    public void switchTabEventSelectsTheControlTab() throws Exception {
        HomeManagerActivity home = open();
        // Posted after the activity is open and with no wait before the assertions, so the switch
        // must be done by the time postSticky returns.
        EventBus.getDefault().postSticky(new RxSwitchTabType(3));

        assertTrue(checked(home, R.id.home_tab_control));
        assertEquals(3, SirunAppAplication.getInstance().currentTabIndex);
        // The handler removes the sticky event; if it stayed, any later subscriber that registers
        // would receive index 3 again.
        assertNull(EventBus.getDefault().getStickyEvent(RxSwitchTabType.class));
    }

    @Test
    public void homePageCallsSwitchToControlAndFindCar() throws Exception {
        HomeManagerActivity home = open();
        // A one-element array lets the lambda set a flag, because a lambda can only capture
        // effectively final locals.
        final boolean[] located = {false};
        home.setNotificationLocationListener(() -> located[0] = true);

        home.intentFragmentControl();
        assertTrue(checked(home, R.id.home_tab_control));

        // With the position flag set on the application, intentFragment both selects the driver
        // tab, stored as index 2, and calls the location listener set above.
        SirunAppAplication.getInstance().setmIsPosition(true);
        home.intentFragment();
        assertTrue(checked(home, R.id.home_tab_driver));
        assertEquals(2, SirunAppAplication.getInstance().currentTabIndex);
        assertTrue(located[0]);
    }
}
