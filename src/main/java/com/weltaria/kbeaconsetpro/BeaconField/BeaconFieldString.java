/*
 * A string field with inclusive length bounds that default to 0 to 100. The bounds are carried in
 * the bundle next to the value, and the raw string is shown as the display text.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

import android.os.Bundle;

public class BeaconFieldString extends BeaconFieldBase {

    protected Integer maxLength = 100,  minLength = 0;
    protected BeaconFieldString()
    {
        super();
    }

    public BeaconFieldString(String name, FieldType fType, String initValue) {
        super(name, fType, DataType.DataTypeString);

        this.fieldValue = initValue;
    }

    @Override
    public Bundle toBundle() {
        Bundle itemBundle = super.toBundle();
        itemBundle.putString("value", (String)this.fieldValue);
        itemBundle.putInt("maxLength", maxLength);
        itemBundle.putInt("minLength", minLength);
        return itemBundle;
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
    }
    public Integer getMaxLength() { return this.maxLength;}
    public void setMinLength(int length) {
        this.minLength = length;
    }
    public Integer getMinLength() { return this.minLength;}

    /**
     * This overloads the base Integer check rather than overriding it. Lengths are inclusive: with
     * min 2 and max 4, "ab" and "abcd" pass, "a" fails, and null throws.
     */
    public boolean verifyValue(String value) {
        if (value.length() < this.minLength) {
            return false;
        }
        else if (value.length() > this.maxLength) {
            return false;
        }
        return true;
    }

    @Override
    public void fromBundle(Bundle value) {
        super.fromBundle(value);
        this.fieldValue = value.getString("value");
        this.maxLength = value.getInt("maxLength");
        this.minLength = value.getInt("minLength");
    }

    public String getStringValue() {
        return (String)this.fieldValue;
    }

    public void setStringValue(String value) {
        this.fieldValue = value;
    }

    @Override
    public String getFieldUIString() {
        // Shows the stored string as is, so a null value gives null.
        return (String)this.fieldValue;
    }
}
