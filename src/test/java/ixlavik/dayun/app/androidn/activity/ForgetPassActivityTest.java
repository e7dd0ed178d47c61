/*
 * Tests the forgotten-password flow from the login screen's link through ForgetPassActivity to the
 * password StandInServer stores. Each test resets the server and opens the screen from the Intent
 * the login link started; most then call sendCode, which fills PHONE, requests a code and reads
 * the code the server recorded. The tests cover a correct change, a wrong code, differing
 * passwords, an unregistered phone, the code button's countdown and its return to idle, and a
 * forced server failure. Outcomes are read from toasts, the button text and the users array's
 * stored password.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** Forgotten password: SMS code from the server, code check, new password twice, server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPassActivityTest {
    /**
     * The seeded user whose password starts as abc12345, as the failure tests assert.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void setUp() throws Exception {
        resetAll();
    }

    /** Started from the login screen's 忘记密码 link. */
    private ForgetPassActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_view).performClick();
        // getNextStartedActivity takes the Intent the click queued, so the screen gets whatever
        // extras the login screen put.
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ForgetPassActivity.class, intent).setup().get();
    }

    private static void fill(ForgetPassActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Matches on phoneNum and gives null when no user has that phone.
     */
    private static String password(String phone) {
        for (Object o : StandInServer.db().getJSONArray("users")) {
            com.alibaba.fastjson.JSONObject user = (com.alibaba.fastjson.JSONObject) o;
            if (phone.equals(user.getString("phoneNum"))) {
                return user.getString("passWord");
            }
        }
        return null;
    }

    private static String sendCode(ForgetPassActivity screen) throws Exception {
        fill(screen, R.id.forget_pass_phone_text, PHONE);
        screen.findViewById(R.id.forget_pass_verify_button).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        return StandInServer.lastSmsCode(PHONE);
    }

    @Test
    public void codeAndNewPasswordTwiceChangeThePasswordOnTheServer() throws Exception {
        ForgetPassActivity screen = openFromLogin();
        assertEquals("忘记密码", ((TextView) screen.findViewById(R.id.actionbar_textview)).getText().toString());

        String code = sendCode(screen);
        assertNotNull(code);
        // Once a code is sent, the button's text ends with 秒 as its countdown.
        assertTrue(((TextView) screen.findViewById(R.id.forget_pass_verify_button)).getText().toString().endsWith("秒"));

        fill(screen, R.id.forget_pass_verify_text, code);
        fill(screen, R.id.forget_pass_pass_text, "newpass1");
        fill(screen, R.id.forget_pass_surepass_text, "newpass1");
        screen.findViewById(R.id.forget_pass_sure).performClick();

        assertTrue(waitForToast("修改密码成功！"));
        assertTrue(screen.isFinishing());
        assertEquals("newpass1", password(PHONE));
    }

    @Test
    public void wrongCodeIsRefusedAndPasswordStays() throws Exception {
        ForgetPassActivity screen = openFromLogin();
        String code = sendCode(screen);
        // Picks a code sure to differ from the real one: 000000, or 111111 when the real code is
        // 000000.
        fill(screen, R.id.forget_pass_verify_text, code.equals("000000") ? "111111" : "000000");
        fill(screen, R.id.forget_pass_pass_text, "newpass1");
        fill(screen, R.id.forget_pass_surepass_text, "newpass1");
        screen.findViewById(R.id.forget_pass_sure).performClick();

        assertTrue(waitForToast("验证码错误"));
        // A refused code leaves the screen open.
        assertFalse(screen.isFinishing());
        assertEquals("abc12345", password(PHONE));
    }

    @Test
    public void differingPasswordsAreRefused() throws Exception {
        ForgetPassActivity screen = openFromLogin();
        String code = sendCode(screen);
        fill(screen, R.id.forget_pass_verify_text, code);
        fill(screen, R.id.forget_pass_pass_text, "newpass1");
        fill(screen, R.id.forget_pass_surepass_text, "newpass2");
        screen.findViewById(R.id.forget_pass_sure).performClick();

        assertTrue(waitForToast("新密码和确认密码不一致"));
        assertEquals("abc12345", password(PHONE));
    }

    @Test
    public void unknownPhoneGetsNoCode() throws Exception {
        ForgetPassActivity screen = openFromLogin();
        fill(screen, R.id.forget_pass_phone_text, "13700000009");
        screen.findViewById(R.id.forget_pass_verify_button).performClick();
        assertTrue(waitForToast("该手机号未注册"));
        // No code is recorded for an unregistered number.
        assertEquals(null, StandInServer.lastSmsCode("13700000009"));
    }

    @Test
    public void refusedPhoneFreesTheCodeButtonAtOnce() throws Exception {
        ForgetPassActivity screen = openFromLogin();
        fill(screen, R.id.forget_pass_phone_text, "13700000009");
        TextView button = screen.findViewById(R.id.forget_pass_verify_button);
        button.performClick();
        assertTrue(waitForToast("该手机号未注册"));
        // Right after the refusal the button shows its idle text and stays clickable, with no
        // countdown.
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void serverFailureWhileSendingShowsRetry() throws Exception {
        ForgetPassActivity screen = openFromLogin();
        // failNext makes the server's next answer on the forgot-password SMS path a 500.
        StandInServer.failNext("/user/sms/verifycode/forgot", 500);
        fill(screen, R.id.forget_pass_phone_text, PHONE);
        screen.findViewById(R.id.forget_pass_verify_button).performClick();
        assertTrue(waitForToast("获取验证码失败，请重试"));
        // The button text is polled because it may return to idle only after the toast.
        assertTrue(waitUntil(() -> "获取验证码".contentEquals(
                ((TextView) screen.findViewById(R.id.forget_pass_verify_button)).getText())));
    }
}
