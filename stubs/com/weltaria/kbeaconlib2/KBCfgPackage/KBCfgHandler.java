// Stand-in for the beacon maker's library: makes an empty slot config for an adv type.
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgHandler {

    /** A new config of adv type 0..6 with no values set, or null for any other type. */
    public static KBCfgAdvBase createCfgAdvObject(int advType) {
        switch (advType) {
            case 1:
                return new KBCfgAdvKSensor();
            case 2:
                return new KBCfgAdvEddyUID();
            case 4:
                return new KBCfgAdvEddyURL();
            case 5:
                return new KBCfgAdvIBeacon();
            case 0:
            case 3:
            case 6:
                return new KBCfgAdvBase(advType);
            default:
                return null;
        }
    }
}
