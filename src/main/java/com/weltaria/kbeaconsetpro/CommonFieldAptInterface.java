package com.weltaria.kbeaconsetpro;

import android.app.Activity;

/**
 * interface : CommonFieldAptInterface
 * describe : the interface is used for CommonFieldAdapter
 */
public interface CommonFieldAptInterface {

    /**
     * Lets an adapter read an activity's fields by index, from 0 to getFieldCount()-1.
     */
    int getFieldCount();
    Object getField(int index);
    Activity getActivityContext();
}
