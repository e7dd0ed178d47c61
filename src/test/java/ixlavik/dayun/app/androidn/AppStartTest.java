/*
 * Launches the app the way a launcher does and reports where it ends up. It starts StandInServer,
 * resolves the single MAIN/LAUNCHER activity of the app's package and builds it with the launch
 * Intent. It then lets the main looper and other threads run for about a second. If that activity
 * started another screen, that screen is built too and becomes the one reported. collectTexts
 * gathers the visible non-empty TextView texts of the reached screen, and its decor view is laid
 * out at 1080 by 1920 and drawn into a PNG under target.
 */
package ixlavik.dayun.app.androidn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

/**
 * The README's start: the stand-in server comes up, then the app starts as a phone's launcher starts it
 * (Application, then the MAIN/LAUNCHER activity). It reports the screen reached, its visible texts, and a
 * screenshot under target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsLikeALauncher() throws Exception {
        StandInServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity must be declared, otherwise the first screen would be
        // ambiguous.
        assertEquals(1, found.size());
        Class<? extends Activity> first = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(first, launch).setup().get();
        // Fifty rounds of idling with 20 ms sleeps, about one second, let work finished on other
        // threads post its results to the main looper and run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // getNextStartedActivity returns null when the launcher activity started nothing, and then
        // the launcher activity itself is reported.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The started Intent is passed on, so its extras reach the next screen as they would
            // in the app.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        File png = new File(System.getProperty("user.dir"), "target/start-screen.png");
        png.getParentFile().mkdirs();
        // The decor view is measured and laid out at exactly the bitmap's size, so drawing fills
        // the whole 1080 by 1920 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: screen reached: " + activity.getClass().getName());
        System.out.println("START: visible texts: " + texts);
        System.out.println("START: screenshot: " + png);
        assertTrue(png.length() > 0);
        // The text list is the failure message, so an empty result is visible in the report.
        assertTrue(String.valueOf(texts), !texts.isEmpty());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out, so only texts a user would see are listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
