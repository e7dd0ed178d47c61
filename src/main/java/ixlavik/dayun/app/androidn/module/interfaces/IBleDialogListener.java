package ixlavik.dayun.app.androidn.module.interfaces;

/**
 * Buttons of the "Bluetooth not connected" dialog (BleUnconnectDialogFragment).
 */
public interface IBleDialogListener {
    void onConnect();

    void onCancel();
}
