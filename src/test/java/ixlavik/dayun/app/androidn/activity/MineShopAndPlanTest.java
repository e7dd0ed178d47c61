/*
 * Robolectric tests of Own4SActivity, the list of collected service shops, and OwnFlowBuyActivity,
 * the data-plan list; each test logs in first. The shop tests wait until the adapter holds one row
 * and then build row views directly with getAdapter().getView. They click buttons inside those
 * views and check the toast, the shopCollections array in StandInServer.db() and the empty view.
 * After a click a row is fetched again, so assertions read what the adapter binds next rather than
 * the view that was clicked.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.domian.Maintain4SDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Collected service shops (cancel, collect) and the data plans (a purchase stays unpaid). */
@RunWith(RobolectricTestRunner.class)
public class MineShopAndPlanTest {

    /**
     * Each test gets a fresh reset and a real login, because both screens are opened only after
     * the user is signed in.
     */
    @Before
    public void setUp() throws Exception {
        resetAll();
        assertTrue(login(PHONE, PASS));
    }

    /**
     * Looked up on every call rather than cached, so a lambda passed to waitUntil always reads the
     * screen's current list.
     */
    private static ListView shops(Own4SActivity screen) {
        return screen.findViewById(R.id.car_maintain_listview);
    }

    @Test
    public void cancellingACollectedShopRemovesIt() throws Exception {
        Own4SActivity screen = open(Own4SActivity.class);
        // The adapter is set only once the shops have loaded, so null is checked before the count.
        // One row is expected from the seeded collections.
        assertTrue(waitUntil(() -> shops(screen).getAdapter() != null && shops(screen).getAdapter().getCount() == 1));
        // A null convertView makes the adapter inflate a new row for position 0, without any
        // layout pass of the ListView.
        View row = shops(screen).getAdapter().getView(0, null, shops(screen));
        assertEquals("上海浦东示例4S店", ((TextView) row.findViewById(R.id.maintain_4s_item_name)).getText().toString());

        row.findViewById(R.id.maintain_4s_item_correct).performClick();

        assertTrue(waitForToast("取消收藏成功"));
        // The cancel is checked on the server side as well: the collections array must be empty,
        // not just the row hidden.
        assertTrue(StandInServer.db().getJSONArray("shopCollections").isEmpty());
        // With the only collected shop cancelled, the screen must switch to its empty view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.car_maintain_empty).getVisibility());
    }

    @Test
    public void arrowExpandsAndCollapsesARowAndPhoneCalls() throws Exception {
        Own4SActivity screen = open(Own4SActivity.class);
        assertTrue(waitUntil(() -> shops(screen).getAdapter() != null && shops(screen).getAdapter().getCount() == 1));
        // The arrow is clicked on one row instance; a new getView follows so that the assertion
        // sees the expanded state as the adapter binds it after the click.
        shops(screen).getAdapter().getView(0, null, shops(screen)).findViewById(R.id.maintain_4s_item_control).performClick();
        View row = shops(screen).getAdapter().getView(0, null, shops(screen));
        assertEquals(View.VISIBLE, row.findViewById(R.id.maintain_4s_item_control_layout).getVisibility());
        // A second click on the same control collapses the row again; it is re-fetched once more
        // before checking GONE.
        row.findViewById(R.id.maintain_4s_item_control).performClick();
        row = shops(screen).getAdapter().getView(0, null, shops(screen));
        assertEquals(View.GONE, row.findViewById(R.id.maintain_4s_item_control_layout).getVisibility());

        // The phone button starts a dial intent; the shop's number, 02100000001 in the seed data,
        // must appear as a tel: URI.
        row.findViewById(R.id.maintain_4s_item_mobile).performClick();
        Intent call = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:02100000001", call.getDataString());
    }

    /** A row the app holds as not collected (isCollection 0): the star collects it and the row stays. */
    @Test
    @SuppressWarnings("unchecked")
    public void collectingKeepsTheRow() throws Exception {
        // The row is first loaded as collected, and the steps below turn it into an uncollected
        // one before the star is pressed.
        Own4SActivity screen = open(Own4SActivity.class);
        assertTrue(waitUntil(() -> shops(screen).getAdapter() != null && shops(screen).getAdapter().getCount() == 1));
        // Emptying the server list first means a successful collect leaves exactly one entry,
        // which is asserted below.
        StandInServer.db().getJSONArray("shopCollections").clear();
        // mMaintainDomains is private to Own4SActivity, so reflection is used to mark the held row
        // as not collected (isCollection 0). That makes the star take the collect path instead of
        // cancel.
        java.lang.reflect.Field held = Own4SActivity.class.getDeclaredField("mMaintainDomains");
        held.setAccessible(true);
        ((java.util.List<Maintain4SDomain>) held.get(screen)).get(0).setIsCollection(0);

        shops(screen).getAdapter().getView(0, null, shops(screen)).findViewById(R.id.maintain_4s_item_correct).performClick();

        assertTrue(waitForToast("收藏成功"));
        assertEquals(1, StandInServer.db().getJSONArray("shopCollections").size());
        // Collecting must not remove or add rows: the count stays at one.
        assertEquals(1, shops(screen).getAdapter().getCount());
    }

    @Test
    public void noCollectedShopShowsTheEmptyNote() throws Exception {
        // Cleared before the screen is built, so the very first load already returns no collected
        // shops.
        StandInServer.db().getJSONArray("shopCollections").clear();
        Own4SActivity screen = open(Own4SActivity.class);
        assertTrue(waitUntil(() -> screen.findViewById(R.id.car_maintain_empty).getVisibility() == View.VISIBLE));
    }

    @Test
    public void plansAreListedAndAPurchaseStaysUnpaid() throws Exception {
        // The mine page does not pass flowhave; this intent supplies "1024" directly, and the
        // header shows it with the MB suffix without any server call.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnFlowBuyActivity.class);
        intent.putExtra("flowhave", "1024");
        OwnFlowBuyActivity screen = open(OwnFlowBuyActivity.class, intent);
        assertEquals("剩余流量：1024MB", ((TextView) screen.findViewById(R.id.flow_buy_have)).getText().toString());
        ListView plans = screen.findViewById(R.id.flow_buy_listview);
        // Three plans are listed; the row at position 1 is built and its price text checked before
        // it is tapped.
        assertEquals(3, plans.getAdapter().getCount());
        View row = plans.getAdapter().getView(1, null, plans);
        assertEquals("18元/月", ((TextView) row.findViewById(R.id.flow_buy_item_value)).getText().toString());

        // Tapping a plan starts a purchase that does not complete here, so the screen reports that
        // nothing was bought.
        plans.performItemClick(row, 1, 0);

        assertTrue(waitForToast("未完成支付，套餐未购买"));
    }

    /** From the mine page no amount comes along: the screen asks the server for the data left. */
    @Test
    public void withoutTheAmountTheDataLeftComesFromTheServer() throws Exception {
        // Opened without flowhave; the header only shows the amount after the server answers,
        // hence the polling wait below.
        OwnFlowBuyActivity screen = open(OwnFlowBuyActivity.class);
        TextView have = screen.findViewById(R.id.flow_buy_have);
        assertTrue(waitUntil(() -> have.getText().toString().equals("剩余流量：1024MB")));
    }
}
