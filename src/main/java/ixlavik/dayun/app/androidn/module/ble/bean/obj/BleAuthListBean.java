/*
 * Holds the authBks list of BleAuthListItemBean entries, which stays null until setAuthBks is
 * called.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.obj;

import java.util.List;

public class BleAuthListBean {

    private List<BleAuthListItemBean> authBks;

    public List<BleAuthListItemBean> getAuthBks() {
        return authBks;
    }

    public void setAuthBks(List<BleAuthListItemBean> authBks) {
        this.authBks = authBks;
    }
}
