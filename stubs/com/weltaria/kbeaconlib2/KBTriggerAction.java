// Stand-in for the beacon maker's library: trigger action bits (a trigger's action is a bitmask).
package com.weltaria.kbeaconlib2;

public class KBTriggerAction {
    public static final int Advertisement = 0x1;    //advertise on the trigger's adv slot
    public static final int Alert = 0x2;
}
