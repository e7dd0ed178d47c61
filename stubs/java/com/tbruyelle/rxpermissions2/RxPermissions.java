// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions of RxPermissions 0.10.x
// (com.github.tbruyelle:rxpermissions, JitPack only, not on Maven Central): only the members the app uses.
// It shows no system dialog: a request answers at once with the grant state the platform reports
// (checkSelfPermission; under Robolectric, what ShadowApplication.grantPermissions/denyPermissions set).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * One combined result: granted only when every permission is granted; the rationale flag is
     * set when any denied permission should show a rationale.
     */
    public Observable<Permission> requestEachCombined(String... permissions) {
        boolean granted = true;
        boolean rationale = false;
        StringBuilder names = new StringBuilder();
        for (String p : permissions) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(p);
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        return Observable.just(new Permission(names.toString(), granted, rationale));
    }
}
