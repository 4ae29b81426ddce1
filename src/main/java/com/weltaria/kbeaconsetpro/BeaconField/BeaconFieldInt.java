/*
 * An integer field with inclusive bounds that default to -65535 to 65535. It is checked through
 * the base verifyValue(Integer) override, and its value and bounds are carried in the bundle.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

import android.os.Bundle;

public class BeaconFieldInt extends BeaconFieldBase {

    Integer maxValue = 65535, minValue = -65535;
    protected BeaconFieldInt()
    {
        super();
    }

    public BeaconFieldInt(String name, FieldType fType, Integer initValue) {
        super(name, fType, DataType.DataTypeInt);
        this.fieldValue = initValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }
    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }
    public Integer getMinValue() {
        return minValue;
    }

    public Integer getIntegerValue() {
        return (Integer)this.fieldValue;
    }

    /**
     * Behaves the same as the inherited getter and returns the raw boxed value.
     */
    public Object getFieldValue() {
        return this.fieldValue;
    }

    public void setIntegerValue(Integer value) {
        this.fieldValue = value;
    }

    /**
     * Bounds are inclusive: with min 1 and max 10, both 1 and 10 pass and 11 fails. The value is
     * unboxed, so null throws.
     */
    @Override
    public boolean verifyValue(Integer value) {
        if (value < this.minValue) {
            return false;
        }
        else if (value > this.maxValue) {
            return false;
        }
        return true;
    }

    @Override
    public Bundle toBundle() {
        Bundle itemBundle = super.toBundle();
        // The value and both bounds are unboxed, so none may be null.
        itemBundle.putInt("value", (Integer)this.fieldValue);
        itemBundle.putInt("maxValue", maxValue);
        itemBundle.putInt("minValue", minValue);
        return itemBundle;
    }

    @Override
    public void fromBundle(Bundle value) {
        super.fromBundle(value);
        this.fieldValue = value.getInt("value");
        this.maxValue = value.getInt("maxValue");
        this.minValue = value.getInt("minValue");
    }

    @Override
    public String getFieldUIString() {
        return String.valueOf(this.fieldValue);
    }
}
