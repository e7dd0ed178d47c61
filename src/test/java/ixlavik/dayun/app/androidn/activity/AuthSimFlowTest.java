/*
 * Robolectric tests for the SIM real-name flow: a logged-in user opens the home page or
 * Register4Activity, and the app asks the test server for the car's SIM. A SIM that is not yet
 * real-named leads through a dialog to CommonAgentWebActivity, which shows the operator's page.
 * Each test starts from resetAll and a fresh login. Some tests first change the server's "sims"
 * records or queue a failing reply with failNext, because the screens fetch on start. Results are
 * read back from views, toasts, dialogs, started intents and EventBus sticky events, and waitUntil
 * and waitForNextStarted poll for work that finishes asynchronously.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.latestDialogMessage;
import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.bean.rx.RxRefreshAuthStatusType;

import java.lang.reflect.Method;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** The SIM real-name check: the SIM's operator and status from the server, the operator's page and its results. */
@RunWith(RobolectricTestRunner.class)
public class AuthSimFlowTest {
    /**
     * VIN of the SIM record that the success test edits; sim looks the record up by this value.
     */
    private static final String UNICOM_VIN = "LDY0S171000000001";
    /**
     * Page address the web view client treats as a successful real-name result; the test hands it
     * to shouldOverrideUrlLoading directly.
     */
    private static final String SUCCESS = "https://testrnr.cu-sc.com/rnr-h5/RegRes?result=success";

    @Before
    public void setUp() throws Exception {
        resetAll();
        // The flag is static on the application class, so it would otherwise keep whatever an
        // earlier test left, and the home page tests need it to start false.
        SirunAppAplication.isUincomCard = false;
        assertTrue(login(PHONE, PASS));
    }

