package com.dorvavel.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * 位置变化监听，记录经纬度
 */
final class LocationUpdateListener implements LocationListener {

    private BleManager bleManager;
    LocationUpdateListener(BleManager bleManager){
        this.bleManager = bleManager;
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Coordinates are kept when either value is non-zero. Latitude -33.9 with longitude 151.2
        // is kept, but two values of exactly zero both become empty strings.
        if (location.getLatitude() != 0 || location.getLongitude() != 0) {
            bleManager.latitude = location.getLatitude() + "";
            bleManager.longitude = location.getLongitude() + "";
        } else {
            bleManager.latitude = "";
            bleManager.longitude = "";
        }
    }
}
