// Stand-in for the beacon maker's library: Eddystone UID slot config (adv type 2).
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgAdvEddyUID extends KBCfgAdvBase {
    private String mNid;    //"0x" + 20 hex digits
    private String mSid;    //"0x" + 12 hex digits

    public KBCfgAdvEddyUID() {
        super(2);
    }

    public String getNid() {
        return mNid;
    }

    public void setNid(String nid) {
        mNid = nid;
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String sid) {
        mSid = sid;
    }
}
