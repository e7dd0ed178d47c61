/*
 * Keeps at most one BluetoothGatt open and offers connect, notification, write, MTU, service-list
 * and RSSI calls on it. Apart from connect, these calls return false or null, or do nothing, while
 * no GATT is open. connect reuses the open GATT when the address matches connectedAddress.
 * Otherwise it closes that GATT and posts a ConnectTask to the main looper. Clients bind through
 * LocalBinder and call the methods directly. The GATT is closed when the last client unbinds and
 * when the service is destroyed.
 */
package com.dorvavel.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dorvavel.Utils.TEACrypto;
import com.dorvavel.staticparms.SampleGattAttributes;

import java.util.List;
import java.util.UUID;

/**
 * Bound service holding the one GATT connection to the car's key module. GattCallback turns the
 * GATT events into the "com.example.bluetooth.le.*" broadcasts that GattBroadcastReceiver handles;
 * characteristic values travel in EXTRA_DATA as upper-case hex.
 */
public class BluetoothService extends Service {
    public static String TAG = "BluetoothService";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothGatt mBluetoothGatt;
    /**
     * Created once per service instance and given this service, so GATT events can reach the
     * broadcast helpers and fields here.
     */
    public BluetoothGattCallback gattCallback = new GattCallback(this);
    /**
     * connect compares the requested address with this field to choose between reusing the open
     * GATT and closing it.
     */
    public String connectedAddress;
    /** 0 disconnected, 1 connecting, 2 connected. */
    public int mConnectionState = 0;
    /**
     * A value of 0 means no reading yet. getRssiVal reports true only once this is non-zero.
     */
    public int bleRssi = 0;

    private final IBinder binder = new LocalBinder();
    /**
     * Created by the first connect that needs it and reused afterwards.
     */
    private Handler mainHandler;

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs once every client has unbound, so the GATT is released at that point.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /** Starts a GATT connection to address (on the main thread); false when it cannot start. */
    public boolean connect(String address) {
        // initialize runs only when no adapter is held yet. checkBluetoothAddress accepts only
        // upper-case addresses such as "00:11:22:AA:BB:CC", so a lower-case address is refused
        // here.
        if ((mBluetoothAdapter == null && !initialize()) || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (mBluetoothGatt != null) {
            if (address.equals(connectedAddress)) {
                // For the same address, the existing GATT is asked to reconnect instead of
                // building a new one. The state is set to connecting before the result is known.
                mConnectionState = 1;
                return mBluetoothGatt.connect();
            }
            // For a different address, the old GATT is closed first, because the service holds
            // only one connection.
            close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // A return of true only means the connect was scheduled. The outcome arrives later through
        // the GATT callback and its broadcasts.
        mainHandler.post(new ConnectTask(this, device, address));
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // The GATT object is kept, so a later connect to the same address can reuse it. Use
            // close to release it.
            mBluetoothGatt.disconnect();
        }
    }

    /** Disconnects from address: the service holds at most one connection. */
    public void disconnect(String address) {
        disconnect();
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // Clearing the field turns the GATT calls into no-ops and makes the next connect build
            // a fresh GATT.
            mBluetoothGatt = null;
        }
    }

    public boolean requestMtu(int mtu) {
        // A return of true only means the request was sent. The negotiated size comes back
        // asynchronously in onMtuChanged.
        return mBluetoothGatt != null && mBluetoothGatt.requestMtu(mtu);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // The list stays empty until service discovery has finished on this GATT.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /** Turns notifications of characteristic on or off, also in the module (CCCD). */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null || characteristic == null) {
            return;
        }
        // This enables delivery on the phone only. The descriptor write below is what tells the
        // module to send notifications.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // The write completes asynchronously. Android runs one GATT operation at a time, so
            // another operation started before this one finishes can be refused.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /** Asks for a fresh RSSI reading; true when one has already been received. */
    public boolean getRssiVal() {
        if (mBluetoothGatt == null || mConnectionState != 2) {
            return false;
        }
        mBluetoothGatt.readRemoteRssi();
        // The fresh reading arrives asynchronously, so true here refers to an earlier reading.
        // getBLERSSI returns that earlier value.
        return bleRssi != 0;
    }

    public int getBLERSSI() {
        return bleRssi;
    }

    public void broadcastUpdate(String action) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    public void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        sendBroadcast(dataIntent(action, characteristic));
    }

    public void broadcastUpdate(String action, int status, BluetoothGattCharacteristic characteristic) {
        sendBroadcast(dataIntent(action, characteristic).putExtra("status", status));
    }

    /** The action with the characteristic's value as upper-case hex in EXTRA_DATA. */
    private Intent dataIntent(String action, BluetoothGattCharacteristic characteristic) {
        // A null characteristic or value yields "" in EXTRA_DATA, so receivers always get a
        // string.
        byte[] value = characteristic == null ? null : characteristic.getValue();
        return new Intent(action).setPackage(getPackageName())
                .putExtra(EXTRA_DATA, value == null ? "" : TEACrypto.byte2HexStr(value));
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }
}
