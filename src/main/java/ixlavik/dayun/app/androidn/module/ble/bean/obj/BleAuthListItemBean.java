package ixlavik.dayun.app.androidn.module.ble.bean.obj;

/**
 * One grant of the key platform's grant list ("authBks" item): the phone of the account the key is
 * granted to.
 */
public class BleAuthListItemBean {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
