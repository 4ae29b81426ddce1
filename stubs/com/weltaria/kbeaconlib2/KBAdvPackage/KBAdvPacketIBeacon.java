// Stand-in for the beacon maker's library: an iBeacon packet (adv type 5).
package com.weltaria.kbeaconlib2.KBAdvPackage;

public class KBAdvPacketIBeacon extends KBAdvPacketBase {
    private final String mUuid;
    private final Integer mMajorID;
    private final Integer mMinorID;
    private final Integer mRefTxPower;

    KBAdvPacketIBeacon(String uuid, int majorID, int minorID, int refTxPower) {
        super(5);
        mUuid = uuid;
        mMajorID = majorID;
        mMinorID = minorID;
        mRefTxPower = refTxPower;
    }

    /** Upper case 8-4-4-4-12 text. */
    public String getUuid() {
        return mUuid;
    }

    public Integer getMajorID() {
        return mMajorID;
    }

    public Integer getMinorID() {
        return mMinorID;
    }

    /** Measured power at 1 meter, dBm. */
    public Integer getRefTxPower() {
        return mRefTxPower;
    }
}
