package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Tyre pressures of the vehicle status (no member is read by the app).
 */
public class VehicleStatusTyrepressureDomain implements Serializable {
}
