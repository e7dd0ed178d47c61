// Stand-in for sunrise.otg.SRotgCardReader of the ID-card reader SDK (a vendor SDK, not published; the reader is a
// device). Registering needs a USB device attached to the phone; reading hands the card on the stand-in reader
// (CommonUtil.cardOnReader) to the Handler.
package sunrise.otg;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import sunrise.api.CommonUtil;

public class SRotgCardReader {

    private final Handler mHandler;
    private final Context mContext;
    private boolean mRegistered;

    public SRotgCardReader(Handler handler, Context context) {
        mHandler = handler;
        mContext = context;
    }

    public boolean registerOTGCard() {
        UsbManager usb = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mRegistered = usb != null && !usb.getDeviceList().isEmpty();
        return mRegistered;
    }

    public void readIDCardByJson() {
        if (!mRegistered) {
            mHandler.obtainMessage(3, "读卡器未连接").sendToTarget();
            return;
        }
        CommonUtil.read(mHandler);
    }
}
