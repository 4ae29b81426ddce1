// Stand-in for the beacon maker's library: the device-wide config. The app sets name, measured
// power, always-power-on and password; the rest (model, versions, capabilities, ranges) is what
// the device reports and is filled in when the config is read from it.
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgCommon extends KBCfgBase {
    //values the app writes
    private String mName;
    private Integer mRefPower1Meters;
    private Boolean mAlwaysPowerOn;
    private String mPassword;

    //values the device reports
    private String mModel;
    private String mHardwareVersion;
    private String mVersion;
    private boolean mSupportHumiditySensor;
    private boolean mSupportAccSensor;
    private boolean mSupportButton;
    private boolean mSupportKBSensor;
    private boolean mSupportBLE2MBps;
    private boolean mSupportBLELongRangeAdv;
    private boolean mSupportSecurityDFU;
    private int mTrigCapability;
    private Integer mMaxTxPower;
    private Integer mMinTxPower;
    private int mMaxTriggerNum;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Integer getRefPower1Meters() {
        return mRefPower1Meters;
    }

    public void setRefPower1Meters(Integer refPower) {
        mRefPower1Meters = refPower;
    }

    public boolean isAlwaysPowerOn() {
        return mAlwaysPowerOn != null && mAlwaysPowerOn;
    }

    /** The value as set, null when it was not set. */
    public Boolean getAlwaysPowerOn() {
        return mAlwaysPowerOn;
    }

    public void setAlwaysPowerOn(Boolean alwaysPowerOn) {
        mAlwaysPowerOn = alwaysPowerOn;
    }

    /** The new password to write, null when not set (a config read from the device has none). */
    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getHardwareVersion() {
        return mHardwareVersion;
    }

    public void setHardwareVersion(String version) {
        mHardwareVersion = version;
    }

    /** Firmware version. */
    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public boolean isSupportHumiditySensor() {
        return mSupportHumiditySensor;
    }

    public void setSupportHumiditySensor(boolean support) {
        mSupportHumiditySensor = support;
    }

    public boolean isSupportAccSensor() {
        return mSupportAccSensor;
    }

    public void setSupportAccSensor(boolean support) {
        mSupportAccSensor = support;
    }

    public boolean isSupportButton() {
        return mSupportButton;
    }

    public void setSupportButton(boolean support) {
        mSupportButton = support;
    }

    public boolean isSupportKBSensor() {
        return mSupportKBSensor;
    }

    public void setSupportKBSensor(boolean support) {
        mSupportKBSensor = support;
    }

    public boolean isSupportBLE2MBps() {
        return mSupportBLE2MBps;
    }

    public void setSupportBLE2MBps(boolean support) {
        mSupportBLE2MBps = support;
    }

    public boolean isSupportBLELongRangeAdv() {
        return mSupportBLELongRangeAdv;
    }

    public void setSupportBLELongRangeAdv(boolean support) {
        mSupportBLELongRangeAdv = support;
    }

    public boolean isSupportSecurityDFU() {
        return mSupportSecurityDFU;
    }

    public void setSupportSecurityDFU(boolean support) {
        mSupportSecurityDFU = support;
    }

    /** Bit (1 << type) is set for each supported KBTriggerType. */
    public int getTrigCapability() {
        return mTrigCapability;
    }

    public void setTrigCapability(int capability) {
        mTrigCapability = capability;
    }

    public Integer getMaxTxPower() {
        return mMaxTxPower;
    }

    public void setMaxTxPower(Integer txPower) {
        mMaxTxPower = txPower;
    }

    public Integer getMinTxPower() {
        return mMinTxPower;
    }

    public void setMinTxPower(Integer txPower) {
        mMinTxPower = txPower;
    }

    public int getMaxTriggerNum() {
        return mMaxTriggerNum;
    }

    public void setMaxTriggerNum(int num) {
        mMaxTriggerNum = num;
    }
}
