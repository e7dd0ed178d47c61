/*
 * Drives the real-name page's calls into the phone by invoking the AndroidFunction object that
 * AuthIndexActivity registers under "android", and answers each screen it starts by feeding a
 * result back through receiveResult. The answers are read from what the activity sends back to the
 * page: either the last evaluated script or the last javascript: url loaded into the WebView,
 * parsed by sentTo and loadedCall. What a reader or scanner returns is set through the static
 * fields CommonUtil.cardOnReader and CaptureActivity.codeInView, which setUp clears along with the
 * FileProvider cache and the pending permission request. Tests that need permissions answer the
 * permission callback themselves with a request code that each test checks.
 */
package ixlavik.dayun.app.androidn.module.auth.webview;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitForToast;
import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.wildma.idcardcamera.camera.CameraActivity;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;
import ixlavik.dayun.app.androidn.module.auth.activity.DeviceListActivity;
import ixlavik.dayun.app.androidn.module.auth.constant.AuthConfig;
import ixlavik.dayun.app.androidn.module.auth.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import sunrise.api.CommonUtil;

/**
 * The real-name page's calls into the phone (window.android.*), played as the page makes them, with the answers read
 * from what CallJSFunction sends back into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthBridgeTest {
    /**
     * The reader's address, used both for the paired device and for the hand-picked unpaired
     * answer.
     */
    private static final String READER = "00:11:22:AA:BB:CC";
    /**
     * The card JSON the reader hands back; its birthday "19900101" reaches the page reformatted as
     * "1990-01-01".
     */
    private static final String CARD = "{\"name\":\"张三\",\"gender\":\"男\",\"nation\":\"汉\",\"birthday\":\"19900101\","
            + "\"address\":\"上海市黄浦区\",\"idNum\":\"110101199001011234\",\"issueOrg\":\"上海市公安局黄浦分局\","
            + "\"effectDate\":\"20200101\",\"expireDate\":\"20400101\",\"idType\":\"\"}";

    private Application app;
    /**
     * Kept so a test can pause, stop, restart and resume the same activity.
     */
    private ActivityController<AuthIndexActivity> controller;
    private AuthIndexActivity activity;
    private WebView webView;
    /**
     * The same bridge object the page calls as window.android, so calling it here plays a page
     * call.
     */
    private AndroidFunction page;

    @Before
    public void setUp() throws Exception {
        resetAll();
        app = RuntimeEnvironment.getApplication();
        // A null card means a reader with nothing on it, which the read-error test relies on.
        CommonUtil.cardOnReader = null;
        CaptureActivity.codeInView = null;
        // Bluetooth starts on, so reads go straight to picking a reader instead of asking to turn
        // it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The flag is set before the activity is built.
        SirunAppAplication.isAgentAuth = true;
        controller = Robolectric.buildActivity(AuthIndexActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.wv_auth);
        page = (AndroidFunction) shadowOf(webView).getJavascriptInterface("android");
        // FileProvider keeps each authority's folders for the process; every test has its own.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        // Opening the activity starts permission dialogs; they are dropped so started() sees only
        // what the test's own call starts.
        drainStarted();
        // The permissions asked for on opening are answered (the platform turns down a second request while one is open).
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
    }

    /** Forgets what was started so far (the permission dialogs among them). */
    private void drainStarted() {
        // The empty body is intended: each call removes one started activity until none is left.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    private String js() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The argument of the page function CallJSFunction called last, as evaluated script or as javascript: url. */
    private JSONObject sentTo(String function) throws Exception {
        // The answer may arrive later, so this waits until the last script calls the function,
        // then cuts off the prefix and the closing bracket; "javascript:f({...})" leaves "{...}"
        // to parse.
        String prefix = "javascript:" + function + "(";
        assertTrue(waitUntil(() -> js() != null && js().startsWith(prefix)));
        return new JSONObject(js().substring(prefix.length(), js().length() - 1));
    }

    private String loadedCall(String function) throws Exception {
        String prefix = "javascript:" + function + "(";
        assertTrue(waitUntil(() -> loaded() != null && loaded().startsWith(prefix)));
        // Wrapping the argument as {"v":...} parses a bare literal and a quoted string alike, so
        // false and "false" both come back as the text "false".
        return new JSONObject("{\"v\":" + loaded().substring(prefix.length(), loaded().length() - 1) + "}").getString("v");
    }

    /**
     * Takes the next activity started for a result and fails unless it used the expected request
     * code.
     */
    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // Delivers the result to the activity as the started screen would, matched by its intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /**
     * The reader is named, bonded and listed among the adapter's bonded devices, so the device
     * list shows it with the paired status.
     */
    private void pairReader() {
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER);
        shadowOf(reader).setName("SR-BT");
        shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
    }

    /** The page's "pick a reader" answered by tapping the first reader in the device list. */
    private void pickFirstReader(ShadowActivity.IntentForResult pick) {
        // The list is built from the page's own intent, laid out at a fixed size so its rows
        // exist, and its first row must be the paired reader.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_device_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        assertEquals("SR-BT", ((TextView) row.findViewById(R.id.item_device_name)).getText().toString());
        assertEquals("已配对", ((TextView) row.findViewById(R.id.item_status)).getText().toString());
        row.performClick();
        assertTrue(list.isFinishing());
        // The list's own result code and data are handed back to the activity, just as the
        // platform would return them.
        answer(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private File cameraOutput(Intent capture) {
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent must write to the shared imageUri; the file is placed in the external
        // cache under that uri's last segment, where the test writes the photo as a camera would.
        assertEquals(ActivityUtils.imageUri, uri);
        return new File(activity.getExternalCacheDir(), uri.getLastPathSegment());
    }

    private static void writePng(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size is enough, since only its size and bytes are
            // checked.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void grantAnswer(int requestCode, String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        // A fresh int array is all zeros, which equals PERMISSION_GRANTED, so every permission is
        // answered as granted.
        int[] granted = new int[permissions.length];
        activity.onRequestPermissionsResult(requestCode, permissions, granted);
    }

    @Test
    public void bluetoothReaderReadsTheCardIntoThePage() throws Exception {
        // The reader is paired and holds the card before the page asks for a read; request code 6
        // opens the reader list.
        pairReader();
        CommonUtil.cardOnReader = CARD;
        page.getAndroidBluetooth();
        pickFirstReader(started(6));

        // The read card comes back through callJSBluetooth.
        JSONObject card = sentTo("callJSBluetooth");
        assertEquals("张三", card.getString("name"));
        assertEquals("1990-01-01", card.getString("birthday"));
        assertEquals("110101199001011234", card.getString("idNum"));

        // The reader is remembered: the next read goes straight to it.
        CommonUtil.cardOnReader = CARD.replace("张三", "李四");
        // The second read starts no reader list, as the assertNull below shows, and its card must
        // show the changed name.
        page.getAndroidBluetooth();
        assertTrue(waitUntil(() -> js().contains("李四")));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnThenPicksTheReader() {
        // With Bluetooth off the first thing started is the enable request, code 7; after it is
        // answered OK, the reader list follows with code 6.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        page.getAndroidBluetooth();
        ShadowActivity.IntentForResult enable = started(7);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        answer(enable, Activity.RESULT_OK, null);
        assertEquals(DeviceListActivity.class.getName(), started(6).intent.getComponent().getClassName());
    }

    @Test
    public void readErrorsGoToThePage() throws Exception {
        // A reader that is not paired cannot be registered.
        page.getAndroidBluetooth();
        // The list's answer names a reader that is not bonded, so registering it fails with the
        // connect tip toast.
        Intent notPaired = new Intent().putExtra("device_address", READER).putExtra("device_name", "SR-BT");
        answer(started(6), Activity.RESULT_OK, notPaired);
        assertTrue(waitForToast(activity.getString(R.string.bt_connect_tip)));

        // A paired reader with no card on it: the reader's error is shown and sent to the page.
        pairReader();
        // No list is answered here; with no card on the reader the error comes back through
        // callJSErrorInfo with code 1, and its message is also shown as a toast.
        page.getAndroidBluetooth();
        JSONObject error = sentTo("callJSErrorInfo");
        assertEquals(1, error.getInt("errorCode"));
        assertTrue(waitForToast(error.getString("msg")));
    }

    @Test
    public void shortBirthdayIsPassedOnAsRead() throws Exception {
        pairReader();
        // A birthday of four digits is not reformatted; "1990" reaches the page as "1990".
        CommonUtil.cardOnReader = CARD.replace("19900101", "1990");
        page.getAndroidBluetooth();
        pickFirstReader(started(6));
        assertEquals("1990", sentTo("callJSBluetooth").getString("birthday"));
    }

    @Test
    public void choosingAReaderReportsTheDeviceStatus() throws Exception {
        // Before any reader is chosen the status is "false".
        page.getAndroidDeviceStatus();
        assertEquals("false", loadedCall("callJSDeviceStatus"));
        // so that the next status is waited for, not read again
        webView.loadUrl("about:blank");

        pairReader();
        // Choosing a reader uses request code 60; once chosen the status turns "true".
        page.choiceBluetoothDevice();
        pickFirstReader(started(60));
        assertEquals("true", loadedCall("callJSDeviceStatus"));
        // Connect only: no card is read.
        assertFalse(js() != null && js().startsWith("javascript:callJSBluetooth("));
    }

    @Test
    public void choosingWithBluetoothOffPicksAfterItIsTurnedOn() {
        // When choosing with Bluetooth off, the enable request uses code 61, and the list follows
        // with code 60 once it is answered OK.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        page.choiceBluetoothDevice();
        ShadowActivity.IntentForResult enable = started(61);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        answer(enable, Activity.RESULT_OK, null);
        started(60);
    }

    @Test
    public void aReadAfterACancelledReaderChoiceReadsTheCard() throws Exception {
        pairReader();
        page.choiceBluetoothDevice();
        // A cancelled choice leaves no reader, so the next read opens the list again with code 6
        // and then reads the card.
        answer(started(60), Activity.RESULT_CANCELED, null);

        CommonUtil.cardOnReader = CARD;
        page.getAndroidBluetooth();
        pickFirstReader(started(6));
        assertEquals("张三", sentTo("callJSBluetooth").getString("name"));
    }

    @Test
    public void otgReaderReadsThroughItself() throws Exception {
        // With no USB reader attached the OTG read only shows the connect tip.
        page.readIDCardByOTG();
        assertTrue(waitForToast(activity.getString(R.string.otg_connect_tip)));

        UsbManager usb = (UsbManager) app.getSystemService(android.content.Context.USB_SERVICE);
        // The USB reader is created without a constructor and given a device path; it is added
        // with permission granted, so the OTG read can use it.
        UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(reader, true);
        CommonUtil.cardOnReader = CARD;
        page.readIDCardByOTG();
        // The OTG read answers through the same callJSBluetooth call as the Bluetooth read, and
        // the device status then reports "true".
        assertEquals("张三", sentTo("callJSBluetooth").getString("name"));
        page.getAndroidDeviceStatus();
        assertEquals("true", loadedCall("callJSDeviceStatus"));
    }

    @Test
    public void readerTypeAndCameraCount() {
        // The OTG reader type is reported as the phone's model.
        assertEquals(Build.MODEL, page.geOtgReadType());
        // Each addCameraInfo registers one camera, so two entries give a count of 2.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        assertEquals(2, page.getCameraNumbers());
    }

    @Test
    public void idCardPhotoGoesToThePageShrunk() throws Exception {
        // takeIDCardPhoto(true) starts the camera screen with code 1, and that screen's own result
        // is fed back.
        page.takeIDCardPhoto(true);
        ShadowActivity.IntentForResult camera = started(1);
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        answer(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());

        JSONObject image = sentTo("callJSImages");
        byte[] jpeg = Base64.getDecoder().decode(image.getString("imageBase64"));
        Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The photo is sent as base64 and scaled to 648 pixels wide; imageSize is width times
        // height times 4, the byte count of the decoded bitmap.
        assertEquals(648, sent.getWidth());
        assertEquals(image.getInt("imageSize"), sent.getWidth() * sent.getHeight() * 4);

        // takeIDCardPhoto(false) starts the camera screen with code 2 instead.
        page.takeIDCardPhoto(false);
        assertEquals(2, started(2).requestCode);
    }

    @Test
    public void cameraPhotoAfterPermissionsIsTakenOnce() throws Exception {
        // The first permission asked for is CAMERA; the request code 223 is answered with every
        // permission granted.
        page.getAndroidCamera();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        drainStarted();
        grantAnswer(223, asked);
        ShadowActivity.IntentForResult capture = started(3);
        // Only one capture, code 3, is started after the grant, which is what "taken once" checks.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        File photo = cameraOutput(capture.intent);
        // A 100 by 60 photo gives imageSize 100 × 60 × 4 = 24000, and the photo file is deleted
        // once it is sent.
        writePng(photo, 100, 60);
        answer(capture, Activity.RESULT_OK, null);
        JSONObject image = sentTo("callJSImages");
        assertEquals(100 * 60 * 4, image.getInt("imageSize"));
        assertFalse(photo.exists());
    }

    @Test
    public void refusedCameraShowsWhyAndOpensSettings() throws Exception {
        page.getAndroidCamera();
        drainStarted();
        // Both permissions are denied, so a toast explains why and the app's settings page is
        // opened without any capture.
        activity.onRequestPermissionsResult(223, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(waitForToast("没有权限无法启动相机"));
        java.util.List<String> started = new java.util.ArrayList<>();
        // Every started activity is collected, since the settings intent need not be the only or
        // the last one.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getAction());
        }
        assertTrue(started.contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        assertFalse(started.contains(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    @Test
    public void recordedVideoGoesToThePage() throws Exception {
        // With CAMERA granted beforehand, the video capture starts at once with code 8; the file
        // written at the capture uri is sent back as base64 through callJSVideos.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.getAndroidVideo();
        ShadowActivity.IntentForResult capture = started(8);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Files.write(cameraOutput(capture.intent).toPath(), "video".getBytes(StandardCharsets.UTF_8));
        answer(capture, Activity.RESULT_OK, null);
        assertEquals("video", new String(Base64.getDecoder().decode(sentTo("callJSVideos").getString("file")), StandardCharsets.UTF_8));
    }

    @Test
    public void galleryPhotoAndVideoGoToThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(app.getCacheDir(), "picked.png");
        writePng(picked, 20, 10);
        page.getAndroidPhoto(1);
        ShadowActivity.IntentForResult gallery = started(4);
        assertEquals("image/*", gallery.intent.getType());
        answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Files.readAllBytes(picked.toPath()).length,
                Base64.getDecoder().decode(sentTo("callJSImages").getString("imageBase64")).length);

        File video = new File(app.getCacheDir(), "picked.mp4");
        Files.write(video.toPath(), "clip".getBytes(StandardCharsets.UTF_8));
        // getAndroidPhoto(2) picks a video with code 9; callJSVideos gets both the file's path and
        // its bytes in base64.
        page.getAndroidPhoto(2);
        answer(started(9), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        JSONObject sent = sentTo("callJSVideos");
        assertEquals(video.getAbsolutePath(), sent.getString("path"));
        assertEquals("clip", new String(Base64.getDecoder().decode(sent.getString("file")), StandardCharsets.UTF_8));
    }

    @Test
    public void scannedCodeGoesToThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The text set here is what the capture screen reports as scanned, so it is set before
        // that screen is built.
        CaptureActivity.codeInView = "ICCID89860000000000000001";
        page.getAndroidCodeScan(true, 10);
        ShadowActivity.IntentForResult scan = started(5);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        answer(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The scanned text reaches the page through a javascript: url, not an evaluated script.
        assertEquals("ICCID89860000000000000001", loadedCall("callJSCodeScan"));
    }

    @Test
    public void savedFileLandsInDownloads() throws Exception {
        // The file is fetched from the url and saved under the given name in the external
        // Downloads folder, with a toast giving its path; a failing url gives a failure toast
        // instead.
        page.saveFile("http://app.example:7107/appweb/user/getSim?vin=LDY0S171000000001", "sim.json");
        File file = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "sim.json");
        assertTrue(waitForToast("文件已保存：" + file.getAbsolutePath()));
        assertEquals("联通", new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("simManufacturer"));

        page.saveFile("http://app.example:7107/no/such/file", "none.bin");
        assertTrue(waitForToast("文件下载失败"));
    }

    @Test
    public void pageDownloadOpensInAViewerElseIsFetchedWithThePageToken() throws Exception {
        String url = "http://app.example:7107/appweb/user/getSim?vin=LDY0S171000000001";
        // A page download is first offered to a viewer app through ACTION_VIEW on the same url.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/json", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // No app on the phone can show it: the page's token is asked for and the file fetched with it.
        shadowOf(app).checkActivities(true);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/json", 10);
        assertEquals("javascript:getToken()", js());
        // The page's answer comes as a JSON string value, hence the quotes; the file is then saved
        // under the url's last path segment, "getSim".
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"token-1\"");
        File file = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "getSim");
        assertTrue(waitForToast("文件已保存：" + file.getAbsolutePath()));
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("联通"));
    }

    @Test
    public void loadErrorShowsTheRetryPageThatReloads() throws Exception {
        // Starting the page shows the loading dialog before any error arrives.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, AuthConfig.AUTH_URL_AGENT, null);
        assertTrue(waitUntil(() -> activity.getmLoadingDialog().isShowing()));
        // A main-frame error, here code -2, replaces the page with the loadError.html asset.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new MainFrameRequest(), new android.webkit.WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals("file:///android_asset/loadError.html", loaded());
        String html = new String(app.getAssets().open("loadError.html").readAllBytes(), StandardCharsets.UTF_8);
        // The asset's retry calls errorReload on the bridge, which loads the agent address again.
        assertTrue(html.contains("window.android.errorReload()"));

        page.errorReload();
        assertTrue(waitUntil(() -> AuthConfig.AUTH_URL_AGENT.equals(loaded())));
    }

    @Test
    public void appToBackAndFrontIsToldToTheLoadedPage() throws Exception {
        // The page is marked finished first, so the background and foreground calls are sent to
        // it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AuthConfig.AUTH_URL_AGENT);
        // Stopping sends false to callJSchoiceBluetoothDevice; restarting and resuming sends true.
        controller.pause().stop();
        assertEquals("false", loadedCall("callJSchoiceBluetoothDevice"));
        controller.restart().resume();
        assertEquals("true", loadedCall("callJSchoiceBluetoothDevice"));
    }

    /**
     * Describes a page file input that accepts video with capture on, as the face check asks; the
     * remaining fields are left null.
     */
    private static WebChromeClient.FileChooserParams videoInput() {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"video/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return true;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void faceCheckVideoIsRecordedAfterThePermissionsAndHandedToThePage() {
        // The one-slot array lets the callback lambda record what the chooser hands back.
        Uri[][] handed = new Uri[1][];
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The chooser takes the request, returning true, and asks for permissions with code 11
        // before recording anything.
        assertTrue(chrome.onShowFileChooser(webView, value -> handed[0] = value, videoInput()));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        drainStarted();

        grantAnswer(11, asked);
        ShadowActivity.IntentForResult capture = started(AuthH5FaceVerifySDK.VIDEO_REQUEST);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri video = Uri.parse("content://media/external/video/media/7");
        // The uri returned by the recorder is the one handed to the page's callback.
        answer(capture, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(video, handed[0][0]);
    }

    @Test
    public void refusedFacePermissionsTurnTheVideoDownAndPointToSettings() {
        // The slot starts as an empty array, so the null after the denial shows the callback was
        // called with null.
        Uri[][] handed = {new Uri[0]};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> handed[0] = value, videoInput());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(handed[0]);
        // Denying shows a dialog explaining that the face check needs the permissions.
        assertEquals("完成H5刷脸需要相应权限哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void faceCheckCameraRequestIsGrantedAfterThePermissions() {
        boolean[] granted = {false};
        android.webkit.PermissionRequest request = new android.webkit.PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(AuthConfig.AUTH_URL_AGENT);
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                granted[0] = true;
            }

            @Override
            public void deny() {
            }
        };
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        // The page's camera request is not granted at once; the app first asks for permissions
        // with code 12.
        assertFalse(granted[0]);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        grantAnswer(12, asked.requestedPermissions);
        // Only after the permissions are granted is the page's request granted.
        assertTrue(granted[0]);
    }

    @Test
    public void openingAsksForTheFaceCheckPermissions() {
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Opening the activity asks with code 200; one denied answer out of the four is enough to
        // show the permission dialog.
        assertEquals(200, first.requestCode);
        activity.onRequestPermissionsResult(200, first.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("完成H5刷脸需要相应权限哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * A request that reports being for the main frame, so the load error is handled as a failed
     * page rather than a failed resource.
     */
    private static class MainFrameRequest implements android.webkit.WebResourceRequest {
        @Override
        public Uri getUrl() {
            return Uri.parse(AuthConfig.AUTH_URL_AGENT);
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public java.util.Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
