/*
 * Models one editable beacon configuration field, with a name, UI notes, hints, error text, a tag,
 * a read-only flag and a value whose type depends on the subclass. Each concrete subclass stores
 * its own boxed value in fieldValue and adds its own bundle keys on top of the shared ones.
 * toBundle and fromBundle move a field into and out of an Android Bundle, and every subclass
 * override calls the base version first. objectFromBundle reads only the data type, picks the
 * matching subclass, and lets that subclass's fromBundle restore everything else.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

import android.os.Bundle;

public abstract class BeaconFieldBase {

    public static final String CFG_BEACON_FIELD = "CFG_BEACON_FIELD";
    public static final String DEVICE_MAC_ADDRESS = "DEVICE_MAC_ADDRESS";

    public static final int EDIT_RESULT_OK = 1;

    protected String fieldName;   //beacon field name
    protected String fieldNotes = "";  //Beacon field UI info
    protected String errorNotes = ""; // keep field error
    protected String fieldHints = ""; //beacon field editText hint
    protected FieldType fieldType;
    protected DataType dataType;     //beacon field data type
    protected Integer fieldTag = 0;
    protected boolean fieldReadOnly = false;

    protected BeaconFieldBase() {
        super();
    }

    protected BeaconFieldBase(String name, FieldType fType, DataType dType) {
        super();
        fieldName = name;
        fieldType = fType;
        dataType = dType;
    }

    public String getFieldHints() {
        return fieldHints;
    }

    public boolean isFieldReadOnly() {
        return fieldReadOnly;
    }

    public void setFieldReadOnly(boolean readOnly) {
        fieldReadOnly = readOnly;
    }

    public void setFieldHints(String fieldHints) {
        this.fieldHints = fieldHints;
    }

    public String getFieldNotes() {
        return fieldNotes;
    }

    public void setFieldNotes(String fieldNotes) {
        this.fieldNotes = fieldNotes;
    }

    public void setErrorNotes(String errorNotes) {
        this.errorNotes = errorNotes;
    }

    public String getErrorNotes() {
        return errorNotes;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Stored as Object and cast back by each subclass's getters and toBundle, so it must hold the
     * boxed type that subclass expects (Integer, Float, Boolean or String), or those casts throw
     * ClassCastException.
     */
    protected Object fieldValue;

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public Object getFieldValue() {
        return this.fieldValue;
    }

    protected void setFieldValue(Object value) {
        this.fieldValue = value;
    }

    public void setFieldTag(Integer tag) {
        this.fieldTag = tag;
    }

    public Integer getFieldTag() {
        return this.fieldTag;
    }

    /**
     * Accepts newValue only when no value is held yet or its runtime class is exactly the current
     * one. For example, an Integer field takes Integer 5 and returns true, but rejects Float 5.0
     * and returns false, leaving the value unchanged. newValue must be non-null because getClass
     * is called on it.
     */
    public boolean copyValue(Object newValue) {
        Class<?> classA = this.fieldValue == null ? null : this.fieldValue.getClass();
        Class<?> classB = newValue.getClass();
        if (classA == null || classA == classB) {
            this.fieldValue = newValue;
            return  true;
        }
        return false;
    }

    public Bundle toBundle() {
        Bundle itemBundle = new Bundle();
        // Enums are written as ordinals, so reordering the FieldType or DataType constants would
        // change what existing bundles decode to.
        itemBundle.putInt("fieldType", this.fieldType.ordinal());
        itemBundle.putInt("dataType", this.dataType.ordinal());
        itemBundle.putInt("fieldTag", this.fieldTag);
        itemBundle.putString("name", this.fieldName);
        itemBundle.putString("notes", this.fieldNotes);
        itemBundle.putString("hints", this.fieldHints);
        itemBundle.putString("err", this.errorNotes);
        return itemBundle;
    }

    /**
     * Restores only the shared keys. If a string key is absent, Bundle.getString gives null, which
     * replaces the empty-string defaults.
     */
    public void fromBundle(Bundle value) {
        int itemIndex = value.getInt("dataType");
        this.dataType = DataType.values()[itemIndex];

        itemIndex = value.getInt("fieldType");
        this.fieldType = FieldType.values()[itemIndex];

        this.fieldTag = value.getInt("fieldTag");
        this.fieldName = value.getString("name");
        this.fieldNotes = value.getString("notes");

        this.fieldHints = value.getString("hints");
        this.errorNotes = value.getString("err");
    }

    /**
     * Dispatches on the data type alone and then delegates to that subclass's fromBundle. The
     * password check comes before the string check, so a password bundle is rebuilt as
     * BeaconFieldPassword. Any other data type, such as DataTypeHex, yields null.
     */
    public static BeaconFieldBase objectFromBundle(Bundle value) {
        int itemIndex = value.getInt("dataType");
        DataType dtType = DataType.values()[itemIndex];

        //object to BeaconFieldInt
        if (dtType == DataType.DataTypeInt) {
            BeaconFieldInt fItem = new BeaconFieldInt();
            fItem.fromBundle(value);
            return fItem;
        }
        else if (dtType == DataType.DataTypeFloat) {
            BeaconFieldFloat fItem = new BeaconFieldFloat();
            fItem.fromBundle(value);
            return fItem;
        }
        else if (dtType == DataType.DataTypeEnum) {
            BeaconFieldEnum fItem = new BeaconFieldEnum();
            fItem.fromBundle(value);
            return fItem;
        }
        else if (dtType == DataType.DataTypePassword) {
            BeaconFieldPassword fItem = new BeaconFieldPassword();
            fItem.fromBundle(value);
            return fItem;
        }
        else if (dtType == DataType.DataTypeString) {
            BeaconFieldString fItem = new BeaconFieldString();
            fItem.fromBundle(value);
            return fItem;
        }
        else if (dtType == DataType.DataTypeBool) {
            BeaconFieldBool fItem = new BeaconFieldBool();
            fItem.fromBundle(value);
            return fItem;
        }

        return null;
    }

    public abstract String getFieldUIString();
    /**
     * The base version rejects every value. Only subclasses that override this Integer form, such
     * as the int and enum fields, can accept anything through it.
     */
    public boolean verifyValue(Integer value) {
        return false;
    }
}
