// Stand-in for com.wildma.idcardcamera.camera.CameraActivity of IDCardCamera (JitPack only): the device's camera is
// not here, so the frame it "takes" is a card-sized picture (a light card with a darker photo area on the front side),
// saved as JPEG in the cache and handed back with RESULT_CODE and its path.
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(IDCardCamera.TAKE_TYPE, IDCardCamera.TYPE_IDCARD_FRONT);
        Bitmap card = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.rgb(230, 236, 245));
        if (type == IDCardCamera.TYPE_IDCARD_FRONT) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(120, 130, 150));
            canvas.drawRect(600, 80, 800, 340, paint);
        }
        File file = new File(getCacheDir(), "idcard_" + type + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(IDCardCamera.RESULT_CODE, new Intent().putExtra(IDCardCamera.IMAGE_PATH, file.getAbsolutePath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
