/*
 * A string field tagged as a password and shown masked. It reuses the string field's storage,
 * bounds and bundle keys.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

public class BeaconFieldPassword extends BeaconFieldString {

    public BeaconFieldPassword()
    {
        super();
    }

    /**
     * Sets the members directly so the data type becomes DataTypePassword, which objectFromBundle
     * uses to rebuild this class. The length bounds keep their string-field defaults.
     */
    public BeaconFieldPassword(String name, FieldType fType, String initValue) {

        this.fieldValue = initValue;
        this.fieldType = fType;
        this.fieldName = name;
        this.dataType = DataType.DataTypePassword;
    }

    public String getPassword() {
        return (String)this.fieldValue;
    }

    public void setPassword(String password) {
        this.fieldValue = password;
    }

    @Override
    public String getFieldUIString() {
        return "******";
    }
}
