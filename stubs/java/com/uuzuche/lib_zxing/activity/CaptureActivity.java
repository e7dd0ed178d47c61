// Stand-in for com.uuzuche.lib_zxing.activity.CaptureActivity of lib_zxing (not on Maven Central): the camera that
// scans is a device and not here. The code in front of the stand-in camera is codeInView; the screen hands it back
// as the library does (RESULT_OK, RESULT_TYPE/RESULT_STRING), or RESULT_CANCELED when none is in view.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** The code the stand-in camera sees; null = none. */
    public static volatile String codeInView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = codeInView;
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, code);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
        }
        finish();
    }
}
