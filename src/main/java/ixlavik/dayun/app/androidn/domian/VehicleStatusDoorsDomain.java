/*
 * Holds two door flags behind getters and setters. A fresh instance reports false for both until a
 * setter or a deserializer fills them in.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Doors of the vehicle status.
 */
public class VehicleStatusDoorsDomain implements Serializable {

    private boolean carLock;
    private boolean tailgateOpen;

    public boolean isCarLock() {
        return carLock;
    }

    public void setCarLock(boolean carLock) {
        this.carLock = carLock;
    }

    public boolean isTailgateOpen() {
        return tailgateOpen;
    }

    public void setTailgateOpen(boolean tailgateOpen) {
        this.tailgateOpen = tailgateOpen;
    }
}
