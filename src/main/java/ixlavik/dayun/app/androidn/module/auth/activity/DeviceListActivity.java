/*
 * Builds a pick list of Bluetooth devices and returns the chosen one as the activity result.
 * initWidget wires the list and buttons, registers for discovery broadcasts and then calls search.
 * search refills mDevices with the bonded devices and restarts discovery, and the receiver passes
 * each newly found unbonded device to addDevice, which skips addresses already listed. The click
 * handler reads mDevices by row position, so that list and the adapter's rows must stay in the
 * same order. Discovery is cancelled before a choice is returned and again in onDestroy, where the
 * receiver is unregistered.
 */
package ixlavik.dayun.app.androidn.module.auth.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.module.auth.adapter.AuthBleDeviceAdapter;
import ixlavik.dayun.app.androidn.module.auth.bean.AuthBleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择蓝牙读卡器: the paired devices, then the ones a search finds. A tap hands the device back to
 * IDCardReaderManager (RESULT_OK, extras "device_address" and "device_name").
 */
public class DeviceListActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private BluetoothAdapter mBtAdapter;
    private AuthBleDeviceAdapter mAdapter;
    /**
     * Replaced by a fresh list on every search rather than cleared, after the adapter's rows are
     * cleared.
     */
    private List<AuthBleBean> mDevices = new ArrayList<>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices were already added by search with paired set to true; skipping
                // them here keeps that flag and keeps them from being listed twice.
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    addDevice(device, false);
                }
            }
        }
    };

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_device_list);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_device_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AuthBleDeviceAdapter();
        list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            AuthBleBean bean = mDevices.get(position);
            if (mBtAdapter != null) {
                // Discovery is stopped as soon as a device is chosen, without waiting for
                // onDestroy.
                mBtAdapter.cancelDiscovery();
            }
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, bean.getAddress());
            intent.putExtra(EXTRA_DEVICE_NAME, bean.getName());
            setResult(RESULT_OK, intent);
            finish();
        });
        findViewById(R.id.tv_device_scan).setOnClickListener(this);
        findViewById(R.id.tv_device_cancel).setOnClickListener(this);
        // Registered before the first search, so no ACTION_FOUND from that scan is missed; the
        // matching unregisterReceiver is in onDestroy.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // Null on a phone without Bluetooth; every use below checks for that, and the list then
        // stays empty.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        search();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_device_scan:
                search();
                break;
            case R.id.tv_device_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /** Lists the paired devices afresh and starts a search for others. */
    private void search() {
        mAdapter.clearData();
        mDevices = new ArrayList<>();
        if (mBtAdapter != null) {
            for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
                addDevice(device, true);
            }
            // Cancelling first makes a repeated tap on scan restart a running discovery instead of
            // leaving the old one going.
            mBtAdapter.cancelDiscovery();
            mBtAdapter.startDiscovery();
        }
        mAdapter.addAllData(mDevices);
    }

    private void addDevice(BluetoothDevice device, boolean paired) {
        for (AuthBleBean bean : mDevices) {
            // The address is the key: a device found twice in one scan, or found after being
            // listed as bonded, gets one row.
            if (bean.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        // An unnamed device shows its address instead, so a row never shows null.
        String name = device.getName() == null ? device.getAddress() : device.getName();
        mDevices.add(new AuthBleBean(name, device.getAddress(), paired));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        // Balances the registerReceiver in initWidget.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
