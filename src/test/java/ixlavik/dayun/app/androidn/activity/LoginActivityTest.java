/*
 * Checks the login screen under Robolectric against StandInServer. Each test opens a fresh
 * LoginActivity, types into the phone and password fields and taps the login button. It reads the
 * outcome from toasts, dialogs, the next started intent and PrefHelper. Local checks (empty phone,
 * phone length, empty password, consent) stop the login before any request and are read at once.
 * Server answers are awaited with waitForNextStarted or waitForToast. A login only goes through
 * after the privacy checkbox has been tapped.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.prefsFile;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.config.Constants;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** Login with phone and password against the stand-in server, its checks, remember-me, consent and links. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The account held as the first user in the server db, with its password; the successful login
     * reads that user's token back.
     */
    private static final String PHONE = "13800000001";
    private static final String PASS = "abc12345";

    private Context app;

    @Before
    public void setUp() throws Exception {
        resetAll();
        app = RuntimeEnvironment.getApplication();
    }

    /** As WelcomeActivity starts it: no extras. */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    /**
     * Only the field texts are set; the screen reads them when the login button is tapped.
     */
    private static void type(LoginActivity login, String phone, String pass) {
        ((EditText) login.findViewById(R.id.login_user_text)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pass_text)).setText(pass);
    }

    @Test
    public void loginGoesToMainScreenAndStoresTheLogin() throws Exception {
        LoginActivity login = open();
        // The consent tap stores agreement in prefs; loginWithoutConsentShowsTheConsentDialog
        // shows that without it the login stops at a dialog.
        login.findViewById(R.id.iv_privacyCheck).performClick();
        assertTrue(PrefHelper.getIsAgreePrivacy());
        type(login, PHONE, PASS);

        login.findViewById(R.id.login_button_layout).performClick();

        Intent next = waitForNextStarted(login);
        assertNotNull("login did not reach the main screen", next);
        assertEquals(HomeManagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        JSONObject user = StandInServer.db().getJSONArray("users").getJSONObject(0);
        // The stored token must equal the one the server keeps for the user; user id, VIN, check
        // code and vehicle PIN also come from the login answer.
        assertEquals(user.getString("token"), PrefHelper.getTokenId(app));
        assertEquals("10001", PrefHelper.getUserId(app));
        assertEquals("LDY0S171000000001", PrefHelper.getVehicleVin(app));
        assertEquals("a1b2c3d4e5f60718", PrefHelper.getCheckCode());
        // The typed password is kept in prefs as well.
        assertEquals(PASS, PrefHelper.getUserPass(app));
        assertEquals("123456", PrefHelper.getVehiclePin(app));
    }

    @Test
    public void emptyPhoneIsRefused() throws Exception {
        LoginActivity login = open();
        type(login, "", PASS);
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A refused form starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneOfWrongLengthIsRefused() throws Exception {
        LoginActivity login = open();
        // Seven digits, short of an 11-digit mobile number, gives the format message rather than
        // the empty-field one.
        type(login, "1380000", PASS);
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        LoginActivity login = open();
        type(login, PHONE, "");
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithoutConsentShowsTheConsentDialog() throws Exception {
        LoginActivity login = open();
        // Consent starts unset after resetAll; the refusal is shown as a dialog, not a toast.
        assertFalse(PrefHelper.getIsAgreePrivacy());
        type(login, PHONE, PASS);
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请先阅读隐私政策及用户协议并勾选同意才可使用APP", latestDialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverRefusalShowsItsFailureReason() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.iv_privacyCheck).performClick();
        // A wrong password reaches the server, whose reason is shown as a toast; the user id stays
        // "", so no login was stored.
        type(login, PHONE, "wrong999");
        login.findViewById(R.id.login_button_layout).performClick();
        assertTrue(waitForToast("密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PrefHelper.getUserId(app));
    }

    @Test
    public void rememberMeIsStoredAndFillsTheFormNextTime() throws Exception {
        LoginActivity login = open();
        // Each tap toggles remember-me: here it turns on, and the second tap below turns it off.
        login.findViewById(R.id.login_remember_layout).performClick();
        assertTrue(PrefHelper.getIsRemember(app));
        // The phone under PHONE_NUM is written by the home page after a login; the password by the login.
        prefsFile().edit().putString(Constants.PreferencesName.PHONE_NUM, PHONE).commit();
        PrefHelper.setUserPass(app, PASS);

        // A second screen, opened while remember-me is on, fills both fields from prefs when it is
        // created.
        LoginActivity again = open();
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.login_user_text)).getText().toString());
        assertEquals(PASS, ((EditText) again.findViewById(R.id.login_pass_text)).getText().toString());

        again.findViewById(R.id.login_remember_layout).performClick();
        assertFalse(PrefHelper.getIsRemember(app));
    }

    @Test
    public void linksOpenPrivacyAgreementAndForgottenPassword() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.tv_privacy).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), privacy.getComponent().getClassName());
        // Privacy and agreement both open CommonWebActivity and differ only in the "type" extra.
        assertEquals("TAG_PRIVACY", privacy.getStringExtra("type"));

        login.findViewById(R.id.tv_agreement).performClick();
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals("TAG_AGREEMENT", agreement.getStringExtra("type"));

        login.findViewById(R.id.login_forget_view).performClick();
        assertEquals(ForgetPassActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutStartShowsTheOtherDeviceNotice() throws Exception {
        // With a "logout" extra the notice is shown during setup() alone, before any tap.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("logout", 0);
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals("当前账号已经在其他设备登录，当前客户端退出登录", latestDialogMessage());
    }
}
