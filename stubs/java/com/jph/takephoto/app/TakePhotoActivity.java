// Stand-in for com.jph.takephoto.app.TakePhotoActivity of TakePhoto 4.x (com.jph.takephoto:takephoto_library, JitPack
// only, not on Maven Central): the base Activity of the screens that pick a photo (Register5Activity,
// OwnInfoVerfiyActivity). It owns one TakePhoto, hands it the picker's results and reports to takeSuccess/takeFail/
// takeCancel, which the screens override.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;

import com.jph.takephoto.model.TResult;

public class TakePhotoActivity extends Activity implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    /** The screen's picker, created on first use. */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this, this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
