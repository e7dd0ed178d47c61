/*
 * Tests gesture and fingerprint verification against the stub server. Gestures are drawn on the
 * 3x3 grid as cell indices 0 to 8 and are stored on the user record as those digits. The gesture
 * screen takes a mode extra: tests open it with 1 (create) and 2 (change), and the app starts it
 * with 3 (new after the check) and 4 (verify). Once a user's defaultAuth is 2 (gesture) or 3
 * (fingerprint), a command screen asks for that instead of the PIN, and it resumes the command
 * after returning from the gesture screen. Fingerprint behaviour is driven through Robolectric's
 * ShadowFingerprintManager.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.commandEnds;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.draw;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.open;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.status;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.text;
import static ixlavik.dayun.app.androidn.activity.ControlTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.star.lockpattern.widget.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Verification by gesture and fingerprint: setting them up against the server, then a command verified
 * the user's way; wrong patterns and a changed gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlAuthTest {
    /**
     * The logged-in account's car. Window commands are checked against its status record.
     */
    private static final String VIN = "LDY0S171000000001";

    @Before
    public void setUp() throws Exception {
        // There is no login here, because some tests edit the user record first so that login
        // loads the changed defaultAuth.
        resetAll();
    }

    private static ShadowFingerprintManager finger(FingerprintManager manager) {
        // The Robolectric shadow lets a test set hardware presence and enrolled fingerprints, and
        // fire success or failure on a pending authentication.
        return Shadow.extract(manager);
    }

    private static OwnSettingGestureActivity gesture(int mode) {
        Intent intent = new Intent();
        intent.putExtra("mode", mode);
        // The mode extra selects the screen's title and flow (1 creates a gesture, 2 changes one).
        return open(OwnSettingGestureActivity.class, intent);
    }

    private static LockPatternView grid(OwnSettingGestureActivity screen) {
        return screen.findViewById(R.id.lockPatternView);
    }

    /** A command screen as the control page starts it; returns its controller so it can be resumed. */
    private static ActivityController<ControlCarActivity> command(String type) {
        // The command Intent is given an explicit class so buildActivity can target
        // ControlCarActivity. The controller is returned so a test can pause and resume the screen
        // after another screen finishes.
        Intent intent = ControlTestSupport.command(type, null).setClass(RuntimeEnvironment.getApplication(), ControlCarActivity.class);
        return Robolectric.buildActivity(ControlCarActivity.class, intent).setup();
    }

    @Test
    public void aNewGestureBecomesTheWayAndVerifiesACommand() throws Exception {
        login(PHONE, PASS);
        OwnSettingGestureActivity create = gesture(1);
        assertEquals("新增手势密码", text(create, R.id.gesture_title));
        // Three cells are too few. Four cells are accepted and ask for confirmation, and the same
        // four confirm. The stored gesture is the cell indices joined as "0125".
        draw(grid(create), 0, 1, 2);
        assertEquals(create.getString(R.string.create_gesture_less_error), text(create, R.id.messageTv));
        draw(grid(create), 0, 1, 2, 5);
        assertEquals(create.getString(R.string.create_gesture_correct), text(create, R.id.messageTv));
        draw(grid(create), 0, 1, 2, 5);
        assertTrue(waitForToast("设置成功"));
        assertTrue(create.isFinishing());
        assertEquals("0125", user("10001").getString("squaredPwd"));
        assertEquals(2, user("10001").getIntValue("defaultAuth"));
        // defaultAuth 2 is saved on the server and in the application's cached user info, which
        // the command screen then reads.
        assertEquals(2, SirunAppAplication.getInstance().getmUserInfo().getDefaultAuth());

        ActivityController<ControlCarActivity> controller = command("windowsopen");
        // With gesture as the way, the command screen starts the gesture screen in mode 4 instead
        // of showing the PIN pad.
        Intent asked = waitForNextStarted(controller.get());
        assertEquals(OwnSettingGestureActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(4, asked.getIntExtra("mode", 0));
        OwnSettingGestureActivity verify = open(OwnSettingGestureActivity.class, asked);
        // A wrong pattern shows the error text and keeps the screen open. Only the stored pattern
        // finishes it.
        draw(grid(verify), 0, 3, 6, 7);
        assertEquals(verify.getString(R.string.gesture_error), text(verify, R.id.messageTv));
        assertFalse(verify.isFinishing());
        draw(grid(verify), 0, 1, 2, 5);
        assertTrue(verify.isFinishing());

        // Pausing and resuming stands for returning from the finished gesture screen. The command
        // is sent on resume.
        controller.pause().resume();
        assertTrue(commandEnds(controller.get(), "操作成功"));
        assertTrue(status(VIN).getJSONObject("windows").getBooleanValue("windowStatus"));
    }

    @Test
    public void changingTheGestureAsksForTheOldOneFirst() throws Exception {
        JSONObject u = user("10001");
        u.put("squaredPwd", "0125");
        u.put("defaultAuth", 2);
        login(PHONE, PASS);
        OwnSettingGestureActivity check = gesture(2);
        assertEquals("修改手势密码", text(check, R.id.gesture_title));
        // A wrong old pattern keeps the change screen open. The stored one starts mode 3 to draw a
        // new gesture.
        draw(grid(check), 8, 7, 6, 3);
        assertFalse(check.isFinishing());
        draw(grid(check), 0, 1, 2, 5);
        Intent next = waitForNextStarted(check);
        assertEquals(3, next.getIntExtra("mode", 0));

        OwnSettingGestureActivity create = open(OwnSettingGestureActivity.class, next);
        // The confirmation differs from the first draw, so an error is shown. Reset discards the
        // first pattern, so the next two draws are a fresh pattern and its confirmation.
        draw(grid(create), 6, 7, 8, 5);
        draw(grid(create), 6, 7, 8, 4);
        assertEquals(create.getString(R.string.create_gesture_confirm_error), text(create, R.id.messageTv));
        create.findViewById(R.id.resetBtn).performClick();
        draw(grid(create), 6, 7, 8, 5);
        draw(grid(create), 6, 7, 8, 5);
        assertTrue(waitForToast("设置成功！"));
        assertEquals("6785", user("10001").getString("squaredPwd"));
    }

    /** Back from the gesture without drawing, the Node screen's own buttons ask for the gesture again. */
    @Test
    public void theNodeScreensButtonsAfterALeftGestureAskForItAgain() throws Exception {
        // The gesture is the default way before login. The Node screen starts the gesture screen
        // as soon as it opens, and each button starts it again. Each waitForNextStarted consumes
        // one started Intent.
        JSONObject u = user("10001");
        u.put("squaredPwd", "0125");
        u.put("defaultAuth", 2);
        login(PHONE, PASS);
        ControlCarNodeActivity screen = open(ControlCarNodeActivity.class, ControlTestSupport.command("centerlockclose", null));
        assertEquals(OwnSettingGestureActivity.class.getName(), waitForNextStarted(screen).getComponent().getClassName());
        for (int button : new int[]{R.id.control_service_open, R.id.control_service_close}) {
            screen.findViewById(button).performClick();
            assertEquals(OwnSettingGestureActivity.class.getName(), waitForNextStarted(screen).getComponent().getClassName());
        }
    }

    @Test
    public void theFingerprintOfThisPhoneBecomesTheWayAndVerifiesACommand() throws Exception {
        // Both permissions are granted and the shadow reports hardware with one enrolled
        // fingerprint, all before login and before the fingerprint screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = (FingerprintManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE);
        finger(fingerprints).setIsHardwareDetected(true);
        finger(fingerprints).setDefaultFingerprints(1);
        login(PHONE, PASS);

        OwnSettingFigerActivity finger = open(OwnSettingFigerActivity.class, new Intent());
        finger.findViewById(R.id.setting_finger_status).performClick();
        // Success completes the authentication the setting click began. The dialog shows the
        // match, and its button saves fingerprint as the way.
        finger(fingerprints).authenticationSucceeds();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("指纹匹配成功！", ((android.widget.TextView) dialog.findViewById(R.id.setting_finger_check_state)).getText().toString());
        dialog.findViewById(R.id.setting_finger_check_button).performClick();
        assertTrue(waitForToast("设置成功！"));
        assertEquals(3, user("10001").getIntValue("defaultAuth"));
        // The server now holds a gesturePwd value for the fingerprint. The refusal test below
        // replaces it with a different value.
        assertNotNull(user("10001").getString("gesturePwd"));

        ActivityController<ControlCarActivity> controller = command("windowsopen");
        // The command screen shows the fingerprint layout instead of the PIN. A failed match only
        // shows retry text, and the next success sends the command.
        assertTrue(waitUntil(() -> controller.get().findViewById(R.id.control_finger_layout).isShown()));
        finger(fingerprints).authenticationFails();
        assertEquals("验证识别！请重新匹配", text(controller.get(), R.id.control_finger_check_state));
        finger(fingerprints).authenticationSucceeds();
        assertTrue(commandEnds(controller.get(), "操作成功"));
        assertTrue(status(VIN).getJSONObject("windows").getBooleanValue("windowStatus"));
    }

    @Test
    public void aFingerprintOfAnotherPhoneIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = (FingerprintManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE);
        // A gesturePwd that differs from the one this phone would send, with fingerprint as the
        // way. The local match succeeds but the server refuses, and the windows stay closed.
        JSONObject u = user("10001");
        u.put("gesturePwd", "another-phone");
        u.put("defaultAuth", 3);
        login(PHONE, PASS);

        ActivityController<ControlCarActivity> controller = command("windowsopen");
        finger(fingerprints).authenticationSucceeds();
        assertTrue(commandEnds(controller.get(), "指纹验证失败，请重新设置指纹密码"));
        assertFalse(status(VIN).getJSONObject("windows").getBooleanValue("windowStatus"));
    }
}
