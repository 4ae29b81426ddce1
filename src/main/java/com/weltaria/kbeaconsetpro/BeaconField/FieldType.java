package com.weltaria.kbeaconsetpro.BeaconField;

/**
 * Kinds of beacon fields. Bundles store these constants by ordinal, so append new ones at the end
 * and do not reorder.
 */
public enum FieldType {
    FieldSystemInfo,
    FieldMacAddress,
    FieldModel,
    FieldHardwareVersion,
    FieldFirmwareVersion,
    FieldName,
    FieldMeasurePwr,
    FieldAutoPowerOn,
    FieldPassword,
    FieldHTSensor,
    FieldTypeTriggerList,
    FieldBeaconDFU,
    FieldBeaconPwrOff,
    FieldBeaconReset,
    FieldBeaconType,
    FieldAdvPeriod,
    FieldTxPower,
    FieldAdvMode,
    FieldAdvConnectable,
    FieldAdvTriggerMode,
    FieldBeaconUUID,
    FieldBeaconMajorID,
    FieldBeaconMinorID,
    FieldEddyNid,
    FieldEddySid,
    FieldEddyUrl,
    FieldKSensorIncludeAcc,
    FieldKSensorIncludeHT,
    FieldTriggerType,
    FieldTypeTrigger,
    FieldHTLogEnable,
    FieldHTMeasureInterval,
    FieldTempSaveThd,
    FieldHumiditySaveThd,
    FieldBeaconHistory,
    FieldTriggerAction,
    FieldTriggerAdvSlot,
    FieldTriggerPara
}
