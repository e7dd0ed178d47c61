package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * One alert of the vehicle status (no member is read by the app).
 */
public class VehicleStatusAlertsDomain implements Serializable {
}
