// Stand-in for the beacon maker's library: base of every config object. A config object carries
// only the values the app set; null means "leave as it is" when it is written to the device.
package com.weltaria.kbeaconlib2.KBCfgPackage;

public abstract class KBCfgBase {
}
