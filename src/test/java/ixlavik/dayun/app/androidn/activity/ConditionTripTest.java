/*
 * Tests the trip history screen under Robolectric against the in-process stub server. setUp resets
 * state, logs in, and replaces the server's trips with two copies of its first seeded trip: one
 * today and one on the 2nd of last month. The helpers open the screen, count the visible list
 * rows, and drive the calendar by clicking a start or end field, swiping back some months and
 * tapping a day cell found by its Calendar tag. The tests cover the default list, a custom range
 * that reaches both trips, the range checks with their toasts, and a hidden list when there are no
 * trips.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.ConditionTestSupport.login;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import ixlavik.dayun.app.androidn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Trip history (tabs and a custom range on the calendar), a trip's detail, its data and score tabs. */
@RunWith(RobolectricTestRunner.class)
public class ConditionTripTest {

    /**
     * Formats trip start and end times. It is shared by all tests, which is acceptable only
     * because each test runs on a single thread, since SimpleDateFormat is not thread-safe.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Before
    public void setUp() throws Exception {
        // Resets first and then logs in, so the trips edited below belong to a fresh server
        // database.
        resetAll();
        login();
        // Two trips of the car: today just after midnight, and on the 2nd of last month.
        JSONArray trips = StandInServer.db().getJSONArray("trips");
        // Keeps the first seeded trip as a template before the array is cleared. If the seed array
        // is empty, this throws.
        JSONObject seed = trips.getJSONObject(0);
        // Clearing empties the array but leaves the seed object itself intact, so trip() can still
        // clone it.
        trips.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        // 00:00:05 today always falls on today's date, whatever time the test runs.
        c.set(java.util.Calendar.SECOND, 5);
        trips.add(trip(seed, "TODAY", c));
        // Moving back one month clamps the day (for example, March 31 becomes the last day of
        // February). Setting the day to 2 and the hour to 12 then gives the 2nd of last month at
        // 12:00:05.
        c.add(java.util.Calendar.MONTH, -1);
        c.set(java.util.Calendar.DAY_OF_MONTH, 2);
        c.set(java.util.Calendar.HOUR_OF_DAY, 12);
        trips.add(trip(seed, "LASTMONTH", c));
    }

    /**
     * Each trip is a clone of the seed with its own id and times. The end time is the start plus
     * 42 minutes, so a start of 00:00:05 ends at 00:42:05.
     */
    private static JSONObject trip(JSONObject seed, String id, java.util.Calendar start) {
        JSONObject t = (JSONObject) seed.clone();
        t.put("tripId", id);
        t.put("startTime", TIME.format(start.getTime()));
        t.put("endTime", TIME.format(new Date(start.getTimeInMillis() + 42 * 60_000L)));
        return t;
    }