    /**
     * Returns the live server record for the VIN, so a change made to it is seen by later
     * requests; returns null when no entry matches.
     */
    private static JSONObject sim(String vin) {
        for (Object o : StandInServer.db().getJSONArray("sims")) {
            if (vin.equals(((JSONObject) o).getString("vin"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Register4 finds the SIM not yet real-named and leads, after the permissions, to the operator's page. */
    private CommonAgentWebActivity toOperatorPage() throws Exception {
        // Granting both permissions up front lets Register4Activity go on without stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Register4Activity register4 = open(Register4Activity.class);
        assertTrue(waitUntil(() -> "当前车辆尚未激活，请去激活认证才可正常使用".equals(latestDialogMessage())));
        assertEquals("激活SIM卡", ((TextView) register4.findViewById(R.id.register4_into_view)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming should both close the dialog and start the operator page intent, and the
        // asserts below check both.
        dialog.findViewById(R.id.dialog_sure).performClick();
        Intent page = waitForNextStarted(register4);
        assertFalse(dialog.isShowing());
        assertEquals("TAG_AUTH", page.getStringExtra("type"));
        String url = page.getStringExtra("url");
        assertTrue(url.startsWith("https://newrnr.cu-sc.com/rnr-h5/Register?brandid=Dayun&params="));
        // The user's fields, RSA-encrypted with the server's 2048-bit key: 256 bytes as hex.
        assertTrue(url.substring(url.indexOf("params=") + 7).matches("[0-9a-f]{512}"));
        CommonAgentWebActivity web = open(CommonAgentWebActivity.class, page);
        // The activity must load exactly the URL it was given, encrypted params included.
        assertEquals(url, shadowOf(webOf(web)).getLastLoadedUrl());
        return web;
    }

    private static WebView webOf(CommonAgentWebActivity web) {
        // Assumes the WebView is the first child of ll_root, because it is reached by position
        // rather than by its own id.
        return (WebView) ((android.view.ViewGroup) web.findViewById(R.id.ll_root)).getChildAt(0);
    }

    @Test
    public void homePageLearnsTheSimIsUnicom() throws Exception {
        HomeManagerActivity home = open(HomeManagerActivity.class);
        // The home page's SIM lookup sets the static flag, and only after that does the flow label
        // switch to the query text.
        assertTrue(waitUntil(() -> SirunAppAplication.isUincomCard));
        assertTrue(waitUntil(() -> "流量查询".equals(((TextView) home.findViewById(R.id.tv_flowTxt)).getText().toString())));
    }

    @Test
    public void realNameSuccessEndsThePageAndTheCheckGoesOn() throws Exception {
        CommonAgentWebActivity web = toOperatorPage();
        // The operator's platform records the SIM as real-named when its page reports success.
        sim(UNICOM_VIN).put("isrealname", "1");
        // Clearing sticky events first means the later getStickyEvent can only see an event posted
        // while handling this success, not one left over from setup.
        EventBus.getDefault().removeAllStickyEvents();
        WebView view = webOf(web);
        // A true result means the app's client took over the navigation instead of letting the
        // WebView load the page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, SUCCESS));
        assertTrue(waitForToast("实名认证成功"));
        assertTrue(web.isFinishing());
        // The sticky event is how a screen opened later learns that the auth status changed.
        assertNotNull(EventBus.getDefault().getStickyEvent(RxRefreshAuthStatusType.class));

        // Back on the done screen the SIM is asked for again and the countdown to login starts.
        Register4Activity register4 = open(Register4Activity.class);
        assertTrue(waitUntil(() -> ((TextView) register4.findViewById(R.id.register4_into_view)).getText().toString().endsWith("秒后自动进入登录页面")));
    }

    @Test
    public void leavingTheDoneScreenBeforeTheDelayedCheckAsksNothingMore() throws Exception {
        // Built with a controller rather than open, so the test can pause, resume and destroy it
        // by hand.
        ActivityController<Register4Activity> done = Robolectric.buildActivity(Register4Activity.class).setup();
        assertTrue(waitUntil(() -> "当前车辆尚未激活，请去激活认证才可正常使用".equals(latestDialogMessage())));
        done.pause();
        // the operator's page reports back while the screen waits behind it
        EventBus.getDefault().post(new RxRefreshAuthStatusType(true));
        done.resume();
        // The dialog count is taken after resume, so only dialogs shown from here on count against
        // the final check.
        int shown = ShadowDialog.getShownDialogs().size();
        done.get().findViewById(R.id.register4_into_view).performClick();
        assertEquals(LoginActivity.class.getName(), waitForNextStarted(done.get()).getComponent().getClassName());
        done.pause().stop().destroy();
        // Idling four seconds of looper time runs any delayed task due in that window on the
        // destroyed screen; an unchanged dialog count shows it asked nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unbindResultStaysAndThePageCanCloseItself() throws Exception {
        CommonAgentWebActivity web = toOperatorPage();
        WebView view = webOf(web);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://testrnr.cu-sc.com/rnr-h5/UnbindRes"));
        assertTrue(waitForToast("解绑成功"));
        // Unlike the success result, the unbind result leaves the page open.
        assertFalse(web.isFinishing());

        // The page's own bridge: callMember closes the screen.
        Object bridge = shadowOf(view).getJavascriptInterface("WebViewJavascriptBridgeAndroid");
        // The test does not know the bridge's class, so reflection finds callHandler, and
        // setAccessible lets the call through even if the method is not public.
        Method call = bridge.getClass().getDeclaredMethod("callHandler", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "callMember", "{}");
        assertTrue(waitUntil(web::isFinishing));
    }

    @Test
    public void failedSimLookupShowsTheFlowFigure() throws Exception {
        // Only the next getSim request fails, with HTTP 500.
        StandInServer.failNext("appweb/user/getSim", 500);
        // Preset to true, so the assert below shows that the failed lookup clears the flag rather
        // than merely never setting it.
        SirunAppAplication.isUincomCard = true;
        HomeManagerActivity home = open(HomeManagerActivity.class);
        assertTrue(waitUntil(() -> "剩余流量(MB)".equals(((TextView) home.findViewById(R.id.tv_flowTxt)).getText().toString())));
        assertFalse(SirunAppAplication.isUincomCard);
    }
}
