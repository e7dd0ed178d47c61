/*
 * Robolectric tests that walk registration screen by screen: the login screen's link, Register1,
 * RegisterCheckCodeActivity, Register2, Register5 photos, Register3 account, Register4 done screen
 * and back to login. Each step helper fills fields and clicks, waits for the intent the screen
 * started, and builds the next activity from that same intent, so extras travel as in the app. The
 * step helpers feed one another, and throughRegister2 runs them in a row up to Register3. The SMS
 * code is read back from StandInServer.lastSmsCode and created users from StandInServer.db(). The
 * error-path tests check a toast or error line, that no next screen started, and that no user was
 * added.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.widget.PasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StandInServer;

/**
 * Registration: from the login screen's register link through phone + SMS code, code check, identity check,
 * ID photos, login name / password / PIN, the done screen and back to login, against the stand-in server; then the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {
    /**
     * Not present among the seeded users; 13800000001 is, and registeredPhoneGetsTheServersRefusal
     * relies on that.
     */
    private static final String PHONE = "13700000009";
    private static final String NAME = "王五";
    /**
     * Accepted by the identity check; invalidIdNumberIsRefusedByTheIdentityCheck uses the same
     * number with the last digit changed from 1 to 2.
     */
    private static final String ID_CARD = "310115198805123411";
    private static final String VIN = "LDY0S171000000099";
    private static final String LOGIN_NAME = "wangwu";
    private static final String PASS = "wang1234";
    private static final String PIN = "2468";

    /**
     * The application context, used to build intents and to read back what PrefHelper stored.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        resetAll();
        app = RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ steps, as the app starts each screen

    /** The login screen's 注册新用户 link. */
    private Register1Activity openFromLogin() {
        // Registration is entered as the user would, through the login screen's link, so the
        // intent Register1 receives is the one LoginActivity builds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
                .setup().get();
        login.findViewById(R.id.login_register_view).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The target class is checked before the screen is built, so a wrong link fails here and
        // not later inside another screen.
        assertEquals(Register1Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Register1Activity.class, intent).setup().get();
    }

    /**
     * Fails with a readable message when a step started no screen, instead of a
     * NullPointerException on getComponent, and checks the target before building it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull("no next screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types digits on the keyboard into the code cells, then the enter key. */
    private static void typeCode(PasswordView cells, String code) {
        cells.requestFocus();
        for (char c : code.toCharArray()) {
            key(cells, KeyEvent.KEYCODE_0 + (c - '0'));
        }
        key(cells, KeyEvent.KEYCODE_ENTER);
    }

    /**
     * A press is a DOWN followed by an UP event, as a hardware key would send them.
     */
    private static void key(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Register1: phone, agreement tick, 下一步 → code sent → the code screen. */
    private RegisterCheckCodeActivity toCheckCode(Register1Activity register1) throws Exception {
        // The agreement is ticked before 下一步; without it the click is refused locally, as
        // nextWithoutAgreementIsRefused shows.
        fill(register1, R.id.register1_phone_text, PHONE);
        register1.findViewById(R.id.register1_agree_view).performClick();
        register1.findViewById(R.id.register1_next_view).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        return open(RegisterCheckCodeActivity.class, waitForNextStarted(register1));
    }

    /** RegisterCheckCode: the SMS code typed into the cells, 下一步 → Register2. */
    private Register2Activity toRegister2(RegisterCheckCodeActivity checkCode) throws Exception {
        // The code typed is the last SMS the server generated for PHONE, so the check passes only
        // if the server stored and checks the same code.
        typeCode((PasswordView) checkCode.findViewById(R.id.passwordView), StandInServer.lastSmsCode(PHONE));
        checkCode.findViewById(R.id.register1_next_view).performClick();
        return open(Register2Activity.class, waitForNextStarted(checkCode));
    }

    /** Register2: name, ID number, VIN, 下一步 → identity check → Register5: three ID photos → Register3. */
    private Register3Activity toRegister3(Register2Activity register2) throws Exception {
        fill(register2, R.id.register2_name_text, NAME);
        fill(register2, R.id.register2_num_text, ID_CARD);
        fill(register2, R.id.register2_vin_text, VIN);
        register2.findViewById(R.id.register2_next_view).performClick();
        // Register2's identity check leads to Register5. IdPhotoTest.throughPhotos supplies the
        // three photos and returns the intent for Register3.
        Register5Activity register5 = open(Register5Activity.class, waitForNextStarted(register2));
        return open(Register3Activity.class, IdPhotoTest.throughPhotos(register5));
    }

    /**
     * passSure is separate so a mismatch can be tested; the PIN is always PIN, which later tests
     * expect to find stored.
     */
    private static void fillAccount(Register3Activity register3, String loginName, String pass, String passSure) {
        fill(register3, R.id.register3_name_text, loginName);
        fill(register3, R.id.register3_pass_text, pass);
        fill(register3, R.id.register3_passsure_text, passSure);
        fill(register3, R.id.register3_pin_text, PIN);
    }

    /**
     * Drops the earlier screens; tests that must check that those screens finish build the chain
     * step by step instead.
     */
    private Register3Activity throughRegister2() throws Exception {
        return toRegister3(toRegister2(toCheckCode(openFromLogin())));
    }

    /**
     * A linear search over users by phoneNum. It returns null when no user has that phone, and the
     * error-path tests assert exactly that.
     */
    private static JSONObject serverUser(String phone) {
        for (Object o : StandInServer.db().getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (phone.equals(user.getString("phoneNum"))) {
                return user;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void phoneAndAgreementSendTheCodeAndOpenTheCodeScreen() throws Exception {
        Register1Activity register1 = openFromLogin();
        assertEquals("新用户注册", text(register1, R.id.actionbar_textview));

        fill(register1, R.id.register1_phone_text, PHONE);
        register1.findViewById(R.id.register1_agree_view).performClick();
        register1.findViewById(R.id.register1_next_view).performClick();

        assertTrue(waitForToast("发送验证码成功"));
        Intent next = waitForNextStarted(register1);
        assertEquals(RegisterCheckCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phoneString"));
        assertNotNull(StandInServer.lastSmsCode(PHONE));
        // After the code is sent, the verify button shows a countdown that ends in 秒.
        assertTrue(text(register1, R.id.register1_verify_button).endsWith("秒"));
    }

    @Test
    public void rightCodeOpensTheIdentityScreen() throws Exception {
        RegisterCheckCodeActivity checkCode = toCheckCode(openFromLogin());
        // The phone is masked keeping the first three and last two digits: 13700000009 becomes
        // 137, six stars, 09, for eleven characters in all.
        assertEquals("验证码已发送至137******09", text(checkCode, R.id.txt_sendcode_alerdy));

        typeCode((PasswordView) checkCode.findViewById(R.id.passwordView), StandInServer.lastSmsCode(PHONE));
        checkCode.findViewById(R.id.register1_next_view).performClick();

        Intent next = waitForNextStarted(checkCode);
        assertNotNull(next);
        assertEquals(Register2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phoneString"));
    }

    @Test
    public void identityCheckOpensThePhotoStepWithTheIdentity() throws Exception {
        Register2Activity register2 = toRegister2(toCheckCode(openFromLogin()));
        fill(register2, R.id.register2_name_text, NAME);
        fill(register2, R.id.register2_num_text, ID_CARD);
        fill(register2, R.id.register2_vin_text, VIN);
        register2.findViewById(R.id.register2_next_view).performClick();

        Intent next = waitForNextStarted(register2);
        assertNotNull(next);
        assertEquals(Register5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(NAME, next.getStringExtra("name"));
        assertEquals(ID_CARD, next.getStringExtra("idCard"));
        assertEquals(VIN, next.getStringExtra("vin"));
        assertEquals(PHONE, next.getStringExtra("phoneNum"));
    }

    @Test
    public void accountIsRegisteredOnTheServerAndTheEarlierScreensClose() throws Exception {
        Register1Activity register1 = openFromLogin();
        RegisterCheckCodeActivity checkCode = toCheckCode(register1);
        Register2Activity register2 = toRegister2(checkCode);
        Register3Activity register3 = toRegister3(register2);

        fillAccount(register3, LOGIN_NAME, PASS, PASS);
        register3.findViewById(R.id.register3_button_view).performClick();

        Intent next = waitForNextStarted(register3);
        assertNotNull(next);
        assertEquals(Register4Activity.class.getName(), next.getComponent().getClassName());
        // Register3 is finishing as soon as it starts Register4; the earlier screens close later,
        // so their state is polled.
        assertTrue(register3.isFinishing());
        assertTrue(waitUntil(() -> register1.isFinishing() && checkCode.isFinishing() && register2.isFinishing()));

        JSONObject user = serverUser(PHONE);
        assertNotNull("the server holds no new user", user);
        assertEquals(LOGIN_NAME, user.getString("userName"));
        assertEquals(NAME, user.getString("trueName"));
        assertEquals(PASS, user.getString("passWord"));
        assertEquals(PIN, user.getString("pin"));
        // The ID photos from Register5 were uploaded, and the user record points at an idcard
        // path.
        assertTrue(user.getString("frontImgUrl").contains("/idcard/"));
        // Registration also signs the user in locally: the new userId and the car's VIN are
        // written to prefs and to the application's vehicle info.
        assertEquals(user.getString("userId"), PrefHelper.getUserId(app));
        assertEquals(VIN, PrefHelper.getVehicleVin(app));
        assertEquals(VIN, SirunAppAplication.getInstance().getmVehicleInfo().getVin());
    }

    @Test
    public void doneScreenShowsTheCarAndLeadsToALoginThatWorks() throws Exception {
        Register3Activity register3 = throughRegister2();
        fillAccount(register3, LOGIN_NAME, PASS, PASS);
        register3.findViewById(R.id.register3_button_view).performClick();
        Register4Activity register4 = open(Register4Activity.class, waitForNextStarted(register3));

        assertEquals("VIN编码：" + VIN, text(register4, R.id.register4_vin_view));
        String simId = SirunAppAplication.getInstance().getmVehicleInfo().getSimId();
        // The SIM id shown on the done screen must be a real value, not null or empty.
        assertFalse(simId == null || simId.isEmpty());
        assertEquals("车机SIM卡：" + simId, text(register4, R.id.register4_sim_view));
        // The done screen consumes the back key (onKeyDown returns true) and stays open, so the
        // only way on is its button.
        assertTrue(register4.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(register4.isFinishing());

        register4.findViewById(R.id.register4_into_view).performClick();
        // The button leads to LoginActivity and finishes Register4.
        LoginActivity login = open(LoginActivity.class, shadowOf(register4).getNextStartedActivity());
        assertTrue(register4.isFinishing());

        // The privacy box must be ticked before logging in with the new phone and password.
        login.findViewById(R.id.iv_privacyCheck).performClick();
        fill(login, R.id.login_user_text, PHONE);
        fill(login, R.id.login_pass_text, PASS);
        login.findViewById(R.id.login_button_layout).performClick();
        Intent home = waitForNextStarted(login);
        assertNotNull("the new account could not log in", home);
        assertEquals(HomeManagerActivity.class.getName(), home.getComponent().getClassName());
        // A successful login replaces the stored userId with the same one and stores the
        // registered PIN as the vehicle PIN.
        assertEquals(serverUser(PHONE).getString("userId"), PrefHelper.getUserId(app));
        assertEquals(PIN, PrefHelper.getVehiclePin(app));
    }

    /** The new car's SIM (联通, not yet real-named): the done screen leads to the operator's real-name page. */
    @Test
    public void doneScreenLeadsTheNewCarsSimToTheRealNamePage() throws Exception {
        Register3Activity register3 = throughRegister2();
        fillAccount(register3, LOGIN_NAME, PASS, PASS);
        register3.findViewById(R.id.register3_button_view).performClick();
        // Camera and microphone permissions are granted before Register4 is built, ahead of the
        // confirm that leads to the web screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        Register4Activity register4 = open(Register4Activity.class, waitForNextStarted(register3));

        // The button only changes to the SIM activation text after the SIM state is known, so it
        // is polled. The latest dialog's confirm then opens CommonAgentWebActivity.
        assertTrue(waitUntil(() -> "激活SIM卡".equals(text(register4, R.id.register4_into_view))));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals(CommonAgentWebActivity.class.getName(), waitForNextStarted(register4).getComponent().getClassName());
    }

    @Test
    public void protocolLinkOpensTheRegistrationAgreement() throws Exception {
        Register1Activity register1 = openFromLogin();
        register1.findViewById(R.id.register1_protocol_view).performClick();
        // The agreement link opens ElectronicInstructionActivity2; its back button must finish it.
        ElectronicInstructionActivity2 page = open(ElectronicInstructionActivity2.class,
                shadowOf(register1).getNextStartedActivity());
        assertEquals("用户注册协议", text(page, R.id.actionbar_textview));
        page.findViewById(R.id.actionbar_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void resendWaitsForTheCountdownAfterTheCodeScreenWasLeftAndResumed() throws Exception {
        Register1Activity register1 = openFromLogin();
        fill(register1, R.id.register1_phone_text, PHONE);
        // Uses the verify button instead of 下一步: sending a code needs no agreement tick, and it
        // still leads to the code screen.
        register1.findViewById(R.id.register1_verify_button).performClick();
        assertTrue(waitForToast("发送验证码成功"));
        // Kept as a controller so the lifecycle can be driven below.
        ActivityController<RegisterCheckCodeActivity> controller =
                Robolectric.buildActivity(RegisterCheckCodeActivity.class, waitForNextStarted(register1)).setup();
        RegisterCheckCodeActivity checkCode = controller.get();
        String first = StandInServer.lastSmsCode(PHONE);
        assertTrue(text(checkCode, R.id.txt_time_have).endsWith("秒后重新发送"));

        // The protocol link leaves the code screen; the controller then runs pause, stop, restart,
        // start and resume, as returning to it would.
        checkCode.findViewById(R.id.register1_protocol_view).performClick();
        controller.pause().stop().restart().start().resume();
        View resend = checkCode.findViewById(R.id.txt_time_have);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertTrue(text(checkCode, R.id.txt_time_have).endsWith("秒后重新发送"));
        // A tap while the countdown still runs must not send a code, so the server still holds one
        // SMS.
        resend.performClick();
        assertEquals(1, StandInServer.db().getJSONArray("sms").size());

        // Advancing the main looper 60 seconds runs the countdown to its end, and the text changes
        // to 重新发送.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", text(checkCode, R.id.txt_time_have));
        // Clears the recorded toasts so the success toast awaited next has to come from the second
        // send.
        ShadowToast.reset();
        resend.performClick();

        assertTrue(waitForToast("发送验证码成功"));
        assertEquals(2, StandInServer.db().getJSONArray("sms").size());
        assertNotNull(first);
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void shortPhoneIsRefusedWithoutSms() throws Exception {
        Register1Activity register1 = openFromLogin();
        // Seven digits are refused on the phone itself: the toast is read at once, without
        // waiting, and no SMS exists for that number.
        fill(register1, R.id.register1_phone_text, "1370000");
        register1.findViewById(R.id.register1_verify_button).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register1).getNextStartedActivity());
        assertNull(StandInServer.lastSmsCode("1370000"));
    }

    @Test
    public void nextWithoutAgreementIsRefused() throws Exception {
        Register1Activity register1 = openFromLogin();
        fill(register1, R.id.register1_phone_text, PHONE);
        register1.findViewById(R.id.register1_next_view).performClick();
        assertEquals("请勾选用户协议!", ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.lastSmsCode(PHONE));
    }

    @Test
    public void registeredPhoneGetsTheServersRefusal() throws Exception {
        Register1Activity register1 = openFromLogin();
        // 13800000001 is the phone the other tests log in with, so the server reports it as
        // registered and no code screen opens.
        fill(register1, R.id.register1_phone_text, "13800000001");
        register1.findViewById(R.id.register1_verify_button).performClick();
        assertTrue(waitForToast("该手机号已注册"));
        assertNull(shadowOf(register1).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        RegisterCheckCodeActivity checkCode = toCheckCode(openFromLogin());
        String code = StandInServer.lastSmsCode(PHONE);
        // Picks a code that surely differs from the sent one: 000000 unless that was the sent
        // code, else 111111. Both are six digits, the same length as typed by typeCode.
        typeCode((PasswordView) checkCode.findViewById(R.id.passwordView), code.equals("000000") ? "111111" : "000000");
        checkCode.findViewById(R.id.register1_next_view).performClick();
        assertTrue(waitForToast("验证码错误"));
        assertNull(shadowOf(checkCode).getNextStartedActivity());
    }

    @Test
    public void codeNotConfirmedWithEnterIsNotSent() throws Exception {
        RegisterCheckCodeActivity checkCode = toCheckCode(openFromLogin());
        PasswordView cells = (PasswordView) checkCode.findViewById(R.id.passwordView);
        // Digits are typed without ENTER, so 下一步 finds no confirmed code and answers 请输入验证码.
        for (char c : StandInServer.lastSmsCode(PHONE).toCharArray()) {
            key(cells, KeyEvent.KEYCODE_0 + (c - '0'));
        }
        checkCode.findViewById(R.id.register1_next_view).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidIdNumberIsRefusedByTheIdentityCheck() throws Exception {
        Register2Activity register2 = toRegister2(toCheckCode(openFromLogin()));
        fill(register2, R.id.register2_name_text, NAME);
        // ID_CARD with its last digit changed; the identity check rejects it and Register5 does
        // not open.
        fill(register2, R.id.register2_num_text, "310115198805123412");
        fill(register2, R.id.register2_vin_text, VIN);
        register2.findViewById(R.id.register2_next_view).performClick();
        assertTrue(waitForToast("身份证号码不正确"));
        assertNull(shadowOf(register2).getNextStartedActivity());
    }

    @Test
    public void takenUserNameShowsTheErrorLineAndRegistersNothing() throws Exception {
        Register3Activity register3 = throughRegister2();
        int users = StandInServer.db().getJSONArray("users").size();
        // "13900000002" is a login name the server already holds. The screen shows its error line,
        // and the user count stays the same.
        fillAccount(register3, "13900000002", PASS, PASS);
        register3.findViewById(R.id.register3_button_view).performClick();

        View error = register3.findViewById(R.id.txt_error_show);
        assertTrue(waitUntil(() -> error.getVisibility() == View.VISIBLE));
        assertNull(shadowOf(register3).getNextStartedActivity());
        assertEquals(users, StandInServer.db().getJSONArray("users").size());
        assertNull(serverUser(PHONE));
    }

    @Test
    public void differingPasswordsAreRefused() throws Exception {
        Register3Activity register3 = throughRegister2();
        // The confirmation differs, so Register3 refuses at once (the toast is read without
        // waiting) and nothing reaches the server.
        fillAccount(register3, LOGIN_NAME, PASS, "wang9999");
        register3.findViewById(R.id.register3_button_view).performClick();
        assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register3).getNextStartedActivity());
        assertNull(serverUser(PHONE));
    }
}
