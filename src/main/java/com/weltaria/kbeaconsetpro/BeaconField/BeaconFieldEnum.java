/*
 * An integer field that may only take values from a registered set, each value paired with a
 * display name. Two parallel lists hold the names and values at matching indexes. Lookups by value
 * drive validation, the display text and the index a picker would show.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

import android.os.Bundle;

import java.util.ArrayList;

public class BeaconFieldEnum extends BeaconFieldBase {

    public class EnumDescription {
        public Integer enumValue;
        public String enumDescription;
    }

    /**
     * Parallel lists: the name at index i describes the value at index i. addEnum appends to both
     * lists together to keep them aligned.
     */
    ArrayList<String> enumNameList = new ArrayList<>(5);
    ArrayList<Integer> enumValueList = new ArrayList<>(5);

    protected BeaconFieldEnum()
    {
        super();
    }

    public BeaconFieldEnum(String name, FieldType fType, Integer initValue) {
        super(name, fType, DataType.DataTypeEnum);
        this.fieldValue = initValue;
    }

    public ArrayList<EnumDescription> getEnumDescriptionArray() {

        ArrayList<EnumDescription> result = new ArrayList<>(5);
        for (int i = 0; i < this.enumValueList.size(); i ++) {
            EnumDescription item = new EnumDescription();
            item.enumValue = this.enumValueList.get(i);
            item.enumDescription = this.enumNameList.get(i);
            result.add(item);
        }
        return result;
    }

    /**
     * Ignores a value already registered, so the first name wins. For example, adding ("Low", 1)
     * and then ("Slow", 1) keeps only "Low".
     */
    public void addEnum(String name, Integer value) {

        for (Integer tValue : enumValueList) {
            if (tValue.equals(value)) {
                return;
            }
        }
        enumNameList.add(name);
        enumValueList.add(value);
    }

    /**
     * Overrides the base Integer check and passes only for registered values, compared with
     * equals.
     */
    public boolean verifyValue(Integer value) {
        for (Integer tValue : enumValueList) {
            if (tValue.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Bundle toBundle() {
        Bundle itemBundle = super.toBundle();
        itemBundle.putStringArrayList("nameList", this.enumNameList);
        itemBundle.putIntegerArrayList("valueList", this.enumValueList);
        // The value is unboxed, so it must be non-null.
        itemBundle.putInt("value", (Integer)this.fieldValue);
        return itemBundle;
    }

    @Override
    public void fromBundle(Bundle value) {
        super.fromBundle(value);
        // Replaces both lists wholesale with those read from the bundle, so whatever was
        // registered before is discarded.
        this.enumNameList = value.getStringArrayList("nameList");
        this.enumValueList = value.getIntegerArrayList("valueList");
        this.fieldValue = value.getInt("value");
    }

    public void setEnumValue(Integer value) {
        this.fieldValue = value;
    }

    public Integer getEnumValue() {
        return (Integer) this.fieldValue;
    }

    /**
     * Returns the name registered for the current value. For an unregistered value such as 7, it
     * falls back to the number, giving "7".
     */
    @Override
    public String getFieldUIString() {
        for (int i = 0; i < enumValueList.size(); i ++) {
            if (enumValueList.get(i).equals(this.fieldValue)) {
                return enumNameList.get(i);
            }
        }

        return String.valueOf(this.fieldValue);
    }

    /**
     * Returns the position in the lists, or -1 when the current value is not registered.
     */
    public int getEnumValueIndex() {
        for (int i = 0; i < enumValueList.size(); i ++) {
            if (enumValueList.get(i).equals(this.fieldValue)) {
                return i;
            }
        }
        return -1;
    }
}
