// Stand-in for the beacon maker's library: the connection states a KBeacon reports to its
// ConnStateDelegate.
package com.weltaria.kbeaconlib2;

public enum KBConnState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
