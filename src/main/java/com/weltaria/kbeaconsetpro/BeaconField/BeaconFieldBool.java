/*
 * A boolean field whose display text comes from optional per-field true/false descriptions,
 * falling back to the shared ON/OFF strings when a description was never set. The descriptions are
 * written to the bundle only when present.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

import android.os.Bundle;

public class BeaconFieldBool extends BeaconFieldBase {

    /**
     * Null means there is no custom text, and the display falls back to FEATURE_GLOBAL_ON_STRING
     * or FEATURE_GLOBAL_OFF_STRING.
     */
    private String mTrueDesc = null;
    private String mFalseDesc = null;
    /**
     * These are static and not final, so changing them alters the fallback text of every bool
     * field that has no custom description.
     */
    public static String FEATURE_GLOBAL_ON_STRING = "ON";
    public static String FEATURE_GLOBAL_OFF_STRING = "OFF";

    protected BeaconFieldBool()
    {
        super();
    }

    public BeaconFieldBool(String name, FieldType fType, Boolean initValue) {
        super(name, fType, DataType.DataTypeBool);
        this.fieldValue = initValue;
    }

    @Override
    public Bundle toBundle() {
        Bundle itemBundle = super.toBundle();
        // The value is unboxed here, so it must be non-null.
        itemBundle.putBoolean("value", (Boolean)this.fieldValue);

        if (this.mTrueDesc != null) {
            itemBundle.putString("true", this.mTrueDesc);
        }
        if (this.mFalseDesc != null) {
            itemBundle.putString("false", this.mFalseDesc);
        }
        return itemBundle;
    }

    @Override
    public void fromBundle(Bundle value) {
        super.fromBundle(value);
        this.fieldValue = value.getBoolean("value");

        // A missing key leaves any description already set on this object untouched. On a freshly
        // built object it stays null, so the global fallback applies.
        String desc = value.getString("true");
        if (desc != null) {
            this.mTrueDesc = desc;
        }

        desc = value.getString("false");
        if (desc != null) {
            this.mFalseDesc = desc;
        }
    }

    public Boolean getBoolValue() {
        return (Boolean)this.fieldValue;
    }

    public void setBoolValue(Boolean value) {
        this.fieldValue = value;
    }

    public void setTrueFalseDesc(String onDesc, String offDesc) {

        this.mTrueDesc = onDesc;
        this.mFalseDesc = offDesc;
    }

    public String getTrueDesc() {
        if (this.mTrueDesc == null) {
            return FEATURE_GLOBAL_ON_STRING;
        }
        return this.mTrueDesc;
    }

    public String getFalseDesc() {
        if (this.mFalseDesc == null) {
            return FEATURE_GLOBAL_OFF_STRING;
        }
        return this.mFalseDesc;
    }

    /**
     * Chooses text the same way as getTrueDesc or getFalseDesc, based on the current value. A null
     * value would fail on unboxing.
     */
    @Override
    public String getFieldUIString() {
        Boolean boolValue = (Boolean)this.fieldValue;
        if (boolValue) {
            if (this.mTrueDesc == null) {
                return FEATURE_GLOBAL_ON_STRING;
            }
            return this.mTrueDesc;
        }
        else {
            if (this.mFalseDesc == null) {
                return FEATURE_GLOBAL_OFF_STRING;
            }
            return this.mFalseDesc;
        }
    }
 }
