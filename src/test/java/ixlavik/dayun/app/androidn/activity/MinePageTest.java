/*
 * Robolectric tests of the main screen's last tab. Every setUp calls resetAll, logs in through
 * MineTestSupport.login, builds HomeManagerActivity and clicks the own tab, so each test starts on
 * that tab with a signed-in owner. The helpers started and menu perform one click or row tap and
 * return what waitForNextStarted reports for home. The tests compare the started class names and,
 * for the help row, the extras and the screen built from that intent.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "mine" page, the main screen's last tab: the owner, and every entry it starts. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    /**
     * Built in setUp for each test, because JUnit makes a new instance per test method. Both
     * helpers click on it and read started intents from it.
     */
    private HomeManagerActivity home;

    @Before
    public void setUp() throws Exception {
        resetAll();
        // Fails setUp at once when login does not lead to HomeManagerActivity, so a broken login
        // is not reported as a broken tab.
        assertTrue(login(PHONE, PASS));
        home = open(HomeManagerActivity.class);
        // The tab must be selected before any test body runs; the first test checks that this
        // click left currentTabIndex at 4.
        home.findViewById(R.id.home_tab_own).performClick();
    }

    /**
     * Clicks the view with the given id and returns the class name of the screen it started. Each
     * call waits for a start that follows its own click, so consecutive calls check consecutive
     * entries.
     */
    private String started(int id) throws Exception {
        home.findViewById(id).performClick();
        return waitForNextStarted(home).getComponent().getClassName();
    }

    /**
     * Taps adapter position row with a null view and id 0, which is enough for the click listener
     * here. It returns the whole intent so callers can read extras, not only the target class.
     */
    private Intent menu(int row) throws Exception {
        ListView menu = home.findViewById(R.id.home_own_listview);
        menu.performItemClick(null, row, 0);
        return waitForNextStarted(home);
    }

    @Test
    public void lastTabShowsTheOwnerAndOpensTheirScreens() throws Exception {
        assertEquals("我的", ((RadioButton) home.findViewById(R.id.home_tab_own)).getText().toString());
        assertEquals(4, SirunAppAplication.getInstance().currentTabIndex);
        // The phone text is polled rather than read once, because it is only expected after the
        // owner data has been bound; the name check runs after that.
        assertTrue(waitUntil(() -> ((TextView) home.findViewById(R.id.home_own_phone)).getText().toString().equals(PHONE)));
        assertEquals("zhangsan", ((TextView) home.findViewById(R.id.home_own_name)).getText().toString());

        assertEquals(OwnInfoActivity.class.getName(), started(R.id.home_own_info));
        assertEquals(OwnCarChangeActivity.class.getName(), started(R.id.home_own_car));
        assertEquals(Own4SActivity.class.getName(), started(R.id.home_own_4s));
    }

    @Test
    public void menuRowsOpenMessagesPlansHelpAboutAndSettings() throws Exception {
        // Six rows in all. Positions 0 to 4 open screens and are checked here; position 5 clears
        // the cache and is checked in the next test.
        assertEquals(6, ((ListView) home.findViewById(R.id.home_own_listview)).getAdapter().getCount());
        assertEquals(OwnMessageActivity.class.getName(), menu(0).getComponent().getClassName());
        assertEquals(OwnFlowBuyActivity.class.getName(), menu(1).getComponent().getClassName());
        Intent help = menu(2);
        assertEquals(CommonAgentWebActivity.class.getName(), help.getComponent().getClassName());
        // The help row carries no screen of its own: it sends the bundled asset page in the url
        // extra to the generic web screen.
        assertEquals("file:///android_asset/help.html", help.getStringExtra("url"));
        // Builds CommonAgentWebActivity from the very intent the menu produced and checks that it
        // does not finish right away with that url.
        assertFalse(MineTestSupport.follow(help).isFinishing());
        assertEquals(OwnAboutActivity.class.getName(), menu(3).getComponent().getClassName());
        assertEquals(OwnSettingActivity.class.getName(), menu(4).getComponent().getClassName());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // The file sits one folder down inside getCacheDir, so the check below proves that nested
        // content is removed, not only top-level files.
        File cached = new File(home.getCacheDir(), "img/a.jpg");
        cached.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so this also proves it was
        // created by this test.
        assertTrue(cached.createNewFile());

        ((ListView) home.findViewById(R.id.home_own_listview)).performItemClick(null, 5, 0);

        // The toast is awaited first, and only then is the file's absence checked, so the clear
        // has reported success before the disk is inspected.
        assertTrue(waitForToast("清除缓存成功"));
        assertFalse(cached.exists());
    }
}
