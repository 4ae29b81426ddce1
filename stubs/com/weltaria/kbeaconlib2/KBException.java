// Stand-in for the beacon maker's library: the error passed to failed action callbacks.
//
// errorCode values used by this stand-in:
//   1  not connected (the call was made, or its answer came, while the beacon was not connected)
//   2  the device refused a config; subErrorCode says why:
//        263 a value is out of range or badly formatted, or the config kind is unknown
//        264 the slot index is past the device's slots (0..4)
//        265 a slot that a trigger advertises on would be removed
//        272 two slots would carry the same advertisement type
//   3  the command is not supported
//   4  the sensor type is not supported by this device
//   5  the sensor config equals the one the device already holds
package com.weltaria.kbeaconlib2;

public class KBException extends Exception {
    private static final long serialVersionUID = 1L;

    public int errorCode;
    public int subErrorCode;

    public KBException(int errorCode, int subErrorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
    }
}
