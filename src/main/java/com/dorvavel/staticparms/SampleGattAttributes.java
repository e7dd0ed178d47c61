package com.dorvavel.staticparms;

/**
 * GATT layout of the car's key module (lower-case 128-bit form, as UUID.toString() gives it).
 *
 * Protocol choice, shared by the app and the stand-in car module: one primary service
 * GLEAD_SERVICE holding
 * - GLEAD_DATA_TRANSFORM_SEND: the phone writes each whole frame here (write with response);
 * - GLEAD_DATA_TRANSFORM_RESPONSE: the module notifies its frames here; the phone enables the
 *   notification through the standard CCCD (CLIENT_CHARACTERISTIC_CONFIG);
 * - GLEAD_CHARACTERISTIC_SEND_ / GLEAD_CHARACTERISTIC_RESPONSE_: a command pair the phone looks up
 *   but does not use.
 */
public class SampleGattAttributes {
    public static final String GLEAD_SERVICE = "0000fee0-0000-1000-8000-00805f9b34fb";
    public static final String GLEAD_DATA_TRANSFORM_SEND = "0000fee1-0000-1000-8000-00805f9b34fb";
    public static final String GLEAD_DATA_TRANSFORM_RESPONSE = "0000fee2-0000-1000-8000-00805f9b34fb";
    public static final String GLEAD_CHARACTERISTIC_SEND_ = "0000fee3-0000-1000-8000-00805f9b34fb";
    public static final String GLEAD_CHARACTERISTIC_RESPONSE_ = "0000fee4-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
