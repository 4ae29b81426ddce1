// Stand-in for the beacon maker's library: text checks used by the app's editors.
package com.weltaria.kbeaconlib2;

public class KBUtility {

    /** One or more hex digits, optionally after a "0x" prefix (as namespace and instance ids are written). */
    public static boolean isHexString(String text) {
        if (text == null) {
            return false;
        }
        String digits = text;
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            digits = digits.substring(2);
        }
        return digits.matches("[0-9a-fA-F]+");
    }

    /** An optional leading '-', then one or more decimal digits, e.g. "-59". */
    public static boolean isNumber(String text) {
        return text != null && text.matches("-?[0-9]+");
    }

    /** 32 hex digits grouped 8-4-4-4-12 with hyphens. */
    public static boolean isUUIDString(String text) {
        return text != null
                && text.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    }
}
