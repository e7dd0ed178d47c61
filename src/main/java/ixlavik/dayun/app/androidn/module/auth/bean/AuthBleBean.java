package ixlavik.dayun.app.androidn.module.auth.bean;

/** A Bluetooth card reader in the device list: its name, address, and whether the phone has paired it. */
public class AuthBleBean {
    private String name;
    private String address;
    private boolean pair;

    public AuthBleBean(String name, String address, boolean pair) {
        this.name = name;
        this.address = address;
        this.pair = pair;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isPair() {
        return pair;
    }

    public void setPair(boolean pair) {
        this.pair = pair;
    }
}
