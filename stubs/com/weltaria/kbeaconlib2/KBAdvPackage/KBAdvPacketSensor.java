// Stand-in for the beacon maker's library: the sensor packet (adv type 1); frame in KBAdvParser.
// A value the frame lacks reads null.
package com.weltaria.kbeaconlib2.KBAdvPackage;

public class KBAdvPacketSensor extends KBAdvPacketBase {
    private final Integer mBatteryLevel;
    private final Float mTemperature;
    private final Float mHumidity;
    private final KBAccSensorValue mAccSensor;
    private final Boolean mWatchCutoff;

    KBAdvPacketSensor(Integer batteryLevel, Float temperature, Float humidity,
                      KBAccSensorValue accSensor, Boolean watchCutoff) {
        super(1);
        mBatteryLevel = batteryLevel;
        mTemperature = temperature;
        mHumidity = humidity;
        mAccSensor = accSensor;
        mWatchCutoff = watchCutoff;
    }

    /** Battery voltage, mV. */
    public Integer getBatteryLevel() {
        return mBatteryLevel;
    }

    /** Celsius. */
    public Float getTemperature() {
        return mTemperature;
    }

    /** Percent. */
    public Float getHumidity() {
        return mHumidity;
    }

    public KBAccSensorValue getAccSensor() {
        return mAccSensor;
    }

    public Boolean getWatchCutoff() {
        return mWatchCutoff;
    }
}
