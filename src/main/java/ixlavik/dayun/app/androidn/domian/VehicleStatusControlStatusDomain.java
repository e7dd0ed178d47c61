package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Remote-control state of the vehicle status (no member is read by the app).
 */
public class VehicleStatusControlStatusDomain implements Serializable {
}
