/*
 * Robolectric tests of the settings hub and the screens it opens, run against StandInServer. Each
 * test builds the hub the way the mine page starts it, clicks one of its views, and reads the
 * intent that click queued. Password tests go on to the change-password screen and check both the
 * toast and the password stored in StandInServer's database. Map tests install fake packages
 * before building the hub, because the hub lists map apps when it is created.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** The settings hub: its rows, password change then re-login, logout, quit, default map app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // Clears the shared state left by earlier tests before the login is set up, so that
        // loggedIn()'s changes are not wiped out.
        resetAll();
        SettingsFenceTest.loggedIn();
        app = RuntimeEnvironment.getApplication();
    }

    /** As the mine page's 设置 row starts it: no extras. */
    private OwnSettingActivity openHub() {
        // setup() runs the activity through create, start and resume, so its views and lists are
        // ready when this returns.
        return Robolectric.buildActivity(OwnSettingActivity.class, new Intent(app, OwnSettingActivity.class)).setup().get();
    }

    /**
     * Clicks a view and returns the intent that the click started, or null if it started none.
     * Robolectric's getNextStartedActivity removes the intent from the queue, so each call to tap
     * sees only its own click.
     */
    private static Intent tap(OwnSettingActivity hub, int id) {
        hub.findViewById(id).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    /**
     * Throws if the intent was built without a component, for example the dial intent checked in
     * eachRowOpensItsScreen.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        OwnSettingActivity hub = openHub();
        // The control list has two rows, checked before any clicks.
        assertEquals(2, ((ListView) hub.findViewById(R.id.own_setting_control_listview)).getAdapter().getCount());
        assertEquals(OwnSettingModifyPassActivity.class.getName(), target(tap(hub, R.id.own_setting_modify_layout)));
        assertEquals(OwnSettingRailActivity.class.getName(), target(tap(hub, R.id.own_setting_rail_layout)));
        // Clicks run one after another on the same hub. This works because the queue of started
        // activities is emptied by each tap.
        assertEquals(UpdatePinActivity.class.getName(), target(tap(hub, R.id.own_setting_hcz_layout)));
        assertEquals(WifiSettingTempActivity.class.getName(), target(tap(hub, R.id.own_setting_wifi_layout)));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.own_setting_cxbz_layout).getVisibility());
        assertEquals(OwnAccountPowerActivity.class.getName(), target(tap(hub, R.id.own_setting_cxbz_layout)));
        Intent add = tap(hub, R.id.own_setting_limit_add);
        assertEquals(AddAccountActivity.class.getName(), target(add));
        // The add-account row passes its mode as a string extra, "1", rather than as a number.
        assertEquals("1", add.getStringExtra("type"));
        Intent delete = tap(hub, R.id.rl_delAccount);
        assertEquals(CommonWebActivity.class.getName(), target(delete));
        assertEquals("TAG_DEL_ACCOUNT", delete.getStringExtra("type"));
        Intent call = tap(hub, R.id.own_setting_hjac_layout);
        // The help row opens the dialer with a tel: URI, so this intent names no component and
        // target() would fail on it.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:89860000000000000001", call.getDataString());
    }

    @Test
    public void grantRowIsHiddenForACarWithoutGrants() throws Exception {
        // The authorize id is set before the hub is built, because the hub reads it when it is
        // created. In the previous test the same row was visible.
        SirunAppAplication.getInstance().getmVehicleInfo().setAuthorizeId(0);
        assertEquals(View.GONE, openHub().findViewById(R.id.own_setting_cxbz_layout).getVisibility());
    }

    private OwnSettingModifyPassActivity openModifyPass() {
        // Uses the intent the hub itself sends, so the screen receives the same extras it gets in
        // the app.
        Intent intent = tap(openHub(), R.id.own_setting_modify_layout);
        return Robolectric.buildActivity(OwnSettingModifyPassActivity.class, intent).setup().get();
    }

    private static void typePasswords(OwnSettingModifyPassActivity screen, String old, String pass, String again) {
        ((EditText) screen.findViewById(R.id.won_modify_pass_text1)).setText(old);
        ((EditText) screen.findViewById(R.id.won_modify_pass_text2)).setText(pass);
        ((EditText) screen.findViewById(R.id.won_modify_pass_text3)).setText(again);
        screen.findViewById(R.id.won_modify_pass_commit).performClick();
    }

    private static String password() {
        // Reads the first user's stored passWord from StandInServer's database. This shows whether
        // the server accepted a change.
        return StandInServer.db().getJSONArray("users").getJSONObject(0).getString("passWord");
    }

    @Test
    public void changedPasswordIsNeededAtTheNextLogin() throws Exception {
        OwnSettingModifyPassActivity screen = openModifyPass();
        assertEquals("修改密码", ((TextView) screen.findViewById(R.id.actionbar_textview)).getText().toString());
        typePasswords(screen, "abc12345", "newpass9", "newpass9");

        assertTrue(waitForToast("修改密码成功！"));
        assertEquals("newpass9", password());
        // After the success toast, the screen starts the login screen, finishes itself and clears
        // the stored user id.
        Intent login = waitForNextStarted(screen);
        assertEquals(LoginActivity.class.getName(), target(login));
        assertTrue(screen.isFinishing());
        assertEquals("", PrefHelper.getUserId(app));

        // Builds the login screen from the intent that was just sent. The privacy check is ticked
        // before the login button is pressed, as a user would do.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        again.findViewById(R.id.iv_privacyCheck).performClick();
        ((EditText) again.findViewById(R.id.login_user_text)).setText("13800000001");
        ((EditText) again.findViewById(R.id.login_pass_text)).setText("newpass9");
        again.findViewById(R.id.login_button_layout).performClick();
        // Logging in with the new password reaches the main screen.
        assertEquals(HomeManagerActivity.class.getName(), target(waitForNextStarted(again)));
    }

    @Test
    public void passwordChecksAndAWrongOldPasswordKeepTheOldOne() throws Exception {
        OwnSettingModifyPassActivity screen = openModifyPass();
        // The checks are reached one at a time on the same screen: empty old password, then a new
        // password that is too short, then a mismatched confirmation, and last a wrong old
        // password.
        typePasswords(screen, "", "newpass9", "newpass9");
        assertTrue(waitForToast("原密码不能为空"));
        // "12345" has five characters, which is below the allowed range of 6 to 12.
        typePasswords(screen, "abc12345", "12345", "12345");
        assertTrue(waitForToast("请输入6-12位数字或者字母不包含特殊字符"));
        typePasswords(screen, "abc12345", "newpass9", "newpass8");
        assertTrue(waitForToast("新密码和确认密码不一致"));
        // These inputs pass the local checks, so the request reaches the server, which rejects the
        // old password. The screen stays open and the stored password is unchanged.
        typePasswords(screen, "wrong999", "newpass9", "newpass9");
        assertTrue(waitForToast("原密码错误"));
        assertFalse(screen.isFinishing());
        assertEquals("abc12345", password());
    }

    @Test
    public void logoutGoesToLoginWithTheLoginCleared() throws Exception {
        OwnSettingActivity hub = openHub();
        Intent login = tap(hub, R.id.loginout_button_layout);
        assertEquals(LoginActivity.class.getName(), target(login));
        assertTrue(hub.isFinishing());
        assertEquals("", PrefHelper.getUserId(app));
    }

    @Test
    public void quitAfterConfirmingClosesEveryScreen() throws Exception {
        // The main screen is built first so that there is another open screen for the quit to
        // close.
        HomeManagerActivity home = Robolectric.buildActivity(HomeManagerActivity.class,
                new Intent(app, HomeManagerActivity.class)).setup().get();
        OwnSettingActivity hub = openHub();
        hub.findViewById(R.id.own_setting_quit_view).performClick();
        assertEquals("确定要退出吗？", latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // The hub finishes as soon as the dialog is confirmed. The main screen finishes only after
        // the main looper runs its pending tasks, so the close reaches it through a posted task.
        assertTrue(hub.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void defaultMapIsPickedAmongTheInstalledMapApps() throws Exception {
        for (String pkg : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // The packages are installed before the hub is built, because the hub looks for map
            // apps when it is created.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        OwnSettingActivity hub = openHub();
        ListView maps = hub.findViewById(R.id.own_setting_nav_listview);
        // Nothing lays out views under Robolectric by default, and a ListView creates no child
        // rows until it is measured and laid out at a real size.
        maps.measure(0, 0);
        maps.layout(0, 0, 1080, 1920);
        assertEquals(2, maps.getChildCount());
        // The second row is the Amap app, which shows that rows come out in this order for these
        // two packages.
        View amap = maps.getChildAt(1);
        assertEquals("高德地图", ((TextView) amap.findViewById(R.id.setting_control_item_name)).getText().toString());
        amap.findViewById(R.id.setting_control_item_control_selected).performClick();
        // Clicking the row's selector stores that row's display name as the default map.
        assertEquals("高德地图", PrefHelper.getDefultMap(app));
    }

    @Test
    public void theOnlyInstalledMapAppBecomesTheDefault() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.map";
        shadowOf(app.getPackageManager()).installPackage(info);
        // With one map app installed, the hub stores it as the default when it builds the list,
        // with no click needed.
        ListView maps = openHub().findViewById(R.id.own_setting_nav_listview);
        maps.measure(0, 0);
        maps.layout(0, 0, 1080, 1920);
        assertEquals(1, maps.getChildCount());
        assertEquals("腾讯地图", PrefHelper.getDefultMap(app));
    }

    @Test
    public void addAccountFormOpensAndGoesBack() throws Exception {
        OwnSettingAddAccountActivity form = Robolectric.buildActivity(OwnSettingAddAccountActivity.class,
                new Intent(app, OwnSettingAddAccountActivity.class)).setup().get();
        assertEquals("新增授权账户", ((TextView) form.findViewById(R.id.actionbar_textview)).getText().toString());
        form.findViewById(R.id.actionbar_back).performClick();
        assertTrue(form.isFinishing());
        // The next button is still found after finishing, because finish() does not remove the
        // view tree.
        assertNotNull(form.findViewById(R.id.own_account_next));
    }
}
