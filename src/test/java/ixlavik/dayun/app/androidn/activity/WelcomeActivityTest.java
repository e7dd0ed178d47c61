/*
 * Robolectric tests of the launcher screen. They start it the way the home screen does, then check
 * where it sends the user. The result depends on two stored values: the first-use flag in
 * PrefHelper, and the token plus check code. On first use a consent panel is shown, and agreeing,
 * cancelling or cancelling twice each lead to a different outcome. Later starts skip the panel and
 * move on after a delay, which the tests wait out with waitForNextStarted.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher screen: first-use consent, later routing, the two links. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Sets shared state back to its starting values, so the first-use flag starts out true
        // unless a test sets it to false.
        resetAll();
    }

    private WelcomeActivity launch() {
        // Uses the same action and category that the home screen uses to launch the app.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    @Test
    public void firstUseAgreeGoesToLogin() throws Exception {
        WelcomeActivity welcome = launch();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_privacyLayout).getVisibility());
        // The consent text contains the privacy-policy title, where one of its two links is
        // placed.
        assertTrue(((TextView) welcome.findViewById(R.id.tv_content)).getText().toString().contains("《隐私政策》"));

        welcome.findViewById(R.id.tv_confirm).performClick();

        Intent next = waitForNextStarted(welcome);
        assertNotNull("no screen started after 同意", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_privacyLayout).getVisibility());
        // Agreeing stores the first-use flag as false, so later launches skip the panel.
        assertFalse(PrefHelper.getFirstUse(welcome));
    }

    @Test
    public void firstUseCancelShowsRetryAndCancelAgainCloses() throws Exception {
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_privacyLayout).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_privacyRetryHintLayout).getVisibility());
        assertTrue(((TextView) welcome.findViewById(R.id.tv_contentRetry)).getText().toString().startsWith("您需要同意"));

        welcome.findViewById(R.id.tv_cancelRetry).performClick();

        assertTrue(welcome.isFinishing());
        // The flag stays true after cancelling twice, so the consent panel appears again at the
        // next launch.
        assertTrue(PrefHelper.getFirstUse(welcome));
    }

    @Test
    public void retryAgreeGoesToLogin() throws Exception {
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.tv_cancel).performClick();
        // Agreeing on the retry panel has the same result as agreeing on the first panel.
        welcome.findViewById(R.id.tv_confirmRetry).performClick();

        Intent next = waitForNextStarted(welcome);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartWithoutLoginGoesToLogin() throws Exception {
        PrefHelper.setFirstUse(org.robolectric.RuntimeEnvironment.getApplication(), false);
        WelcomeActivity welcome = launch();
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_privacyLayout).getVisibility());

        // No panel is shown here, and the routing runs after a delay, which waitForNextStarted
        // waits for.
        Intent next = waitForNextStarted(welcome);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartWithTokenAndCheckCodeGoesToMainScreen() throws Exception {
        PrefHelper.setFirstUse(org.robolectric.RuntimeEnvironment.getApplication(), false);
        PrefHelper.setTokenId(org.robolectric.RuntimeEnvironment.getApplication(), "token-1");
        // Routing to the main screen needs a stored token and a check code. Without them, the
        // previous test goes to login.
        PrefHelper.setCheckCode("a1b2c3d4e5f60718");
        WelcomeActivity welcome = launch();

        Intent next = waitForNextStarted(welcome);
        assertNotNull(next);
        assertEquals(HomeManagerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backDuringTheDelayOpensNoScreen() throws Exception {
        PrefHelper.setFirstUse(org.robolectric.RuntimeEnvironment.getApplication(), false);
        WelcomeActivity welcome = launch();
        // Pressing back while the delay is running finishes the screen.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());

        // Sleeps in real time and then runs the main looper's pending tasks, so a start that was
        // posted earlier would have happened by now. None is found.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void consentLinksOpenPrivacyAndAgreementPages() throws Exception {
        WelcomeActivity welcome = launch();
        TextView content = welcome.findViewById(R.id.tv_content);
        // Reads the clickable spans out of the consent text. They come back in text order: the
        // privacy link first, then the agreement link.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // Calls the span's click directly, because performClick on the TextView would not reach a
        // span.
        links[0].onClick(content);
        Intent privacy = waitForNextStarted(welcome);
        assertEquals(CommonWebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("TAG_PRIVACY", privacy.getStringExtra("type"));

        links[1].onClick(content);
        // The privacy intent was already removed from the queue, so this call returns the
        // agreement intent.
        Intent agreement = waitForNextStarted(welcome);
        assertEquals(CommonWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("TAG_AGREEMENT", agreement.getStringExtra("type"));
    }
}
