/*
 * Checks sub-account management after the owner logs in. AddAccountActivity adds an account with
 * type "1" or edits one with type "2". OwnAccountPowerActivity lists the owner and sub-accounts,
 * deletes one, opens the edit and limits the count. submit drives the whole add/edit form,
 * requesting an SMS code and reading it back from StandInServer. Results are read from the
 * server's users array through user(), and subAccounts inserts rows straight into that array
 * before a screen loads the list.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.text;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.fill;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.open;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** Sub-accounts through AddAccountActivity: add with SMS code, name and password twice; edit; the checks. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
    /**
     * A phone not in the users array at the start; refusal tests check it is still absent
     * afterwards.
     */
    private static final String SUB = "13700000003";

    @Before
    public void setUp() throws Exception {
        resetAll();
        assertTrue(login(PHONE, PASS));
    }

    /** As OwnAccountPowerActivity starts it: "type" 1 adds, 2 edits the row's "userid". */
    private static AddAccountActivity openAdd(String type, String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("userid", userId);
        return open(AddAccountActivity.class, intent);
    }

    private static void submit(AddAccountActivity screen, String phone, String name, String pass, String pass2)
            throws Exception {
        fill(screen, R.id.forget_pass_phone_text, phone);
        // The code is requested first; lastSmsCode returns the code the server issued for that
        // phone, so the form holds a valid code unless a test overrides it.
        screen.findViewById(R.id.forget_pass_verify_button).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        fill(screen, R.id.forget_pass_verify_text, StandInServer.lastSmsCode(phone));
        fill(screen, R.id.et_power_name, name);
        fill(screen, R.id.forget_pass_pass_text, pass);
        fill(screen, R.id.forget_pass_surepass_text, pass2);
        // One tap sends the whole form; callers check the resulting toast.
        screen.findViewById(R.id.forget_pass_sure).performClick();
    }

    @Test
    public void addedSubAccountLogsInWithItsPhoneAndSeesTheOwnersCar() throws Exception {
        AddAccountActivity screen = openAdd("1", null);
        assertEquals("新增授权", ((TextView) screen.findViewById(R.id.actionbar_textview)).getText().toString());

        submit(screen, SUB, "family", "sub12345", "sub12345");

        assertTrue(waitForToast("添加成功！"));
        assertTrue(screen.isFinishing());
        JSONObject sub = user("phoneNum", SUB);
        // ownerId ties the new account to user 10001, the logged-in owner.
        assertEquals("10001", sub.getString("ownerId"));
        assertEquals("family", sub.getString("authName"));
        assertTrue(login(SUB, "sub12345"));
        // Logging in as the sub-account stores the owner's VIN in prefs.
        assertEquals("LDY0S171000000001", ixlavik.dayun.app.androidn.utils.PrefHelper.getVehicleVin(RuntimeEnvironment.getApplication()));
        // the owner's car answers the authorised account: its main screen shows that car's range and lock state
        HomeManagerActivity home = open(HomeManagerActivity.class);
        // The car status arrives after the screen opens, so the test waits for the 80% value; the
        // other fields are checked once it appears.
        assertTrue(waitUntil(() -> "80%".equals(text(home, R.id.home_circle_value3))));
        assertEquals("320", text(home, R.id.home_circle_value1));
        assertEquals("车锁 已关闭", text(home, R.id.home_car_door_view));
    }

    @Test
    public void editChangesTheSubAccountsPassword() throws Exception {
        submit(openAdd("1", null), SUB, "family", "sub12345", "sub12345");
        assertTrue(waitForToast("添加成功！"));
        // Edit mode takes the sub-account's server userId from the users array.
        AddAccountActivity edit = openAdd("2", user("phoneNum", SUB).getString("userId"));
        assertEquals("修改授权", ((TextView) edit.findViewById(R.id.actionbar_textview)).getText().toString());

        submit(edit, SUB, "kid", "newpass9", "newpass9");

        assertTrue(waitForToast("修改成功！"));
        // Both the password and the authorised name are replaced on the same record.
        assertEquals("newpass9", user("phoneNum", SUB).getString("passWord"));
        assertEquals("kid", user("phoneNum", SUB).getString("authName"));
    }

    @Test
    public void formChecksNameLengthAndEqualPasswords() throws Exception {
        // "ab" has 2 characters, below the 3–10 rule; the second call differs only in the confirm
        // password. Neither call creates the account.
        submit(openAdd("1", null), SUB, "ab", "sub12345", "sub12345");
        assertTrue(waitForToast("请输入3-10位数字或者字母不包含特殊字符的授权名称"));
        submit(openAdd("1", null), SUB, "family", "sub12345", "sub12346");
        assertTrue(waitForToast("新密码和确认密码不一致"));
        assertNull(user("phoneNum", SUB));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        AddAccountActivity screen = openAdd("1", null);
        fill(screen, R.id.forget_pass_phone_text, SUB);
        screen.findViewById(R.id.forget_pass_verify_button).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        String code = StandInServer.lastSmsCode(SUB);
        // Picks a six-digit code that differs from the one issued, whatever that is.
        fill(screen, R.id.forget_pass_verify_text, code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.forget_pass_sure).performClick();
        assertTrue(waitForToast("验证码错误"));
        assertNull(user("phoneNum", SUB));
    }

    private static void subAccounts(int count) {
        for (int i = 0; i < count; i++) {
            JSONObject sub = new JSONObject();
            // Ids run 20000, 20001, … and phones 13600000000, 13600000001, …; a count up to 10
            // keeps each phone at 11 digits.
            sub.put("userId", "2000" + i);
            sub.put("phoneNum", "1360000000" + i);
            sub.put("authName", "sub" + i);
            sub.put("createDate", "1797000000000");
            sub.put("ownerId", "10001");
            // Rows are added straight into the server db, so a screen opened afterwards lists them
            // without going through the add form.
            StandInServer.db().getJSONArray("users").add(sub);
        }
    }

    private static ListView accounts(OwnAccountPowerActivity screen) {
        return screen.findViewById(R.id.own_car_change_listview);
    }

    /** The list of OwnAccountPowerActivity (the settings hub's 车辆授权): the owner, then each sub-account; a tap deletes one. */
    @Test
    public void listedSubAccountIsDeletedOnTheServer() throws Exception {
        subAccounts(2);
        OwnAccountPowerActivity screen = open(OwnAccountPowerActivity.class);
        // Three rows: the owner first, then the two inserted sub-accounts.
        assertTrue(waitUntil(() -> accounts(screen).getAdapter() != null && accounts(screen).getAdapter().getCount() == 3));

        // Position 1 is the first sub-account, 20000, because the owner holds position 0; the tap
        // opens a confirm dialog, and dialog_sure confirms it.
        accounts(screen).performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();

        assertTrue(waitUntil(() -> accounts(screen).getAdapter().getCount() == 2));
        // Only the tapped account is removed; 20001 stays.
        assertNull(user("userId", "20000"));
        assertNotNull(user("userId", "20001"));
    }

    @Test
    public void aFailedReloadShowsTheListSavedBefore() throws Exception {
        subAccounts(2);
        OwnAccountPowerActivity screen = open(OwnAccountPowerActivity.class);
        assertTrue(waitUntil(() -> accounts(screen).getAdapter() != null && accounts(screen).getAdapter().getCount() == 3));

        // The reload fails with 500, yet the second screen still shows 3 rows, taken from the list
        // saved by the first load.
        StandInServer.failNext("user/10001/authList", 500);
        OwnAccountPowerActivity again = open(OwnAccountPowerActivity.class);
        assertTrue(waitUntil(() -> accounts(again).getAdapter() != null && accounts(again).getAdapter().getCount() == 3));
    }

    /** The edit control is on the owner's row (flag 1) and edits that row's account. */
    @Test
    public void editFromTheListChangesTheOwnersAccount() throws Exception {
        OwnAccountPowerActivity screen = open(OwnAccountPowerActivity.class);
        // With no sub-accounts only the owner's row is listed.
        assertTrue(waitUntil(() -> accounts(screen).getAdapter() != null && accounts(screen).getAdapter().getCount() == 1));
        // getView builds the owner's row on its own, so its edit control can be clicked without
        // the list laying it out.
        accounts(screen).getAdapter().getView(0, null, accounts(screen)).findViewById(R.id.car_change_item_select).performClick();
        Intent edit;
        // Intents started earlier stay queued on the application, so they are skipped until the
        // AddAccountActivity one.
        do {
            edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!AddAccountActivity.class.getName().equals(edit.getComponent().getClassName()));

        // The owner's own phone is used, so the edit changes the owner's password.
        submit(open(AddAccountActivity.class, edit), PHONE, "owner", "abc12399", "abc12399");

        assertTrue(waitForToast("修改成功！"));
        assertEquals("abc12399", user("phoneNum", PHONE).getString("passWord"));
    }

    @Test
    public void addIsOfferedUnderSixAccountsAndRefusedAtSix() throws Exception {
        OwnAccountPowerActivity screen = open(OwnAccountPowerActivity.class);
        assertTrue(waitUntil(() -> accounts(screen).getAdapter() != null));
        // With one row the add button starts AddAccountActivity in add mode, type "1".
        screen.findViewById(R.id.add_button_layout).performClick();
        Intent add = waitForNextStarted(screen);
        assertEquals(AddAccountActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("type"));

        subAccounts(5);
        OwnAccountPowerActivity full = open(OwnAccountPowerActivity.class);
        // Five inserted sub-accounts plus the owner make 6 rows, where the screen refuses the add
        // itself with a toast.
        assertTrue(waitUntil(() -> accounts(full).getAdapter() != null && accounts(full).getAdapter().getCount() == 6));
        full.findViewById(R.id.add_button_layout).performClick();
        assertTrue(waitForToast("最多输入6个已注册手机号"));
    }

    @Test
    public void serverRefusesASixthAccount() throws Exception {
        // Through AddAccountActivity directly the form is valid, so the server itself refuses a
        // sixth sub-account.
        subAccounts(5);
        submit(openAdd("1", null), SUB, "family", "sub12345", "sub12345");
        assertTrue(waitForToast("最多添加5个授权账号"));
        assertNull(user("phoneNum", SUB));
    }

    @Test
    public void registeredPhoneIsRefusedByTheServer() throws Exception {
        // 13900000002 is already a user in the db; the server refuses it, and that user record is
        // still present.
        submit(openAdd("1", null), "13900000002", "family", "sub12345", "sub12345");
        assertTrue(waitForToast("该手机号已注册"));
        assertNotNull(user("phoneNum", "13900000002"));
    }
}
