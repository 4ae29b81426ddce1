// Stand-in for the beacon maker's library: iBeacon slot config (adv type 5).
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgAdvIBeacon extends KBCfgAdvBase {
    private String mUuid;       //8-4-4-4-12 hex text
    private Integer mMajorID;
    private Integer mMinorID;

    public KBCfgAdvIBeacon() {
        super(5);
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public Integer getMajorID() {
        return mMajorID;
    }

    public void setMajorID(Integer majorID) {
        mMajorID = majorID;
    }

    public Integer getMinorID() {
        return mMinorID;
    }

    public void setMinorID(Integer minorID) {
        mMinorID = minorID;
    }
}
