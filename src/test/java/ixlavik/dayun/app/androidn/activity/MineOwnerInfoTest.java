/*
 * Robolectric tests of the owner-info screen, OwnInfoActivity, whose list rows each open an edit
 * screen. setUp logs in and opens the screen. value() reads a row's value text from a freshly
 * inflated adapter view, and tapRow() clicks a row and returns the screen it starts. Each test
 * edits one field and checks the user or vehicle record in StandInServer, and where it applies the
 * app's in-memory user or vehicle info.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.fill;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.follow;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.open;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** The owner-info screen (OwnInfoAdapter rows): nickname, sex, area in two levels, phone change, plate. */
@RunWith(RobolectricTestRunner.class)
public class MineOwnerInfoTest {
    /**
     * Phone that no user has at the start; it becomes the login phone only in the phone-change
     * test.
     */
    private static final String NEW_PHONE = "13700000009";

    /**
     * Screen opened in setUp; reassigned when a test needs a reload after saving.
     */
    private OwnInfoActivity info;

    @Before
    public void setUp() throws Exception {
        resetAll();
        assertTrue(login(PHONE, PASS));
        info = open(OwnInfoActivity.class);
    }

    /**
     * Inflates the row view for that position with no recycled view, so it reads the adapter's
     * current data.
     */
    private static String value(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.own_info_listview);
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.own_info_item_value)).getText().toString();
    }

    /** Taps a row of the list and opens the screen it starts. */
    private static Activity tapRow(Activity screen, int listId, int row) throws Exception {
        ListView list = screen.findViewById(listId);
        list.performItemClick(null, row, 0);
        Intent next = waitForNextStarted(screen);
        return follow(next);
    }

    @Test
    public void nicknameIsSavedAndShownOnReturn() throws Exception {
        // Row 0 is the nickname row.
        assertEquals("zhangsan", value(info, 0));
        Activity modify = tapRow(info, R.id.own_info_listview, 0);
        assertEquals("修改昵称", ((TextView) modify.findViewById(R.id.own_info_modify_title)).getText().toString());

        fill(modify, R.id.own_info_modify_text, "老张");
        modify.findViewById(R.id.own_info_modify_save).performClick();

        assertTrue(waitForToast("修改成功"));
        // The edit screen finishes itself after a successful save.
        assertTrue(modify.isFinishing());
        assertEquals("老张", user("userId", "10001").getString("nickName"));
        // Reopened because the earlier instance holds the old value.
        info = open(OwnInfoActivity.class);
        assertEquals("老张", value(info, 0));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        Activity modify = tapRow(info, R.id.own_info_listview, 0);
        // An empty value is refused with a toast, and the server nickname stays as it was.
        fill(modify, R.id.own_info_modify_text, "");
        modify.findViewById(R.id.own_info_modify_save).performClick();
        assertTrue(waitForToast("请输入修改内容"));
        assertEquals("zhangsan", user("userId", "10001").getString("nickName"));
    }

    @Test
    public void sexIsSaved() throws Exception {
        // Row 3 is the sex row; choosing the girl option shows its check view, and saving stores 2
        // on the server and in the app's user info.
        assertEquals("男", value(info, 3));
        Activity modify = tapRow(info, R.id.own_info_listview, 3);
        modify.findViewById(R.id.own_info_modify_sex_girl_layout).performClick();
        assertEquals(View.VISIBLE, modify.findViewById(R.id.own_info_modify_sex_girl_view).getVisibility());
        modify.findViewById(R.id.own_info_modify_save).performClick();

        assertTrue(waitForToast("修改成功"));
        assertEquals(2, user("userId", "10001").getIntValue("sex"));
        assertEquals(2, SirunAppAplication.getInstance().getmUserInfo().getSex());
    }

    @Test
    public void areaIsChosenInTwoLevels() throws Exception {
        // Row 4 opens the province list of two entries; entry 1 opens its two-city list, and
        // saving city 0 stores province and city as one string.
        Activity provinces = tapRow(info, R.id.own_info_listview, 4);
        ListView list = provinces.findViewById(R.id.own_info_area_listview);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        Activity cities = tapRow(provinces, R.id.own_info_area_listview, 1);
        ListView cityList = cities.findViewById(R.id.own_info_area_listview);
        assertTrue(waitUntil(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() == 2));

        cityList.performItemClick(null, 0, 0);
        cities.findViewById(R.id.own_info_area_save).performClick();

        assertTrue(waitForToast("保存成功"));
        assertEquals("浙江省杭州市", user("userId", "10001").getString("area"));
        // Saving on the city screen also finishes the province screen, asynchronously, hence the
        // wait.
        assertTrue(waitUntil(provinces::isFinishing));
    }

    @Test
    public void newPhoneWithItsCodeIsTheLoginFromThenOn() throws Exception {
        // Row 1 opens the SMS check screen; here the phone field is filled with the new number, so
        // the code goes to NEW_PHONE.
        Activity phone = tapRow(info, R.id.own_info_listview, 1);
        fill(phone, R.id.car_verify_phone_text, NEW_PHONE);
        phone.findViewById(R.id.car_verify_button).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        fill(phone, R.id.car_verify_text, StandInServer.lastSmsCode(NEW_PHONE));
        phone.findViewById(R.id.car_verify_next_view).performClick();

        assertTrue(waitForToast("修改成功，请重新登录"));
        assertEquals(NEW_PHONE, user("userId", "10001").getString("phoneNum"));
        assertEquals(LoginActivity.class.getName(), waitForNextStarted(phone).getComponent().getClassName());
        // After the change the new phone logs in; isLogoutNotify is static, so it is set back to
        // false before the old phone's login, which must fail.
        assertTrue(login(NEW_PHONE, PASS));
        SirunAppAplication.isLogoutNotify = false;
        assertFalse(login(PHONE, PASS));
    }

    @Test
    public void phoneChangeWithAWrongCodeIsRefused() throws Exception {
        Activity phone = tapRow(info, R.id.own_info_listview, 1);
        fill(phone, R.id.car_verify_phone_text, NEW_PHONE);
        phone.findViewById(R.id.car_verify_button).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        String code = StandInServer.lastSmsCode(NEW_PHONE);
        // Picks a code guaranteed to differ from the one issued: if the issued code is 000000 it
        // sends 111111, otherwise it sends 000000.
        fill(phone, R.id.car_verify_text, code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.car_verify_next_view).performClick();

        assertTrue(waitForToast("修改失败，请重试！"));
        // The refused change leaves the user's phone as it was.
        assertEquals(PHONE, user("userId", "10001").getString("phoneNum"));
    }

    @Test
    public void plateIsSavedOnTheCurrentCar() throws Exception {
        // Row 5 is the plate of the current car, which is the first record in the vehicles array;
        // saving updates that record and the app's vehicle info.
        assertEquals("沪A12345", value(info, 5));
        Activity modify = tapRow(info, R.id.own_info_listview, 5);
        assertEquals("沪A12345", ((TextView) modify.findViewById(R.id.own_info_modify_text)).getText().toString());
        fill(modify, R.id.own_info_modify_text, "沪B54321");
        modify.findViewById(R.id.own_info_modify_save).performClick();

        assertTrue(waitForToast("修改成功"));
        assertEquals("沪B54321", StandInServer.db().getJSONArray("vehicles").getJSONObject(0).getString("license"));
        assertEquals("沪B54321", SirunAppAplication.getInstance().getmVehicleInfo().getLicense());
    }
}
