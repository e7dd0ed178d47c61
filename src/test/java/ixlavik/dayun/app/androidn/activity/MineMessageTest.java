/*
 * Robolectric tests of the message list, OwnMessageActivity, and its detail screen against the
 * StandInServer messages array. setUp logs in, and each test opens the screen and waits for the
 * asynchronous load. list() lays out the RecyclerView before every read, so its child views match
 * the adapter; title() and message() then read a row and the server record. The tests cover
 * newest-first order, marking as read, filtering by type, deleting by long press, the empty note
 * and reloading on resume.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.follow;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StandInServer;

/** Messages: the list of the user's messages, switching type, the detail (now read), deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MineMessageTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
        assertTrue(login(PHONE, PASS));
    }

    /**
     * A RecyclerView only creates row views once laid out; measuring and laying out at a fixed
     * 1080x1920 on each call makes getChildAt return rows for the current data.
     */
    private static RecyclerView list(OwnMessageActivity screen) {
        RecyclerView rv = screen.findViewById(R.id.rvList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * The row index counts laid-out children, so it only reaches rows that fit in the 1920 px
     * height.
     */
    private static String title(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.own_message_item_title)).getText().toString();
    }

    /**
     * Returns null once the record is removed, which the delete test checks.
     */
    private static JSONObject message(String id) {
        for (Object o : StandInServer.db().getJSONArray("messages")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void listShowsTheUsersMessagesNewestFirstAndTheDetailMarksOneRead() throws Exception {
        OwnMessageActivity screen = open(OwnMessageActivity.class);
        // The logged-in user starts with three messages.
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 3));
        RecyclerView rv = list(screen);
        // Newest first puts message id 2 in row 0, the one the later asserts read back.
        assertEquals("车门未锁", title(rv, 0));
        assertEquals("告警消息", ((TextView) rv.getChildAt(0).findViewById(R.id.message_type)).getText().toString());

        rv.getChildAt(0).performClick();
        OwnMessageDetailActivity detail = (OwnMessageDetailActivity) follow(waitForNextStarted(screen));

        TextView content = detail.findViewById(R.id.own_message_detail_content);
        assertTrue(waitUntil(() -> content.getText().toString().equals("检测到车辆熄火后车门未锁，请确认。")));
        // Opening the detail marks the record as read on the server.
        assertEquals(1, message("2").getIntValue("isRead"));
    }

    @Test
    public void choosingATypeShowsOnlyThatType() throws Exception {
        OwnMessageActivity screen = open(OwnMessageActivity.class);
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 3));

        // The category button shows the hidden layout with a three-entry type list; picking entry
        // 1 filters the list and hides that layout again.
        screen.findViewById(R.id.own_message_category).performClick();
        ListView types = screen.findViewById(R.id.own_message_category_listview);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.own_message_hide_layout).getVisibility());
        assertEquals(3, types.getAdapter().getCount());
        types.performItemClick(null, 1, 0);

        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 2));
        assertEquals("保养提醒", title(list(screen), 0));
        assertEquals(View.GONE, screen.findViewById(R.id.own_message_hide_layout).getVisibility());
    }

    @Test
    public void longPressDeletesTheMessageOnTheServer() throws Exception {
        OwnMessageActivity screen = open(OwnMessageActivity.class);
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 3));

        // A long click on row 0 raises the delete confirmation, confirmed through the dialog's
        // sure button.
        list(screen).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();

        assertTrue(waitForToast("删除成功！"));
        assertEquals(null, message("2"));
        // No wait is needed: the list has already shrunk by the time the success toast is seen.
        assertEquals(2, list(screen).getAdapter().getItemCount());
    }

    /** A press held past the long-press time and then lifted asks to delete; it does not also open the detail. */
    @Test
    public void aLongPressAsksToDeleteAndOpensNoDetail() throws Exception {
        OwnMessageActivity screen = open(OwnMessageActivity.class);
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 3));

        View row = list(screen).getChildAt(0);
        // Both events share one down time so they form a single gesture; idling the main looper
        // for one second runs it past the long-press timeout before the finger lifts.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        assertEquals("确定要删除吗？", latestDialogMessage());
        // The lifted press must not also count as a click, so no detail screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noMessagesShowsTheEmptyNote() throws Exception {
        // Cleared before opening, so the first load returns nothing and the empty note replaces
        // the list.
        StandInServer.db().getJSONArray("messages").clear();
        OwnMessageActivity screen = open(OwnMessageActivity.class);
        assertTrue(waitUntil(() -> screen.findViewById(R.id.own_message_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.rvList).getVisibility());
    }

    @Test
    public void returningToTheListShowsItFromTheFirstPageAgain() throws Exception {
        // Adds nine more messages, ids 10 to 18, for the same user with increasing createTime,
        // giving 3 + 9 = 12 in all.
        for (int i = 10; i < 19; i++) {
            JSONObject m = new JSONObject();
            m.put("id", String.valueOf(i));
            m.put("userId", "10001");
            m.put("messageType", 1);
            m.put("messageTittle", "消息" + i);
            m.put("createTime", 1797000000000L + i);
            StandInServer.db().getJSONArray("messages").add(m);
        }
        // Built with a controller rather than open() so the test can drive pause and resume
        // itself.
        org.robolectric.android.controller.ActivityController<OwnMessageActivity> controller =
                org.robolectric.Robolectric.buildActivity(OwnMessageActivity.class).setup();
        OwnMessageActivity screen = controller.get();
        assertTrue(waitUntil(() -> list(screen).getAdapter().getItemCount() == 12));

        // Resuming reloads the list from the first page.
        controller.pause().resume();

        RecyclerView rv = screen.findViewById(R.id.rvList);
        // Waits for either count so the wait ends whichever way the reload goes; the next assert
        // then requires 10.
        assertTrue(waitUntil(() -> rv.getAdapter().getItemCount() == 10 || rv.getAdapter().getItemCount() == 14));
        assertEquals(10, rv.getAdapter().getItemCount());
    }
}