    private static CarTraceHistoreActivity openHistory() {
        // setup() runs the activity through create, start and resume, so the first trip query has
        // already been issued when this returns.
        return Robolectric.buildActivity(CarTraceHistoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarTraceHistoreActivity.class)).setup().get();
    }

    private static ListView list(CarTraceHistoreActivity history) {
        return history.findViewById(R.id.maintain_history_listview);
    }

    private static int rows(CarTraceHistoreActivity history) {
        ListView list = list(history);
        // A hidden list or a missing adapter counts as zero rows, so a list hidden after an empty
        // result reads as empty.
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getCount() : 0;
    }

    /** Taps the day of the month the calendar shows. */
    private static void tapDay(CarTraceHistoreActivity history, int day) {
        // Walks the calendar's row groups in layout order and clicks the first cell whose Calendar
        // tag has the given day number. If no cell matches, the test fails with an AssertionError.
        CalendarView calendar = history.findViewById(R.id.calendarView);
        for (int r = 0; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Object tag = row.getChildAt(i).getTag();
                if (tag instanceof Calendar && ((Calendar) tag).getDay() == day) {
                    row.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** Swipes the calendar to the previous (back) or next month. */
    private static void swipe(CarTraceHistoreActivity history, boolean back) {
        CalendarView calendar = history.findViewById(R.id.calendarView);
        // All three events share one down time. Going back drags from x=100 through x=500 to x=900
        // (left to right) and going forward does the reverse, at a constant y of 200.
        long t = SystemClock.uptimeMillis();
        float from = back ? 100 : 900;
        float to = back ? 900 : 100;
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
    }

    /** Picks the start (or end) day: opens the calendar, swipes back some months, taps the day. */
    private static void pick(CarTraceHistoreActivity history, boolean start, int monthsBack, int day) {
        // Clicking the start or end field opens the calendar, which the swipes and the day tap
        // then act on.
        history.findViewById(start ? R.id.tvStartTime : R.id.tvEndTime).performClick();
        for (int i = 0; i < monthsBack; i++) {
            swipe(history, true);
        }
        tapDay(history, day);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void todayTabListsTodaysTripAndACustomRangeListsBoth() throws Exception {
        CarTraceHistoreActivity history = openHistory();
        // The default tab lists only today's trip, so exactly one row is expected once the query
        // returns.
        assertTrue(waitUntil(() -> rows(history) == 1));

        // txt_carlay switches to the custom range, which hides the scroll view holding the tabs.
        history.findViewById(R.id.txt_carlay).performClick();
        assertEquals(View.GONE, history.findViewById(R.id.maintain_history_scrollview).getVisibility());
        // The range runs from the 1st of last month to today. That covers the LASTMONTH trip on
        // the 2nd as well as today's trip.
        pick(history, true, 1, 1);
        java.util.Calendar now = java.util.Calendar.getInstance();
        pick(history, false, 0, now.get(java.util.Calendar.DAY_OF_MONTH));
        // The end field shows year, month and day with their Chinese unit characters. The month is
        // incremented because java.util.Calendar counts months from 0.
        assertEquals(now.get(java.util.Calendar.YEAR) + "年" + (now.get(java.util.Calendar.MONTH) + 1) + "月"
                + now.get(java.util.Calendar.DAY_OF_MONTH) + "日", text(history.findViewById(R.id.tvEndTime)));
        history.findViewById(R.id.tvSubmit).performClick();
        assertTrue(waitUntil(() -> rows(history) == 2));

        // Position 1 must be the LASTMONTH trip, so the list orders today's trip first. The detail
        // screen receives the trip id as the journeyId extra.
        list(history).performItemClick(null, 1, 0);
        Intent detail = waitForNextStarted(history);
        assertEquals(UbiDriverDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("LASTMONTH", detail.getStringExtra("journeyId"));
    }

    @Test
    public void customRangeRefusesFutureDaysReversedRangesAndMoreThanSixtyDays() throws Exception {
        CarTraceHistoreActivity history = openHistory();
        assertTrue(waitUntil(() -> rows(history) == 1));
        history.findViewById(R.id.txt_carlay).performClick();

        history.findViewById(R.id.tvStartTime).performClick();
        // A day in next month is in the future: the tap leaves the start field empty and the
        // calendar stays open until it is cancelled.
        swipe(history, false);
        tapDay(history, 1);
        assertEquals("", text(history.findViewById(R.id.tvStartTime)));
        assertEquals(View.VISIBLE, history.findViewById(R.id.llCalendar).getVisibility());
        history.findViewById(R.id.tvCalendarCancel).performClick();

        // Submitting with no start day selected is refused with a toast.
        history.findViewById(R.id.tvSubmit).performClick();
        assertTrue(waitForToast("请选择开始时间"));

        // A start on the 1st of this month with an end on the 1st of last month is a reversed
        // range.
        pick(history, true, 0, 1);
        pick(history, false, 1, 1);
        history.findViewById(R.id.tvSubmit).performClick();
        assertTrue(waitForToast("时间范围有误"));

        // Three months back to the 1st of this month exceeds the limit. The list keeps the single
        // row from the default tab.
        pick(history, true, 3, 1);
        pick(history, false, 0, 1);
        history.findViewById(R.id.tvSubmit).performClick();
        assertTrue(waitForToast("只能查询间隔2个月内的行程"));
        assertEquals(1, rows(history));
    }

    @Test
    public void aRangeWithoutTripsHidesTheList() throws Exception {
        // Clearing the trips before the screen opens makes the first query come back empty.
        StandInServer.db().getJSONArray("trips").clear();
        CarTraceHistoreActivity history = openHistory();
        // The condition never holds, so this only lets time pass until waitUntil gives up. Its
        // result is ignored.
        waitUntil(() -> false);
        assertEquals(View.GONE, list(history).getVisibility());
    }
}
