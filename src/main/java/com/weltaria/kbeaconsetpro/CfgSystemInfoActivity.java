/*
 * Shows a read-only list of a beacon's system details: MAC address, model, hardware version and
 * firmware version. onCreate finds the beacon by the MAC address passed in the intent and closes
 * the screen if either the address or the beacon is missing. It then gives itself to a
 * BeaconFieldAdapter as the field source. The adapter reads rows through getFieldCount and
 * getField, which index the list that updateInitView fills from the beacon's common configuration.
 */
package com.weltaria.kbeaconsetpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldString;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import java.util.ArrayList;

public class CfgSystemInfoActivity extends AppBaseActivity implements CommonFieldAptInterface {
    private static final String LOG_TAG = "CfgSystemInfo";
    private KBeacon mBeaconDevice;
    private BeaconFieldAdapter mListViewAdapter;
    /**
     * Rows appear in the order updateInitView appends them: MAC address, model, hardware version,
     * firmware version.
     */
    private ArrayList<BeaconFieldBase> mFieldArray = new ArrayList<>(10);
    ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //get Activity parameter, get beacon object
        String beaconMac = getIntent().getStringExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS);
        if(beaconMac == null){
            finish(); //fail to get beacon Mac address, finish Activity
            return;
        }
        setTitle(R.string.activity_cfg_system_info_title);

        //init view
        this.setContentView(R.layout.beacon_detail_config);

        //get beacon object
        mBeaconDevice = KBeaconsMgr.sharedBeaconManager(this).getBeacon(beaconMac);
        // The manager has no beacon for this MAC address, so there is nothing to show.
        if(mBeaconDevice == null){
            finish();
            return;
        }
        mListView = this.findViewById(R.id.beaconDetailList);

        //init List View
        mListViewAdapter = new BeaconFieldAdapter(this);
        mListView.setAdapter(mListViewAdapter);

        //update list view content
        updateInitView();
    }

    /**
     * Each call appends four more fields, because the list is never cleared. Every field is marked
     * read-only, so the rows only display values.
     */
    public void updateInitView(){
        KBCfgCommon commonCfg = mBeaconDevice.getCommonCfg();

        //beacon mac address
        BeaconFieldString fieldString = new BeaconFieldString(getString(R.string.activity_cfg_system_info_id),
                FieldType.FieldMacAddress, mBeaconDevice.getMac());
        fieldString.setFieldReadOnly(true);
        mFieldArray.add(fieldString);


        //beacon model name
        fieldString = new BeaconFieldString(getString(R.string.activity_cfg_system_info_model),
                FieldType.FieldModel, commonCfg.getModel());
        fieldString.setFieldReadOnly(true);
        mFieldArray.add(fieldString);

        //hardware version
        fieldString = new BeaconFieldString(getString(R.string.activity_cfg_system_hd_version),
                FieldType.FieldHardwareVersion, commonCfg.getHardwareVersion());
        fieldString.setFieldReadOnly(true);
        mFieldArray.add(fieldString);

        //firmware version
        fieldString = new BeaconFieldString(getString(R.string.activity_cfg_system_info_version),
                FieldType.FieldFirmwareVersion, commonCfg.getVersion());
        fieldString.setFieldReadOnly(true);
        mFieldArray.add(fieldString);
    }

    @Override
    public int getFieldCount() {
        return mFieldArray.size();
    }

    @Override
    public Object getField(int index) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException from ArrayList.
        return mFieldArray.get(index);
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }
}
