/*
 * Actions the auth screen asks of a card reader manager: Bluetooth reading, device picking, status
 * reporting, OTG reading and result forwarding.
 */
package ixlavik.dayun.app.androidn.module.auth.reader;

import android.content.Intent;

public interface IReaderManager {

    public void getAndroidBluetooth();

    public void choiceBluetoothDevice();

    public void getAndroidDeviceStatus();

    public void readIDCardOTG();

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
