// Stand-in for com.jph.takephoto.app.TakePhoto of TakePhoto 4.x (JitPack only, not on Maven Central): a photo picker
// that hands back a file. It asks the phone's camera (ACTION_IMAGE_CAPTURE into the given Uri) or gallery (ACTION_PICK,
// or ACTION_GET_CONTENT without the own-gallery option) for a picture, copies a gallery pick into the app's cache,
// scales and re-encodes it as JPEG within the CompressConfig limits, and reports the files to its listener.
// Only the members the app calls; no rotation correction (the app turns it off).
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhoto {

    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    static final int REQUEST_CAPTURE = 0x3001;
    static final int REQUEST_GALLERY = 0x3002;

    private final Activity activity;
    private final TakeResultListener listener;
    private TakePhotoOptions options = new TakePhotoOptions.Builder().create();
    private CompressConfig compressConfig;
    private Uri captureUri;

    public TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.options = options;
    }

    /** Picked pictures are compressed with this config; showCompressDialog is not used by this stand-in. */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    /** Asks the camera to write a picture into outPutUri. */
    public void onPickFromCapture(Uri outPutUri) {
        captureUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /** Asks the gallery for one picture. */
    public void onPickFromGallery() {
        Intent intent = options.isWithOwnGallery()
                ? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                : new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** The camera's or gallery's answer, handed on by TakePhotoActivity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        TImage image = new TImage(null);
        try {
            File original = requestCode == REQUEST_CAPTURE ? fileOf(captureUri) : copyToCache(data == null ? null : data.getData());
            if (original == null || !original.isFile() || original.length() == 0) {
                listener.takeFail(TResult.of(image), "没有获取到图片");
                return;
            }
            image = new TImage(original.getPath());
            if (compressConfig != null) {
                image.setCompressPath(compress(original).getPath());
                if (!compressConfig.isEnableReserveRaw() && !image.getCompressPath().equals(original.getPath())) {
                    original.delete();
                }
            }
            listener.takeSuccess(TResult.of(image));
        } catch (IOException e) {
            listener.takeFail(TResult.of(image), e.getMessage());
        }
    }

    private static File fileOf(Uri uri) {
        return uri == null || uri.getPath() == null ? null : new File(uri.getPath());
    }

    private File cacheDir() {
        File dir = new File(activity.getCacheDir(), "takephoto_cache");
        dir.mkdirs();
        return dir;
    }

    private File copyToCache(Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        File out = new File(cacheDir(), System.currentTimeMillis() + ".jpg");
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try (InputStream src = in; OutputStream dst = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = src.read(buf)) != -1) {
                dst.write(buf, 0, n);
            }
        }
        return out;
    }

    /** The picture scaled to at most maxPixel on its longer side and JPEG-encoded down to maxSize bytes where it can. */
    private File compress(File original) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(original.getPath());
        if (bitmap == null) {
            throw new IOException("不是图片：" + original.getName());
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int maxPixel = compressConfig.getMaxPixel();
        if (maxPixel > 0 && longer > maxPixel) {
            float scale = (float) maxPixel / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (compressConfig.getMaxSize() > 0 && bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File out = new File(cacheDir(), "compress_" + original.getName());
        try (OutputStream dst = new FileOutputStream(out)) {
            bytes.writeTo(dst);
        }
        return out;
    }
}
