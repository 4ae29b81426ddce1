// Stand-in for the beacon maker's library: an Eddystone URL packet (adv type 4).
package com.weltaria.kbeaconlib2.KBAdvPackage;

public class KBAdvPacketEddyURL extends KBAdvPacketBase {
    private final String mUrl;
    private final Integer mRefTxPower;

    KBAdvPacketEddyURL(String url, int refTxPower) {
        super(4);
        mUrl = url;
        mRefTxPower = refTxPower;
    }

    /** The URL as text, scheme and expansions written out. */
    public String getUrl() {
        return mUrl;
    }

    /** Tx power at 0 meters, dBm. */
    public Integer getRefTxPower() {
        return mRefTxPower;
    }
}
