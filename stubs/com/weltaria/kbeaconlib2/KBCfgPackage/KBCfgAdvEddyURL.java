// Stand-in for the beacon maker's library: Eddystone URL slot config (adv type 4).
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgAdvEddyURL extends KBCfgAdvBase {
    public static final int MAX_URL_LENGTH = 40;    //characters of URL text

    private String mUrl;

    public KBCfgAdvEddyURL() {
        super(4);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
