package ixlavik.dayun.app.androidn.module.ble;

import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.StartTestSupport;
import ixlavik.dayun.app.androidn.activity.OwnAccountPowerActivity;
import ixlavik.dayun.app.androidn.module.BleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** OwnAccountPowerActivity's key switch: the grant list marks, grant for 30 days, revoke. */
@RunWith(RobolectricTestRunner.class)
public class KeyGrantTest {
    /**
     * Used as both the user name and the phone number of the sub-user added in setUp.
     */
    private static final String SUB = "13700000003";

    @Before
    public void setUp() throws Exception {
        freshPhone(OWNER, OWNER_PASS);
        grantLocation();
        // Passing true makes the fastjson object keep its keys in insertion order.
        JSONObject sub = new JSONObject(true);
        sub.put("userId", "10003");
        sub.put("userName", SUB);
        sub.put("trueName", "王五");
        sub.put("phoneNum", SUB);
        sub.put("passWord", "wang1234");
        sub.put("checkCode", "3c4d5e6f7a8b9c0d");
        sub.put("ownerId", "10001");
        sub.put("createDate", "1609459200000");
        // The add runs under the StandInServer class lock, so it is serialised with any other code
        // holding that lock.
        synchronized (StandInServer.class) {
            StandInServer.db().getJSONArray("users").add(sub);
        }
        keyLogin(3);
        BleConfig.isAlreadyCreateDevcie = true; // what the home page sets on this login answer
    }

    @After
    public void after() {
        // These tests create no car module, so tearDown gets null.
        tearDown(null);
    }

    private static View row(OwnAccountPowerActivity a, int position) {
        ListView list = a.findViewById(R.id.own_car_change_listview);
        // Passing null as the convertView makes the adapter build a new row from its current data
        // instead of reusing a displayed child.
        return list.getAdapter().getView(position, null, list);
    }

    private static int switchIcon(View row) {
        // Returns the resource id the switch drawable was created from, which the tests compare
        // with the on and off mipmaps.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_bleAuthStatus)).getDrawable()).getCreatedFromResId();
    }

    private static JSONArray grants() {
        return StandInServer.db().getJSONArray("btGrants");
    }

    @Test
    public void grantForThirtyDaysThenRevoke() throws Exception {
        OwnAccountPowerActivity power = Robolectric.buildActivity(OwnAccountPowerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OwnAccountPowerActivity.class)).setup().get();
        ListView list = power.findViewById(R.id.own_car_change_listview);
        // The list loads asynchronously, so the wait needs both an adapter and two rows before row
        // 1 is used.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals(R.mipmap.icon_ble_auth_swtich_off, switchIcon(row(power, 1)));

        row(power, 1).findViewById(R.id.iv_bleAuthStatus).performClick();
        // Waits for the server record and the redrawn icon together, since they may change at
        // different moments.
        assertTrue(await(() -> grants().size() == 1 && switchIcon(row(power, 1)) == R.mipmap.icon_ble_auth_swtich_on));
        JSONObject grant = grants().getJSONObject(0);
        assertEquals(SUB, grant.getString("phone"));
        assertEquals(VIN, grant.getString("vin"));
        // 30 * 24 * 3600 is 2,592,000 as an int; multiplying by 1000L makes it a long,
        // 2,592,000,000 ms, which is above the int range.
        assertEquals(30 * 24 * 3600 * 1000L, grant.getLongValue("endTime") - grant.getLongValue("startTime"));

        // the list shows the grant when it opens again
        OwnAccountPowerActivity again = Robolectric.buildActivity(OwnAccountPowerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OwnAccountPowerActivity.class)).setup().get();
        ListView list2 = again.findViewById(R.id.own_car_change_listview);
        assertTrue(await(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2
                && switchIcon(row(again, 1)) == R.mipmap.icon_ble_auth_swtich_on));

        row(again, 1).findViewById(R.id.iv_bleAuthStatus).performClick();
        assertTrue(await(() -> grants().isEmpty() && switchIcon(row(again, 1)) == R.mipmap.icon_ble_auth_swtich_off));
    }

    @Test
    public void grantFailureIsShown() throws Exception {
        OwnAccountPowerActivity power = Robolectric.buildActivity(OwnAccountPowerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OwnAccountPowerActivity.class)).setup().get();
        ListView list = power.findViewById(R.id.own_car_change_listview);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Only the next request to the grant path is answered with status 500, so the list loading
        // done above is not affected.
        StandInServer.failNext("bt/permission/grant", 500);
        row(power, 1).findViewById(R.id.iv_bleAuthStatus).performClick();
        assertTrue(StartTestSupport.waitForToast("网络异常"));
        // After the failed request, no grant is stored on the server.
        assertTrue(grants().isEmpty());
    }
}
