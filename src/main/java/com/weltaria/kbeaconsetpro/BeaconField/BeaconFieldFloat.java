/*
 * A float field with inclusive bounds that default to -65535 to 65535. The bounds travel in the
 * bundle together with the value, and the display text is the value's plain string form.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

import android.os.Bundle;

public class BeaconFieldFloat extends BeaconFieldBase {

    Float maxValue = 65535.0F, minValue = -65535.0F;

    public BeaconFieldFloat()
    {
        super();
    }

    public BeaconFieldFloat(String name, FieldType fType, Float initValue) {
        super(name, fType, DataType.DataTypeFloat);
        this.fieldValue = initValue;
    }

    public Float getFloatValue() {
        return (Float)this.fieldValue;
    }

    public void setMinValue(Float value) {
        this.minValue = value;
    }

    public  void setMaxValue(Float value) {
        this.maxValue = value;
    }

    public Float getMaxValue() {
        return this.maxValue;
    }

    public Float getMinValue() {
        return this.minValue;
    }

    public void setFloatValue(Float value) {
        this.fieldValue = value;
    }

    /**
     * This overloads rather than overrides the base verifyValue(Integer), so a call through a base
     * reference with an Integer still returns false. Both bounds are inclusive: with min 0 and max
     * 100, 100.0 passes and 100.5 fails.
     */
    public boolean verifyValue(Float value) {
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
        itemBundle.putFloat("value", (Float)this.fieldValue);
        itemBundle.putFloat("maxValue", maxValue);
        itemBundle.putFloat("minValue", minValue);
        return itemBundle;
    }

    @Override
    public void fromBundle(Bundle value) {
        super.fromBundle(value);
        this.fieldValue = value.getFloat("value");
        this.minValue = value.getFloat("minValue");
        this.maxValue = value.getFloat("maxValue");
    }

    @Override
    public String getFieldUIString() {
        return String.valueOf(this.fieldValue);
    }
}
