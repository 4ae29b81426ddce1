// Stand-in for the beacon maker's library: the system packet (adv type 6); frame in KBAdvParser.
// It gives the beacon its battery percent. A value the frame lacks reads null.
package com.weltaria.kbeaconlib2.KBAdvPackage;

public class KBAdvPacketSystem extends KBAdvPacketBase {
    private final Integer mBatteryPercent;
    private final Integer mModelId;

    KBAdvPacketSystem(Integer batteryPercent, Integer modelId) {
        super(6);
        mBatteryPercent = batteryPercent;
        mModelId = modelId;
    }

    /** 0..100. */
    public Integer getBatteryPercent() {
        return mBatteryPercent;
    }

    public Integer getModelId() {
        return mModelId;
    }
}
