package ixlavik.dayun.app.androidn.module.interfaces;

/**
 * Car state read over Bluetooth (BleUtil.getBleCarStatus), one call per item.
 */
public interface IBleCarStatusListener {
    void lockStatus(boolean isOpen);

    void windowStatus(boolean isOpen);

    void backbagStatus(boolean isOpen);

    void authStartStatus(boolean isOpen);

    void findCarStatus(boolean isOpen);

    void backbagControlStatus(boolean isOpen);
}
