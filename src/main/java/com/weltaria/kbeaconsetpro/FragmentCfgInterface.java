package com.weltaria.kbeaconsetpro;

import android.content.Intent;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgBase;

public interface FragmentCfgInterface {
    void onUploadCfgDataComplete(boolean bSuccess);
    /**
     * Unlike Activity's onActivityResult, this callback carries no request code.
     */
    void onActivityResult(int resultCode, Intent data);
    KBCfgBase getModifyCfgData();
}
