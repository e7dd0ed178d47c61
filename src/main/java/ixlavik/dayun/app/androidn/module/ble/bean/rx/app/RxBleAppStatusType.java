/*
 * Carries a single int bleStatus that must be given at construction, because no no-argument
 * constructor exists, and can be changed through the setter.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

public class RxBleAppStatusType extends RxBaseType {

    private int bleStatus;

    public RxBleAppStatusType(int bleStatus) {
        this.bleStatus = bleStatus;
    }

    public int getBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }
}
