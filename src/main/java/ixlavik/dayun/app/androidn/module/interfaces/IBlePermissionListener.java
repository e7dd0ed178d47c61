package ixlavik.dayun.app.androidn.module.interfaces;

/**
 * Told when Bluetooth may be used (location permission granted, GPS and Bluetooth on), see
 * BleUtil.applyPermission.
 */
public interface IBlePermissionListener {
    void permissionGrant();
}
