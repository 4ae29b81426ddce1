// Stand-in for the beacon maker's library: base of the packets parsed from advertisements
// (see KBAdvParser for the frames). Adv types: 1 sensor, 2 UID, 3 TLM, 4 URL, 5 iBeacon, 6 system.
package com.weltaria.kbeaconlib2.KBAdvPackage;

public abstract class KBAdvPacketBase {
    private final int mAdvType;

    KBAdvPacketBase(int advType) {
        mAdvType = advType;
    }

    public int getAdvType() {
        return mAdvType;
    }
}
