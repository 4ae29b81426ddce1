// Stand-in for the beacon maker's library: sensor slot config (adv type 1): which sensor values
// the sensor advertisement includes.
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgAdvKSensor extends KBCfgAdvBase {
    private Boolean mAxisSensorInclude;
    private Boolean mHtSensorInclude;

    public KBCfgAdvKSensor() {
        super(1);
    }

    public Boolean isAxisSensorEnable() {
        return mAxisSensorInclude;
    }

    public void setAxisSensorInclude(Boolean include) {
        mAxisSensorInclude = include;
    }

    public Boolean isHtSensorInclude() {
        return mHtSensorInclude;
    }

    public void setHtSensorInclude(Boolean include) {
        mHtSensorInclude = include;
    }
}
