/*
 * Robolectric tests of CarCheckActivity and TirePressureActivity, each opened with a bare intent
 * as the condition page does. Each test resets state and logs in, then shapes the server's data
 * first by adding an alert, editing the car record or queuing a failing reply, because the screens
 * fetch on start. Results are read from the action bar title, the score views, the list adapter
 * and the tyre texts. waitUntil covers asynchronous loads, and looper idling covers timed title
 * changes.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.ConditionTestSupport.car;
import static ixlavik.dayun.app.androidn.ConditionTestSupport.login;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.widget.RoundProgressBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** The car self check and the tyre pressures, as the condition page starts them (no extras). */
@RunWith(RobolectricTestRunner.class)
public class ConditionCheckTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
        login();
    }

    /**
     * setup takes the activity to resumed, so its start-up requests have already been sent when
     * the test polls.
     */
    private static <T extends android.app.Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void selfCheckScoresTheCarsAlerts() throws Exception {
        JSONObject alert = new JSONObject();
        alert.put("vin", "LDY0S171000000001");
        alert.put("name", "胎压");
        alert.put("content", "右后胎压低");
        alert.put("value", "1");
        // Added to the live "alerts" array before the activity opens, so its first request
        // includes this alert for the logged-in VIN.
        StandInServer.db().getJSONArray("alerts").add(alert);
        CarCheckActivity check = open(CarCheckActivity.class);
        TextView title = check.findViewById(R.id.register2_actionbar).findViewById(R.id.actionbar_textview);
        // Read straight after setup, before the delayed title change.
        assertEquals("正在检测", title.getText().toString());

        ListView list = check.findViewById(R.id.driver_search_listview);
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        assertEquals("98", text(check, R.id.txt_score));
        assertEquals(5, list.getAdapter().getCount());

        // Three seconds of main-looper time lets the delayed finish run; the ring then holds the
        // same 98 as the score text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("检测完成", title.getText().toString());
        assertEquals(98, ((RoundProgressBar) check.findViewById(R.id.home_score)).getProgress());
    }

    @Test
    public void selfCheckFailsWhenTheServerFails() throws Exception {
        // Only the next alerts request for this VIN fails; the title then reads as failed and the
        // score text stays empty.
        StandInServer.failNext("vehicles/10001/LDY0S171000000001/alerts", 500);
        CarCheckActivity check = open(CarCheckActivity.class);
        TextView title = check.findViewById(R.id.register2_actionbar).findViewById(R.id.actionbar_textview);
        assertTrue(waitUntil(() -> "检测失败".equals(title.getText().toString())));
        assertEquals("", text(check, R.id.txt_score));
    }

    @Test
    public void ecuDiagnosisBelowTheSelfCheckScoresTheEcus() throws Exception {
        car().put("rightBottomTire", "1.6");
        CarCheckActivity check = open(CarCheckActivity.class);
        // The diagnosis view is found only after loading, so the test waits for it before reading
        // any figures.
        assertTrue(waitUntil(() -> check.findViewById(R.id.car_check_view) != null));
        // the car's figures from its status
        assertTrue(waitUntil(() -> "12.345".equals(text(check, R.id.car_km_view))));
        assertEquals("25", text(check, R.id.car_machine_oil_view));
        assertEquals("80", text(check, R.id.car_temp_view));
        check.findViewById(R.id.car_check_view).performClick();

        assertTrue(waitForToast("诊断完成"));
        assertEquals("87.5分", text(check, R.id.car_check_score_view));
        assertEquals(View.VISIBLE, check.findViewById(R.id.car_check_again_view).getVisibility());
    }

    @Test
    public void tyresShowTheirPressureAndALowOneIsAbnormal() throws Exception {
        TirePressureActivity tyres = open(TirePressureActivity.class);
        assertEquals("2.4bar", text(tyres, R.id.tv_leftTopValue));
        assertEquals("正常", text(tyres, R.id.tv_leftTopTxt));
        // The refresh line is checked only for today's date in the screen's year-month-day
        // pattern, not for the time.
        assertTrue(text(tyres, R.id.tv_refreshTime).startsWith("更新时间："
                + new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date())));

        // The second half starts over: the car record is changed after resetAll and before login,
        // so the screen opened next reads the low right-rear pressure and a null series.
        resetAll();
        car().put("rightBottomTire", "1.6");
        car().put("series", null);
        login();
        tyres = open(TirePressureActivity.class);
        assertEquals("异常", text(tyres, R.id.tv_rightBottomTxt));
        assertEquals("1.6bar", text(tyres, R.id.tv_rightBottomValue));
        // Only the changed tyre is abnormal, and its neighbour keeps the normal text.
        assertEquals("正常", text(tyres, R.id.tv_rightTopTxt));
    }
}
