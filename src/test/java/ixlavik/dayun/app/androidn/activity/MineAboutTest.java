/*
 * Checks the About screen after a real login against StandInServer, opening it through
 * MineTestSupport. The version check compares the app's own version with the appVersion record in
 * the server db. An unchanged value gives an up-to-date toast, while a newer one opens an update
 * dialog. That dialog's positive button downloads the package and starts an install intent.
 * Feedback, privacy and market rows are followed through the intents they start, and eight logo
 * taps copy the device id to the clipboard.
 */
package ixlavik.dayun.app.androidn.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForNextStarted;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PASS;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.PHONE;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.fill;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.follow;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.login;
import static ixlavik.dayun.app.androidn.activity.MineTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.config.Constants;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;

/** About: the version check against the version file, feedback, rating, privacy page, the device-id copy. */
@RunWith(RobolectricTestRunner.class)
public class MineAboutTest {

    private OwnAboutActivity about;

    @Before
    public void setUp() throws Exception {
        resetAll();
        // Each test logs in first, so requests carry user 10001, the id the feedback record is
        // checked against.
        assertTrue(login(PHONE, PASS));
        about = open(OwnAboutActivity.class);
    }

    @Test
    public void sameVersionOnTheServerIsUpToDate() throws Exception {
        // the version the screen names is the app's own
        assertEquals("示例车联" + ixlavik.dayun.app.androidn.utils.AwVersionUtil.getVersionName(about),
                ((android.widget.TextView) about.findViewById(R.id.own_about_version)).getText().toString());
        about.findViewById(R.id.own_about_version_layout).performClick();
        assertTrue(waitForToast("已是最新版本"));
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        // "1.6" must compare as newer than the app's version to offer the update, and the
        // description becomes the dialog message.
        StandInServer.db().getJSONObject("appVersion").put("appVersion", "1.6");
        StandInServer.db().getJSONObject("appVersion").put("description", "修复已知问题");

        about.findViewById(R.id.own_about_version_layout).performClick();

        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("修复已知问题", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void upgradeDownloadsThePackageAndOpensItsInstall() throws Exception {
        StandInServer.db().getJSONObject("appVersion").put("appVersion", "1.6");
        StandInServer.db().getJSONObject("appVersion").put("appurl", "https://app-updates.example/android/version.json");
        // Storage permissions are granted up front so the download can write without a permission
        // prompt.
        org.robolectric.Shadows.shadowOf(about.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        about.findViewById(R.id.own_about_version_layout).performClick();
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The install intent views the downloaded file as a package archive, and its path must
        // point at a non-empty file.
        Intent install = waitForNextStarted(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void feedbackIsKeptByTheServer() throws Exception {
        about.findViewById(R.id.own_about_fk_layout).performClick();
        // follow opens the intent the About row started as the feedback activity.
        Activity feedback = follow(waitForNextStarted(about));
        fill(feedback, R.id.own_facebook_text, "希望增加夜间模式");
        feedback.findViewById(R.id.own_facebook_commit).performClick();

        assertTrue(waitForToast("提交成功，感谢您的反馈"));
        assertTrue(feedback.isFinishing());
        JSONArray kept = StandInServer.db().getJSONArray("feedback");
        assertEquals("希望增加夜间模式", kept.getJSONObject(0).getString("content"));
        assertEquals("10001", kept.getJSONObject(0).getString("userId"));
    }

    @Test
    public void emptyFeedbackIsNotSentAndAFailedSendStaysOpen() throws Exception {
        about.findViewById(R.id.own_about_fk_layout).performClick();
        Activity feedback = follow(waitForNextStarted(about));
        // Empty text is refused on the screen with its own toast, before any request.
        feedback.findViewById(R.id.own_facebook_commit).performClick();
        assertTrue(waitForToast("请输入反馈内容"));

        // The next call to the user's feedback path answers 500, so the db "feedback" array is
        // never created and the screen stays open.
        StandInServer.failNext("user/10001/feedback", 500);
        fill(feedback, R.id.own_facebook_text, "希望增加夜间模式");
        feedback.findViewById(R.id.own_facebook_commit).performClick();
        assertTrue(waitForToast("提交失败，请重试"));
        assertEquals(null, StandInServer.db().getJSONArray("feedback"));
        assertTrue(!feedback.isFinishing());
    }

    @Test
    public void privacyAndRatingOpenTheirPages() throws Exception {
        about.findViewById(R.id.ll_privacy).performClick();
        Intent privacy = waitForNextStarted(about);
        assertEquals(CommonWebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(Constants.AppJumpConstants.TAG_PRIVACY, privacy.getStringExtra("type"));

        about.findViewById(R.id.own_about_shop_layout).performClick();
        Intent market = waitForNextStarted(about);
        // The rating row opens a market details Uri built from the app's package name.
        assertEquals("market://details?id=" + about.getPackageName(), market.getDataString());
    }

    @Test
    public void eightQuickTapsOnTheLogoCopyTheDeviceId() throws Exception {
        // Eight clicks in a row with no pause between them count as quick taps.
        for (int i = 0; i < 8; i++) {
            about.findViewById(R.id.iv_logo).performClick();
        }
        assertTrue(waitForToast("已复制"));
        ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns the UUID from prefs into text, so the clipboard is compared with
        // its string form.
        assertEquals(String.valueOf(PrefHelper.getUUID()), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
