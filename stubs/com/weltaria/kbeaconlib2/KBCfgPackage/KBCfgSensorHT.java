// Stand-in for the beacon maker's library: the humidity/temperature sensor config (sensor type 2).
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgSensorHT extends KBCfgBase {
    private Boolean mLogEnable;
    private Integer mSensorHtMeasureInterval;
    private Integer mTemperatureChangeThreshold;
    private Integer mHumidityChangeThreshold;

    public Boolean isLogEnable() {
        return mLogEnable;
    }

    public void setLogEnable(Boolean logEnable) {
        mLogEnable = logEnable;
    }

    public Integer getSensorHtMeasureInterval() {
        return mSensorHtMeasureInterval;
    }

    public void setSensorHtMeasureInterval(Integer interval) {
        mSensorHtMeasureInterval = interval;
    }

    public Integer getTemperatureChangeThreshold() {
        return mTemperatureChangeThreshold;
    }

    public void setTemperatureChangeThreshold(Integer threshold) {
        mTemperatureChangeThreshold = threshold;
    }

    public Integer getHumidityChangeThreshold() {
        return mHumidityChangeThreshold;
    }

    public void setHumidityChangeThreshold(Integer threshold) {
        mHumidityChangeThreshold = threshold;
    }
}
