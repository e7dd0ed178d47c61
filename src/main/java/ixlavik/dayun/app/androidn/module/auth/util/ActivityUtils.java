package ixlavik.dayun.app.androidn.module.auth.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.wildma.idcardcamera.camera.IDCardCamera;

import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;

import java.io.File;

/**
 * Starts the screens the real-name page asks for (ID-card camera, camera, video, gallery, scanner, app settings).
 * Request codes as WebViewManager reads them: 1/2 ID card, 3 photo, 4 gallery photo, 5 scan, 8 video, 9 gallery video.
 */
public class ActivityUtils {

    /** Where the camera writes the photo or video it was asked for. */
    public static Uri imageUri;
    private static File tempFile;
    private static ActivityUtils instance;

    public static ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    /** Front side (with the photo) when the page wants a live check, else the back side. */
    public void takeIDCardPhoto(AuthIndexActivity activity, boolean needLive) {
        IDCardCamera.create(activity).openCamera(needLive ? IDCardCamera.TYPE_IDCARD_FRONT : IDCardCamera.TYPE_IDCARD_BACK);
    }

    public void openCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startCapture(activity, intent, "output_image.jpg", 3);
    }

    public void recordVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startCapture(activity, intent, "output_video.mp4", 8);
    }

    private void startCapture(Activity activity, Intent intent, String name, int requestCode) {
        tempFile = new File(activity.getExternalCacheDir(), name);
        imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** selectType 2 = video (request 9), else photo (request 4). */
    public void choosePhotoOrVideo(Activity activity, int selectType) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (selectType == 2) {
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            activity.startActivityForResult(intent, 9);
        } else {
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 4);
        }
    }

    public void gotoCapureActivity(Activity activity, int time) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 5);
    }

    public void gotoSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Deletes the given file, or with null the camera's last temporary file. */
    public void deleteTempFile(Activity activity, String path) {
        File file = path != null ? new File(path) : tempFile;
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
