package com.weltaria.kbeaconsetpro;

import android.content.Intent;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgBase;

public interface FragmentCfgInterface {
    void onUploadCfgDataComplete(boolean bSuccess);
    /**
     * Unlike Activity's onActivityResult, this callback carries no result code.
     */
    void onActivityResult(int requestCode, Intent data);
    KBCfgBase getModifyCfgData();
}
