// Stand-in for the beacon maker's library: an Eddystone TLM packet (adv type 3).
package com.weltaria.kbeaconlib2.KBAdvPackage;

public class KBAdvPacketEddyTLM extends KBAdvPacketBase {

    /** Time since power-on split into days, hours, minutes and seconds. */
    public static class TLMElapseTime {
        public int days;
        public int hours;
        public int minutes;
        public int second;
    }

    private final Integer mBatteryLevel;
    private final Float mTemperature;
    private final Long mAdvCount;
    private final long mSecCount;       //0.1 second units

    KBAdvPacketEddyTLM(int batteryLevel, Float temperature, long advCount, long secCount) {
        super(3);
        mBatteryLevel = batteryLevel;
        mTemperature = temperature;
        mAdvCount = advCount;
        mSecCount = secCount;
    }

    /** Battery voltage, mV. */
    public Integer getBatteryLevel() {
        return mBatteryLevel;
    }

    /** Celsius; null when the frame says "not supported" (0x8000). */
    public Float getTemperature() {
        return mTemperature;
    }

    /** Advertisements sent since power-on. */
    public Long getAdvCount() {
        return mAdvCount;
    }

    public TLMElapseTime getElapseTime() {
        long seconds = mSecCount / 10;
        TLMElapseTime time = new TLMElapseTime();
        time.days = (int) (seconds / 86400);
        time.hours = (int) (seconds % 86400 / 3600);
        time.minutes = (int) (seconds % 3600 / 60);
        time.second = (int) (seconds % 60);
        return time;
    }
}
