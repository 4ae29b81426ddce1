// Stand-in for the beacon maker's library: acceleration on three axes, as the sensor packet carries it.
package com.weltaria.kbeaconlib2.KBAdvPackage;

public class KBAccSensorValue {
    public int xAis;
    public int yAis;
    public int zAis;
}
