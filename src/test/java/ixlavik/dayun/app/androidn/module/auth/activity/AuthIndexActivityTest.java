package ixlavik.dayun.app.androidn.module.auth.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.module.auth.constant.AuthConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agent's real-name screen opens its page with the device bridge. */
@RunWith(RobolectricTestRunner.class)
public class AuthIndexActivityTest {

    @Before
    public void setUp() throws Exception {
        resetAll();
    }

    @Test
    public void opensTheAgentPageWithTheBridge() {
        SirunAppAplication.isAgentAuth = true;
        AuthIndexActivity activity = Robolectric.buildActivity(AuthIndexActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.wv_auth);
        assertEquals(AuthConfig.AUTH_URL_AGENT, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
    }
}
