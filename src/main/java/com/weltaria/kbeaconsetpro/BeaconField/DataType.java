/*
 * Fields store these as ordinals in bundles, so the constants must keep their order.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

public enum DataType {
    DataTypeInt,
    DataTypeFloat,
    DataTypeBool,
    DataTypeString,
    DataTypeHex,
    DataTypePassword,
    DataTypeEnum
}
