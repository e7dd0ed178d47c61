// Stand-in for sunrise.bluetooth.SRBluetoothCardReader of the ID-card reader SDK (a vendor SDK, not published; the
// reader is a device). Registering needs Bluetooth on and the reader's address among the phone's paired devices;
// reading hands the card on the stand-in reader (CommonUtil.cardOnReader) to the Handler.
package sunrise.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import sunrise.api.CommonUtil;

public class SRBluetoothCardReader {

    private final Handler mHandler;
    private String mRegistered;

    public SRBluetoothCardReader(Handler handler, Context context) {
        mHandler = handler;
    }

    public boolean registerBlueCard(String mac) {
        mRegistered = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || mac == null) {
            return false;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (mac.equalsIgnoreCase(device.getAddress())) {
                mRegistered = mac;
                return true;
            }
        }
        return false;
    }

    public void readIDCardByJson() {
        if (mRegistered == null) {
            mHandler.obtainMessage(3, "读卡器未连接").sendToTarget();
            return;
        }
        CommonUtil.read(mHandler);
    }
}
