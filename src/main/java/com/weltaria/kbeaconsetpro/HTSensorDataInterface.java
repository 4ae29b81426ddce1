package com.weltaria.kbeaconsetpro;

import com.weltaria.kbeaconlib2.KBSensorHistoryData.KBHumidityRecord;

/**
 * class : HTSensorDataInterface
 * describe : History sensor data interface for humidity
 */
public interface HTSensorDataInterface {
    /**
     * Indexed access to humidity history records, with valid indexes from 0 to size()-1.
     */
    int size();
    KBHumidityRecord get(int index);
}
