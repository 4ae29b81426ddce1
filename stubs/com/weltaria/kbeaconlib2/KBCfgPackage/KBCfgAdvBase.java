// Stand-in for the beacon maker's library: one advertisement slot's config. Adv types:
// 0 disabled, 1 KSensor, 2 UID, 3 TLM, 4 URL, 5 iBeacon, 6 System. Types 0, 3 and 6 use this
// class as is; the others have a subclass with their own fields.
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgAdvBase extends KBCfgBase {
    public static final Float DEFAULT_ADV_PERIOD = 1000.0f;
    public static final Integer DEFAULT_TX_POWER = 0;
    public static final Boolean DEFAULT_ADV_CONNECTABLE = true;
    public static final Integer DEFAULT_ADV_MODE = 0;
    public static final Boolean ADV_TRIGGER_MODE_ONLY = false;

    private final int mAdvType;
    private Integer mSlotIndex;
    private Float mAdvPeriod;           //milliseconds
    private Integer mTxPower;           //dBm
    private Boolean mAdvConnectable;
    private Integer mAdvMode;           //0 legacy, 1 coded (long range), 2 2M
    private Boolean mAdvTriggerOnly;

    public KBCfgAdvBase(int advType) {
        mAdvType = advType;
    }

    public int getAdvType() {
        return mAdvType;
    }

    public Integer getSlotIndex() {
        return mSlotIndex;
    }

    public void setSlotIndex(Integer slotIndex) {
        mSlotIndex = slotIndex;
    }

    public Float getAdvPeriod() {
        return mAdvPeriod;
    }

    public void setAdvPeriod(Float advPeriod) {
        mAdvPeriod = advPeriod;
    }

    public Integer getTxPower() {
        return mTxPower;
    }

    public void setTxPower(Integer txPower) {
        mTxPower = txPower;
    }

    public Boolean isAdvConnectable() {
        return mAdvConnectable;
    }

    public void setAdvConnectable(Boolean advConnectable) {
        mAdvConnectable = advConnectable;
    }

    public Integer getAdvMode() {
        return mAdvMode;
    }

    public void setAdvMode(Integer advMode) {
        mAdvMode = advMode;
    }

    public Boolean isAdvTriggerOnly() {
        return mAdvTriggerOnly;
    }

    public void setAdvTriggerOnly(Boolean advTriggerOnly) {
        mAdvTriggerOnly = advTriggerOnly;
    }
}
