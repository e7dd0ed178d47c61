package ixlavik.dayun.app.androidn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ixlavik.dayun.app.androidn.activity.LoginActivity;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Constants;
import ixlavik.dayun.app.androidn.utils.ActivityManager;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** Shared steps of the start tests: a clean app and server per test, and waiting for HTTP callbacks. */
public final class StartTestSupport {
    private StartTestSupport() {
    }

    /** Resets the app's static state, its prefs, EventBus and the stand-in server's data. */
    public static void resetAll() throws Exception {
        drainHttp();
        SirunAppAplication.isLogoutNotify = false;
        SirunAppAplication.isNeedRefreshAuthStatus = true;
        SirunAppAplication.isLimitNetRequest = false;
        SirunAppAplication.currentActivity = null;
        BaseActivity.mActivity = null;
        LoginUtil.isClickReLogin = true;
        setStatic(ActivityManager.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        prefsFile().edit().clear().commit();
        StandInServer.start();
        StandInServer.reset();
    }

    /**
     * Lets the previous test's requests still under way answer (and their callbacks run) before this test's state is
     * set up, so that no late answer lands in this test or changes the fresh server data.
     */
    private static void drainHttp() throws InterruptedException {
        for (int i = 0; i < 200 && httpBusy(); i++) {
            idleStaleAnswers();
            Thread.sleep(25);
        }
        idleStaleAnswers();
    }

    /**
     * Runs the late answers on the main looper. They belong to the previous test's application instance and screens
     * (each test has a new application), so one that fails there is dropped: it cannot happen in the app, whose
     * application never changes.
     */
    private static void idleStaleAnswers() {
        for (int i = 0; i < 50; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (RuntimeException staleAnswerFailed) {
                // the next message is tried
            }
        }
    }

    private static boolean httpBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            Thread.State state = t.getState();
            if (t.getName().startsWith("AsyncHttpClient-")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    public static android.content.SharedPreferences prefsFile() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.PreferencesName.PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds (at most about 10 s); a condition that throws is not yet met. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException notYet) {
                // what the condition reads is not there yet; the last check below lets a lasting failure through
            }
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Logs in on the login screen as a user does (privacy agreed, phone, password, login); the Intent of the screen it
     * starts (the main screen), or null when the login is refused.
     */
    public static Intent login(String phone, String pass) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        if (!PrefHelper.getIsAgreePrivacy()) {
            login.findViewById(R.id.iv_privacyCheck).performClick();
        }
        ((EditText) login.findViewById(R.id.login_user_text)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pass_text)).setText(pass);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens started before (the queue is the application's)
        }
        login.findViewById(R.id.login_button_layout).performClick();
        return waitForNextStarted(login);
    }

    /** Waits for the next screen the activity starts; null when it starts none. */
    public static Intent waitForNextStarted(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until a toast with exactly this text was shown. */
    public static boolean waitForToast(String text) throws InterruptedException {
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message text of the latest dialog (R.id.dialog_content), or null. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView content = dialog.findViewById(R.id.dialog_content);
        return content == null ? null : content.getText().toString();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
