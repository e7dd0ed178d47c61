/*
 * Exercises the ID-photo steps under Robolectric by answering each picker request as the phone
 * would. Tapping a slot opens a pop-up, and a choice in it starts a camera or gallery request for
 * a result. The test answers that request through the activity's shadow with a JPEG it wrote to
 * the cache dir. Camera requests also need a content provider registered under the media-store
 * authority, so the requested output Uri maps back to a file the test can fill. Upload results are
 * then read from the idcardPhotos array in StandInServer's db, from the next started intent, or
 * from the user record.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * The ID-photo screens on the TakePhoto picker: registration's photo step (Register2 → Register5 → Register3)
 * and the owner's photo upload, against the stand-in server; then their checks.
 */
@RunWith(RobolectricTestRunner.class)
public class IdPhotoTest {
    /**
     * The three photo slots in order front, back, person; the same ids are used on
     * Register5Activity and OwnInfoVerfiyActivity, and this order matches the stored "part" values
     * front, contrary, person read back by index.
     */
    private static final int[] SLOTS = {R.id.register5_verfiy1_view, R.id.register5_verfiy2_view, R.id.register5_verfiy3_view};

    private Context app;

    @Before
    public void setUp() throws Exception {
        resetAll();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The phone's media store, as far as a camera request needs it: the platform hands it the file:// target of an
     * app of target SDK below 30 (Intent.migrateExtraStreamToClipData) and gives the camera a content Uri of it.
     */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * Static so takeWithCamera can read what the provider instance, which the platform
         * creates, recorded for a request.
         */
        static final Map<Uri, File> files = new HashMap<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The Uri's last segment is the map size plus one, so the first call yields
            // .../media/1 and the second .../media/2, and a new Uri never reuses an earlier key.
            Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
            // arg carries the path of the file the app asked the camera to write; keeping it under
            // the new Uri lets takeWithCamera find that file again.
            files.put(uri, new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A capture request needs none of the remaining operations, so each answers with null
            // or zero.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ the picker, as the phone answers it

    /** A real JPEG larger than the screens' 800 px limit. */
    static File photo(String name, int colour) throws Exception {
        // Written to the cache dir under the given name, so a second call with the same name
        // replaces the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // At 1600 × 1000 both sides exceed 800 px, so each screen must scale it down; eraseColor
        // fills one colour, which tells the three photos apart.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // try-with-resources closes the stream before the file is handed to a screen.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Tap the slot, 从相册选择 in the pop-up, the gallery answers with the file. */
    static void pickFromGallery(Activity screen, int slot, File file) {
        ShadowActivity.IntentForResult request = choose(screen, slot, R.id.select_photo_pick);
        // A gallery choice must start ACTION_PICK, and the answer carries a file Uri of the
        // written photo as its data.
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // receiveResult delivers the answer to the activity's onActivityResult, matched by the
        // recorded request intent.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Tap the slot, 拍照 in the pop-up, the camera writes the picture where it was asked to. */
    static void takeWithCamera(Activity screen, int slot, int colour) throws Exception {
        // Registered again on every call, before the tap, because the capture request is made
        // while choose runs.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult request = choose(screen, slot, R.id.select_photo_take);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // EXTRA_OUTPUT holds the content Uri that PhoneMediaStore.call handed out, which is the
        // key to the target file.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File target = PhoneMediaStore.files.get(output);
        assertNotNull("the camera got no target the media store knows", target);
        // Moving a fresh photo onto the target path takes the camera's place in writing the
        // picture; renameTo returns false on failure, which the assert catches.
        assertTrue(photo("camera.jpg", colour).renameTo(target));
        // A null data intent, as a camera that wrote to EXTRA_OUTPUT returns, so the screen has to
        // read the file it asked for.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    private static ShadowActivity.IntentForResult choose(Activity screen, int slot, int choice) {
        screen.findViewById(slot).performClick();
        // The pop-up is looked up through the application's shadow as the latest one shown, so it
        // must be the one opened by this tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        // Tapping a choice must close the pop-up before the request is made.
        assertFalse(popup.isShowing());
        // Reading the request for a result takes its intent, which is what receiveResult needs to
        // route the answer back.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the picker asked nothing of the phone", request);
        shadowOf(screen).getNextStartedActivity();   // the same request, off the list of started screens
        return request;
    }

    /** Register5 as RegisterFlowTest reaches it: three photos, 下一步 → the intent of Register3. */
    static Intent throughPhotos(Register5Activity register5) throws Exception {
        // Uploading happens before Register3 is started, so the next intent is awaited with
        // waitForNextStarted rather than read at once.
        takeThreePhotos(register5);
        register5.findViewById(R.id.register5_next_view).performClick();
        return waitForNextStarted(register5);
    }

    private static void takeThreePhotos(Register5Activity register5) throws Exception {
        // Slot 0 comes from the camera and the other two from the gallery, so one upload carries
        // photos from both picker paths.
        takeWithCamera(register5, SLOTS[0], Color.RED);
        pickFromGallery(register5, SLOTS[1], photo("back.jpg", Color.BLUE));
        pickFromGallery(register5, SLOTS[2], photo("person.jpg", Color.GREEN));
    }

    private static JSONArray storedPhotos() {
        JSONArray photos = StandInServer.db().getJSONArray("idcardPhotos");
        // A missing array counts as empty, so size checks read 0 before any upload.
        return photos == null ? new JSONArray() : photos;
    }

    private Register5Activity register5() {
        // Empty front, contrary and person extras start the screen with no photos yet.
        Intent intent = new Intent(app, Register5Activity.class)
                .putExtra("name", "王五").putExtra("idCard", "310115198805123411")
                .putExtra("vin", "LDY0S171000000099").putExtra("phoneNum", "13700000009")
                .putExtra("front", "").putExtra("contrary", "").putExtra("person", "");
        return Robolectric.buildActivity(Register5Activity.class, intent).setup().get();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void threePhotosAreUploadedAndRegister3GetsTheirUrls() throws Exception {
        Register5Activity register5 = register5();
        assertEquals("欢迎注册", ((TextView) register5.findViewById(R.id.actionbar_textview)).getText().toString());

        Intent next = throughPhotos(register5);

        assertNotNull(next);
        assertEquals(Register3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("王五", next.getStringExtra("name"));
        assertEquals("LDY0S171000000099", next.getStringExtra("vin"));
        JSONArray photos = storedPhotos();
        assertEquals(3, photos.size());
        String[] extras = {"front", "contrary", "person"};
        for (int i = 0; i < 3; i++) {
            JSONObject stored = photos.getJSONObject(i);
            assertEquals(extras[i], stored.getString("part"));
            assertEquals("0", stored.getString("userId"));
            // Each stored upload is at most 102400 bytes, although the source JPEG is 1600 × 1000.
            assertTrue("not compressed to 100 KB", stored.getIntValue("size") <= 100 * 1024);
            // Register3 gets, under each part's extra, a URL ending in /idcard/ and the file name
            // the server stored for that index.
            assertTrue(next.getStringExtra(extras[i]).endsWith("/idcard/" + stored.getString("file")));
        }
    }

    @Test
    public void ownerPhotosAreStoredOnTheUserAndTheScreenCloses() throws Exception {
        // The owner logs in first and the verify screen is opened from the intent the info screen
        // really starts, so it carries whatever extras that screen adds.
        assertTrue(MineTestSupport.login(MineTestSupport.PHONE, MineTestSupport.PASS));
        OwnInfoActivity info = MineTestSupport.open(OwnInfoActivity.class);
        info.findViewById(R.id.own_info_verify_layout).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(OwnInfoVerfiyActivity.class.getName(), intent.getComponent().getClassName());
        OwnInfoVerfiyActivity screen = MineTestSupport.open(OwnInfoVerfiyActivity.class, intent);

        for (int slot : SLOTS) {
            pickFromGallery(screen, slot, photo("own.jpg", Color.YELLOW));
        }
        screen.findViewById(R.id.register5_next_view).performClick();

        assertTrue(waitForToast("上传成功"));
        assertTrue(screen.isFinishing());
        assertEquals(3, storedPhotos().size());
        JSONObject user = MineTestSupport.user("phoneNum", MineTestSupport.PHONE);
        // Index 2 is the person photo, whose URL the server saves on the user as personImgUrl.
        assertTrue(user.getString("personImgUrl").endsWith("/idcard/" + storedPhotos().getJSONObject(2).getString("file")));
    }

    // ------------------------------------------------------------------ checks

    @Test
    public void aMissingPhotoIsRefusedWithoutUpload() throws Exception {
        Register5Activity register5 = register5();
        pickFromGallery(register5, SLOTS[0], photo("front.jpg", Color.RED));
        // Slot 1 stays empty, so the screen refuses before any request: no next screen and nothing
        // stored.
        pickFromGallery(register5, SLOTS[2], photo("person.jpg", Color.GREEN));
        register5.findViewById(R.id.register5_next_view).performClick();

        assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register5).getNextStartedActivity());
        assertEquals(0, storedPhotos().size());
    }

    @Test
    public void aCancelledPickFillsNoSlot() throws Exception {
        Register5Activity register5 = register5();
        ShadowActivity.IntentForResult request = choose(register5, SLOTS[0], R.id.select_photo_pick);
        // RESULT_CANCELED with no data leaves slot 0 empty, which gives the same refusal as a
        // skipped slot.
        shadowOf(register5).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        pickFromGallery(register5, SLOTS[1], photo("back.jpg", Color.BLUE));
        pickFromGallery(register5, SLOTS[2], photo("person.jpg", Color.GREEN));
        register5.findViewById(R.id.register5_next_view).performClick();

        assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedPhotos().size());
    }

    @Test
    public void anUploadRefusedByTheServerKeepsTheUserOnThePhotoStep() throws Exception {
        Register5Activity register5 = register5();
        takeThreePhotos(register5);
        // failNext makes the next call to the upload path answer 500, so the photos stay unstored
        // and the screen stays open.
        StandInServer.failNext("user/uploadIdcard", 500);
        register5.findViewById(R.id.register5_next_view).performClick();

        assertTrue(waitForToast("图片上传失败，请重试！"));
        assertNull(shadowOf(register5).getNextStartedActivity());
        assertFalse(register5.isFinishing());
        assertEquals(0, storedPhotos().size());
    }

    @Test
    public void anOwnerUploadForACarNotHisShowsTheServersReason() throws Exception {
        // The first user's id and a VIN of another car are written straight to prefs, without a
        // login, so the server refuses the upload and its reason is shown as a toast.
        PrefHelper.setUserId(app, StandInServer.db().getJSONArray("users").getJSONObject(0).getString("userId"));
        PrefHelper.setVehicleVin(app, "LDY0S171000000077");
        OwnInfoVerfiyActivity screen = Robolectric.buildActivity(OwnInfoVerfiyActivity.class,
                new Intent(app, OwnInfoVerfiyActivity.class)).setup().get();
        for (int slot : SLOTS) {
            pickFromGallery(screen, slot, photo("own.jpg", Color.YELLOW));
        }
        screen.findViewById(R.id.register5_next_view).performClick();

        assertTrue(waitForToast("车辆不属于该用户"));
        assertFalse(screen.isFinishing());
        assertTrue(waitUntil(() -> storedPhotos().isEmpty()));
    }
}
