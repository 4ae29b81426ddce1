// Stand-in for the beacon maker's library: an Eddystone UID packet (adv type 2).
package com.weltaria.kbeaconlib2.KBAdvPackage;

public class KBAdvPacketEddyUID extends KBAdvPacketBase {
    private final String mNid;
    private final String mSid;
    private final Integer mRefTxPower;

    KBAdvPacketEddyUID(String nid, String sid, int refTxPower) {
        super(2);
        mNid = nid;
        mSid = sid;
        mRefTxPower = refTxPower;
    }

    /** "0x" + 20 upper case hex digits. */
    public String getNid() {
        return mNid;
    }

    /** "0x" + 12 upper case hex digits. */
    public String getSid() {
        return mSid;
    }

    /** Tx power at 0 meters, dBm. */
    public Integer getRefTxPower() {
        return mRefTxPower;
    }
}
