// Stand-in for the beacon maker's library: trigger type numbers. KBCfgCommon.getTrigCapability()
// has bit (1 << type) set for each type the device supports.
package com.weltaria.kbeaconlib2;

public class KBTriggerType {
    public static final int TriggerNull = 0;        //writing a trigger of this type removes it
    public static final int AccMotion = 1;
    public static final int BtnPress = 2;
    public static final int HTTempAbove = 3;
    public static final int HTHumidityAbove = 4;
}
