/*
 * Lists every trigger slot of one beacon as a selectable row and opens the trigger editor for the
 * chosen slot. onCreate finds the beacon by the MAC address passed in the launching intent and
 * binds the list to a BeaconFieldAdapter, which reads rows back through getFieldCount and
 * getField. updateInitView rebuilds mFieldArray from the beacon's common config and its per-slot
 * trigger configs. onResume rebuilds the array again and refreshes the adapter, so changes made in
 * the editor show up on return. Tapping a row sends that field as a bundle, with the MAC address,
 * to CfgTriggerActivity.
 */
package com.weltaria.kbeaconsetpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldEnum;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import java.util.ArrayList;

/**
 * class : CfgTriggerListActivity
 * describe : the class is used to display a trigger list
 */

public class CfgTriggerListActivity extends AppBaseActivity implements CommonFieldAptInterface, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "CfgTriggerList";

    private ProgressDialog mProgressDialog;
    ListView mListView;
    private KBeacon mBeaconDevice;

    /**
     * Holds one enum field per trigger slot; the list position equals the slot index because rows
     * are appended in slot order.
     */
    private ArrayList<BeaconFieldBase> mFieldArray = new ArrayList<>(10);
    private BeaconFieldAdapter mListViewAdapter;
    private ArrayList<KBCfgTrigger> mTriggerCfgList = new ArrayList<>(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String macAddress = this.getIntent().getStringExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS);
        // With no MAC address there is no beacon to show, so the screen closes at once; an unknown
        // MAC is handled the same way below.
        if (macAddress == null) {
            finish();
            return;
        }
        this.setTitle(R.string.activity_cfg_trigger_list);
        this.setContentView(R.layout.beacon_detail_config);

        //get the beacon device
        mBeaconDevice = KBeaconsMgr.sharedBeaconManager(this).getBeacon(macAddress);
        if (mBeaconDevice == null) {
            finish();
            return;
        }

        //init field array
        mListView = this.findViewById(R.id.beaconDetailList);
        mListViewAdapter = new BeaconFieldAdapter(this);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(this);

        this.updateInitView();
    }

    //update device field info view
    public void updateInitView() {

        KBCfgCommon commonCfg = mBeaconDevice.getCommonCfg();
        // Clearing first matters because onCreate and onResume both rebuild this array; without it
        // the rows would be appended twice.
        mFieldArray.clear();

        //get device trigger list info
        for (int cnt = 0; cnt < commonCfg.getMaxTriggerNum(); cnt++) {
            // A slot with no trigger config yields null, and its type stays 0, so empty slots
            // still get a row.
            KBCfgTrigger triggerCfgTemp = mBeaconDevice.getTriggerCfgByIndex(cnt);

            //if the trigger not exist
            int triggerType = 0;
            if (triggerCfgTemp != null) {
                triggerType = triggerCfgTemp.getTriggerType();
            }

            //get enum field view
            String titleName =  getString(R.string.trigger_index_title) + cnt;
            // The title is the prefix string followed by the zero-based slot index; for example,
            // slot 2 shows the prefix then "2".
            BeaconFieldEnum enumField = new BeaconFieldEnum(titleName, FieldType.FieldTypeTrigger,triggerType);
            // CfgTriggerActivity.updateTriggerTypeEnum receives the field together with the common
            // config, so the editor's logic also sets up this row.
            CfgTriggerActivity.updateTriggerTypeEnum(enumField, this, commonCfg);
            // The tag records the slot index inside the field itself, so the index is still
            // available once the field is sent on as a bundle.
            enumField.setFieldTag(cnt);
            mFieldArray.add(enumField);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateInitView();
        // The array was rebuilt in place, so the adapter must be told to redraw.
        this.mListViewAdapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        BeaconFieldBase field = mFieldArray.get(position);
        if (field == null) {
            Log.e(LOG_TAG,"beacon field not exist:" + position);
            return;
        }

        //jump to config trigger activity
        Intent intent = new Intent(this, CfgTriggerActivity.class);
        Bundle bundle = field.toBundle();
        // The next screen gets the field under CFG_BEACON_FIELD and the MAC address, so it can
        // look up the same beacon again the way this screen did.
        intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD,bundle);
        intent.putExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS,mBeaconDevice.getMac());
        startActivity(intent);

    }

    @Override
    public int getFieldCount() {
        return mFieldArray.size();
    }

    @Override
    public Object getField(int index) {
        return mFieldArray.get(index);
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }
}
