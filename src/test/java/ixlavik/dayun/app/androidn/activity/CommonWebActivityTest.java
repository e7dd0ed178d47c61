/*
 * Robolectric tests of CommonWebActivity. Each test builds the activity through create, start and
 * resume with a "type" extra, then checks the action bar title and the URL its WebView last
 * loaded. For packaged pages, asset reads the loaded file from the app's assets and checks its
 * heading, so both the type-to-URL mapping and the file content are covered. The online mall case
 * adds a "common_params" extra, which ends up appended to the base URL.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.config.Urls;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen loads the page its "type" extra names, under a title with a back button. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        resetAll();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup drives the activity to resumed, so onCreate has already loaded the page by the time
     * the helpers read it.
     */
    private CommonWebActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
    }

    private static String title(CommonWebActivity web) {
        return ((TextView) web.findViewById(R.id.actionbar_textview)).getText().toString();
    }

    private static String loaded(CommonWebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.common_web_view)).getLastLoadedUrl();
    }

    /**
     * Assumes the URL is an asset URL: the prefix is cut off by its length without being checked,
     * and the rest is opened as the asset name; try-with-resources closes the stream.
     */
    private String asset(String url) throws Exception {
        String name = url.substring("file:///android_asset/".length());
        try (InputStream in = app.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void privacyAndAgreementShowTheirPackagedPages() throws Exception {
        CommonWebActivity privacy = open(new Intent(app, CommonWebActivity.class).putExtra("type", "TAG_PRIVACY"));
        assertEquals("隐私政策", title(privacy));
        assertTrue(asset(loaded(privacy)).contains("<h2>隐私政策</h2>"));

        CommonWebActivity agreement = open(new Intent(app, CommonWebActivity.class).putExtra("type", "TAG_AGREEMENT"));
        assertEquals("用户协议", title(agreement));
        assertTrue(asset(loaded(agreement)).contains("<h2>用户协议</h2>"));
    }

    @Test
    public void accountDeletionShowsDelAccountAsset() throws Exception {
        CommonWebActivity web = open(new Intent(app, CommonWebActivity.class).putExtra("type", "TAG_DEL_ACCOUNT"));
        assertEquals("注销账号", title(web));
        assertEquals(Urls.URL_DEL_ACCOUNT, loaded(web));
        assertTrue(asset(loaded(web)).contains("注销账号"));
    }

    @Test
    public void onlineMallOpensWithTheVin() throws Exception {
        CommonWebActivity web = open(new Intent(app, CommonWebActivity.class)
                .putExtra("type", "TAG_UNICOM_ONLINE_MALL").putExtra("common_params", "LDY0S171000000001"));
        assertEquals("在线商城", title(web));
        // The VIN is appended as is, with no separator, giving the base URL followed directly by
        // LDY0S171000000001.
        assertEquals(Urls.URL_UNICOM_MALL + "LDY0S171000000001", loaded(web));
    }

    @Test
    public void backButtonClosesThePage() throws Exception {
        CommonWebActivity web = open(new Intent(app, CommonWebActivity.class).putExtra("type", "TAG_PRIVACY"));
        // The back button finishes the activity directly, so isFinishing is true without any
        // looper idling.
        web.findViewById(R.id.actionbar_back).performClick();
        assertTrue(web.isFinishing());
    }
}
