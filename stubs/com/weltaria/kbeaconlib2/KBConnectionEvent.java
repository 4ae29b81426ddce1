// Stand-in for the beacon maker's library: the reason codes passed with a connection state change.
package com.weltaria.kbeaconlib2;

public class KBConnectionEvent {
    public static final int ConnSuccess = 0;
    public static final int ConnTimeout = 1;                //the device did not answer in time
    public static final int ConnAuthFail = 2;               //the device refused the password
    public static final int ConnManualDisconnecting = 3;    //disconnect() was called
    public static final int ConnLinkLost = 4;               //the device dropped the link
}
