package com.cylalix.smartpos.tysmartposapi.modules.pinpad;

import com.cylalix.smartpos.tysmartposapi.OperationResult;

/** The terminal's PIN pad: encrypts data with one of its keys. */
public interface PinPadDevice {

    /** Triple-DES, each 8-byte block alone. */
    int ALGORITHM_ECB = 0;
    /** Triple-DES, blocks chained from the initial vector iv[0] (zeros without one). */
    int ALGORITHM_CBC = 1;

    /** The data (zero-padded to whole blocks) encrypted with key number key; the result's data is upper-case hex. */
    OperationResult encryptData(int key, byte[] data, int algorithm, byte[]... iv);
}
