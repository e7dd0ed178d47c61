/*
 * Robolectric tests of UbiDriverDetailActivity and the two screens it opens:
 * DriverTrackDetailManager, with data, score and route tabs, and DriverTrackDetailActivity.
 * detailOf builds the start intent from the first trip in the server's "trips" array under a
 * chosen trip id, and the screen then fetches that trip from the server by its journeyId. Figures
 * are read from text views after waitUntil. Each click's started intent is then used to build the
 * next activity.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.ConditionTestSupport.login;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** A trip's detail as the trip list opens it, and from there its data / score / route tabs and its one-page detail. */
@RunWith(RobolectricTestRunner.class)
public class ConditionTripDetailTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
        login();
    }

    /** As CarTraceHistoreActivity and HomeDriverTrackFragment start it: journeyId and trip_domain in a bundle. */
    private static Intent detailOf(String tripId) {
        // A JSON round trip turns the stored record into a new DriverTripDomain, so setting the id
        // on it leaves the server's record unchanged.
        DriverTripDomain trip = JSON.parseObject(StandInServer.db().getJSONArray("trips").getJSONObject(0).toJSONString(),
                DriverTripDomain.class);
        // journeyId and the trip's own id get the same value; an unknown id such as NOSUCHTRIP
        // still carries every other figure of the stored trip.
        trip.setTripId(tripId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UbiDriverDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("journeyId", tripId);
        bundle.putSerializable("trip_domain", trip);
        intent.putExtras(bundle);
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheTripsFiguresAndItsScoreOpensTheTabs() throws Exception {
        UbiDriverDetailActivity detail = Robolectric.buildActivity(UbiDriverDetailActivity.class,
                detailOf("T20261216001")).setup().get();
        assertTrue(waitUntil(() -> text(detail, R.id.ubi_driver_score).length() > 0));
        // These figures come from the server's trip, fetched after start, which is why the test
        // waits on the score text first.
        assertEquals("86", text(detail, R.id.ubi_driver_score));
        assertEquals("68", text(detail, R.id.ubi_driver_speed));
        assertEquals("42.0", text(detail, R.id.ubi_driver_time));
        assertEquals("18.5", text(detail, R.id.ubi_driver_km));

        detail.findViewById(R.id.ubi_driver_score).performClick();
        Intent tabs = waitForNextStarted(detail);
        assertEquals(DriverTrackDetailManager.class.getName(), tabs.getComponent().getClassName());
        DriverTrackDetailManager manager = Robolectric.buildActivity(DriverTrackDetailManager.class, tabs).setup().get();
        assertTrue(waitUntil(() -> manager.findViewById(R.id.track_data_score) != null
                && "86".equals(text(manager, R.id.track_data_score))));
        assertEquals("89", text(manager, R.id.track_data_past_score));
        assertEquals("18.5km", text(manager, R.id.track_data_driver_km));
        // The RadioGroup holds three tab buttons.
        assertEquals(3, ((RadioGroup) manager.findViewById(R.id.track_detail_content)).getChildCount());

        ((RadioGroup) manager.findViewById(R.id.track_detail_content)).check(1);
        assertTrue(waitUntil(() -> manager.findViewById(R.id.driver_track_score_listview) != null
                && ((ListView) manager.findViewById(R.id.driver_track_score_listview)).getAdapter() != null));
        assertEquals(5, ((ListView) manager.findViewById(R.id.driver_track_score_listview)).getAdapter().getCount());
        assertEquals("86", text(manager, R.id.driver_track_score));
    }

    @Test
    public void routeImageOpensTheOnePageDetail() throws Exception {
        UbiDriverDetailActivity detail = Robolectric.buildActivity(UbiDriverDetailActivity.class,
                detailOf("T20261216001")).setup().get();
        detail.findViewById(R.id.ubi_driver_path).performClick();
        Intent next = waitForNextStarted(detail);
        assertEquals(DriverTrackDetailActivity.class.getName(), next.getComponent().getClassName());
        DriverTrackDetailActivity page = Robolectric.buildActivity(DriverTrackDetailActivity.class, next).setup().get();
        assertEquals("18.5km", text(page, R.id.track_data_driver_km));
        // 18.5 km in 42.0 minutes is about 26.4 km/h, which matches the 26 shown.
        assertEquals("26KM/H", text(page, R.id.track_data_avg_speed));
        assertEquals("08:10", text(page, R.id.track_data_start_time));
    }

    @Test
    public void aLongDrivenCarsTripShowsItsExactDistance() throws Exception {
        JSONObject stored = StandInServer.db().getJSONArray("trips").getJSONObject(0);
        // The two readings differ by 18,500, shown as 18.5 km, so the large values must keep every
        // digit through the subtraction.
        stored.put("startOdometer", "123456789");
        stored.put("endOdometer", "123475289");
        UbiDriverDetailActivity detail = Robolectric.buildActivity(UbiDriverDetailActivity.class,
                detailOf("T20261216001")).setup().get();
        detail.findViewById(R.id.ubi_driver_path).performClick();
        DriverTrackDetailActivity page = Robolectric.buildActivity(DriverTrackDetailActivity.class,
                waitForNextStarted(detail)).setup().get();
        assertEquals("18.5km", text(page, R.id.track_data_driver_km));
    }

    @Test
    public void unknownTripKeepsThePlaceholders() throws Exception {
        UbiDriverDetailActivity detail = Robolectric.buildActivity(UbiDriverDetailActivity.class,
                detailOf("NOSUCHTRIP")).setup().get();
        // The predicate is never true, so the call only runs out its wait, letting pending
        // requests finish before the placeholders are checked; its result is ignored.
        waitUntil(() -> false);
        assertEquals("", text(detail, R.id.ubi_driver_score));
        // With no trip found, the score stays empty and the chart view stays visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ubi_driver_chartview).getVisibility());
    }
}
