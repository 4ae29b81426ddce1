// Stand-in for the beacon maker's library: one humidity/temperature record kept by the device.
package com.weltaria.kbeaconlib2.KBSensorHistoryData;

public class KBHumidityRecord {
    private final long mUtcTime;        //seconds since 1970
    private final float mTemperature;
    private final float mHumidity;

    public KBHumidityRecord(long utcTime, float temperature, float humidity) {
        mUtcTime = utcTime;
        mTemperature = temperature;
        mHumidity = humidity;
    }

    public long getUtcTime() {
        return mUtcTime;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public float getHumidity() {
        return mHumidity;
    }
}
