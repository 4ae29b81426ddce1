/*
 * Shows and uploads the humidity/temperature sensor settings of one beacon, found by the MAC
 * address in the launching intent. On start it reads sensor config 2 from the beacon if no copy is
 * cached. Then updateInitView builds mFieldArray, the editable rows, which the list adapter
 * reaches through the CommonFieldAptInterface methods at the end of the class. Tapping a row opens
 * a bool or int editor, or the history screen, and onActivityResult copies the edited value back
 * into the row with the same field type. The upload menu item turns the rows into a new
 * KBCfgSensorHT with collectSensorPara and writes it with modifyConfig.
 */
package com.weltaria.kbeaconsetpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgSensorHT;
import com.weltaria.kbeaconlib2.KBException;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBool;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldString;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import java.util.ArrayList;

import org.json.JSONObject;

//Humidity/temperature sensor config list
public class CfgBeaconHTSensorActivity extends AppBaseActivity implements CommonFieldAptInterface, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "CfgSensorList";

    /**
     * Looked up from the shared KBeaconsMgr by MAC address in onCreate; every read, upload and
     * history launch goes through this object.
     */
    private KBeacon mBeaconDevice;
    private BeaconFieldAdapter mListViewAdapter;
    /**
     * Rows in display order; onItemClick indexes straight into it by list position, and
     * updateInitView rebuilds it from scratch.
     */
    private ArrayList<BeaconFieldBase> mFieldArray = new ArrayList<>(10);
    /**
     * Reused for both the initial read and the upload; it is not cancelable, so the screen is
     * blocked until the beacon callback dismisses it.
     */
    private ProgressDialog mProgressDialog;

    ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check the mac address
        String macAddress = getIntent().getStringExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS);
        // Without a MAC address no beacon can be looked up, so the screen closes before any layout
        // is set.
        if(macAddress == null){
            finish();return;
        }
        setTitle(R.string.SENSOR_TYPE_HUMIDITY);
        setContentView(R.layout.activity_cfg_trigger_list);

        KBeaconsMgr beaconsMgr = KBeaconsMgr.sharedBeaconManager(this);
        mBeaconDevice = beaconsMgr.getBeacon(macAddress);

        //new the list view
        mListView = findViewById(R.id.triggerListView);
        mListViewAdapter = new BeaconFieldAdapter(this);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(this);

        //check and load the config parameter (2 = HT sensor)
        KBCfgSensorHT sensorCfg = (KBCfgSensorHT)mBeaconDevice.getSensorCfg(2);
        // A null config means it has not been read from the device yet, so it is fetched before
        // the rows are built; otherwise the cached copy is shown at once.
        if(sensorCfg == null){

            //show load progress dialog
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle(getString(R.string.upload_read_check_parameters));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            //start read out
            mBeaconDevice.readSensorConfig(2, new KBeacon.ReadConfigCallback() {
                @Override
                public void onReadComplete(boolean isSuccess, JSONObject obj, KBException error) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if(isSuccess) {
                        updateInitView();
                    }else{
                        // On failure updateInitView is not called, so the list stays empty.
                        toastShow(R.string.LOAD_MOVING_DATA_FAILED);
                    }
                }
            });
        }
        else{
            updateInitView();
        }
    }

    public void updateInitView()
    {
        // Cleared first so a repeated call does not duplicate rows.
        mFieldArray.clear();
        Boolean flagLogEnable = false;
        // Defaults used only when no sensor config is cached: log off, interval 3, temperature
        // threshold 5, humidity threshold 30, giving five rows including the history row.
        Integer nMeasureInterval = 3;
        Integer nTempSaveThd = 5;
        Integer nHumiditySaveThd = 30;
        KBCfgSensorHT sensorCfg = (KBCfgSensorHT)mBeaconDevice.getSensorCfg(2);
        // With a cached config the device values replace the defaults; a getter that returns null
        // makes its row be left out below, so the list can be shorter than five rows.
        if(sensorCfg != null){
            flagLogEnable = sensorCfg.isLogEnable();
            nMeasureInterval = sensorCfg.getSensorHtMeasureInterval();
            nTempSaveThd = sensorCfg.getTemperatureChangeThreshold();
            nHumiditySaveThd = sensorCfg.getHumidityChangeThreshold();
        }

        BeaconFieldBool logField = new BeaconFieldBool(getString(R.string.HT_SENSOR_HUMIDITY_LOG_FIELD), FieldType.FieldHTLogEnable, flagLogEnable);
        mFieldArray.add(logField);

        if(nMeasureInterval != null){
            BeaconFieldInt fieldInt = new BeaconFieldInt(getString(R.string.HT_SENSOR_HUMIDITY_MEASURE_INTERVAL), FieldType.FieldHTMeasureInterval, nMeasureInterval);
            mFieldArray.add(fieldInt);
        }

        if(nTempSaveThd != null){
            BeaconFieldInt fieldInt = new BeaconFieldInt(getString(R.string.HT_SENSOR_TEMPERATE_SAVE_THRESHOLD), FieldType.FieldTempSaveThd, nTempSaveThd);
            mFieldArray.add(fieldInt);
        }

        if(nHumiditySaveThd != null){
            BeaconFieldInt fieldInt = new BeaconFieldInt(getString(R.string.HT_SENSOR_HUMIDITY_SAVE_THRESHOLD), FieldType.FieldHumiditySaveThd, nHumiditySaveThd);
            mFieldArray.add(fieldInt);
        }

        // The history row carries an empty value; it only opens the history screen and
        // collectSensorPara never reads it.
        BeaconFieldString stringField = new BeaconFieldString(getString(R.string.HT_SENSOR_HISTORY_DATA), FieldType.FieldBeaconHistory, "");
        mFieldArray.add(stringField);

        //update the list view
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return true;
    }

    /**
     * Builds a fresh sensor config from the current row values. Each value is copied only when
     * its row exists.
     */
    public KBCfgSensorHT collectSensorPara(){
        KBCfgSensorHT sensorCfg = new KBCfgSensorHT();
        // A row missing from mFieldArray leaves that setting untouched in the new config. Example:
        // if the device gave no humidity threshold, that row was never added, so
        // setHumidityChangeThreshold is never called here.
        BeaconFieldBase fieldObj = getAttributeByType(FieldType.FieldHTLogEnable);
        if(fieldObj != null){
            // The casts rely on the row classes built in updateInitView: a bool row for the log
            // flag and int rows for the three numbers.
            Boolean fieldValue = (Boolean)fieldObj.getFieldValue();
            sensorCfg.setLogEnable(fieldValue);
        }

        Integer nFieldValue;
        fieldObj = getAttributeByType(FieldType.FieldHTMeasureInterval);
        if(fieldObj != null){
            nFieldValue = (Integer)fieldObj.getFieldValue();
            sensorCfg.setSensorHtMeasureInterval(nFieldValue);
        }

        fieldObj = getAttributeByType(FieldType.FieldTempSaveThd);
        if(fieldObj != null){
            nFieldValue = (Integer)fieldObj.getFieldValue();
            sensorCfg.setTemperatureChangeThreshold(nFieldValue);
        }

        fieldObj = getAttributeByType(FieldType.FieldHumiditySaveThd);
        if(fieldObj != null){
            nFieldValue = (Integer)fieldObj.getFieldValue();
            sensorCfg.setHumidityChangeThreshold(nFieldValue);
        }
        return sensorCfg;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_upload) {
            // A new dialog replaces any earlier one in mProgressDialog, and the callback dismisses
            // whichever one is current.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle(getString(R.string.upload_write_parameters));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            //collect the parameter to beacon to config
            mBeaconDevice.modifyConfig(collectSensorPara(), new KBeacon.ActionCallback() {
                @Override
                public void onActionComplete(boolean bConfigSuccess, KBException error) {
                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }

                    if(bConfigSuccess){
                        new AlertDialog.Builder(CfgBeaconHTSensorActivity.this, R.style.AlertDialogStyle)
                                .setTitle(R.string.upload_data_title)
                                .setMessage(R.string.upload_data_success)
                                .setPositiveButton(R.string.Dialog_OK, null)
                                .show();
                    }
                    else{
                        //5: the config is the same as on the device
                        if(error.errorCode == 5){
                            toastShow(getString(R.string.upload_config_no_needed));
                        }
                        else{
                            // Any other failure shows the numeric error code from the library.
                            toastShow("config failed for error:" + error.errorCode);
                        }
                    }
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built with this activity as its CommonFieldAptInterface, and getField
        // and getFieldCount read this same array, so the list position is an index into it.
        BeaconFieldBase fieldObj = mFieldArray.get(position);
        if(fieldObj == null){
            Log.e(LOG_TAG, "beacon field not exist:" + position);
            return;
        }

        FieldType fieldType = fieldObj.getFieldType();
        // Notes and limits are set on the field before it is bundled so they travel to the editor;
        // every launch uses request code 1, and the returned field type, not the request code,
        // decides which row is updated.
        switch (fieldType) {
            case FieldHTLogEnable:{
                fieldObj.setFieldNotes(getString(R.string.HT_SENSOR_HUMIDITY_LOG_NOTES));
                Intent intent = new Intent(this, CfgBeaconEditBoolActivity.class);
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, fieldObj.toBundle());
                startActivityForResult(intent, 1);
                break;
            }
            case FieldHTMeasureInterval:{
                Intent intent = new Intent(this, CfgBeaconEditIntActivity.class);
                BeaconFieldInt intField = (BeaconFieldInt) fieldObj;
                // The interval editor accepts 1 to 200, while the two thresholds below accept 0 to
                // 200.
                intField.setMaxValue(200);
                intField.setMinValue(1);
                fieldObj.setFieldNotes(getString(R.string.HT_MEASURE_INTERVAL_NOTES));
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, fieldObj.toBundle());
                startActivityForResult(intent, 1);
                break;
            }
            case FieldTempSaveThd:{
                Intent intent = new Intent(this, CfgBeaconEditIntActivity.class);
                BeaconFieldInt intField = (BeaconFieldInt) fieldObj;
                intField.setMaxValue(200);
                intField.setMinValue(0);
                fieldObj.setFieldNotes(getString(R.string.HT_MEASURE_TEMP_CHANGE_SAVE_THRESHOLD_NOTES));
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, fieldObj.toBundle());
                startActivityForResult(intent, 1);
                break;
            }
            case FieldHumiditySaveThd:{
                Intent intent = new Intent(this, CfgBeaconEditIntActivity.class);
                BeaconFieldInt intField = (BeaconFieldInt) fieldObj;
                intField.setMaxValue(200);
                intField.setMinValue(0);
                fieldObj.setFieldNotes(getString(R.string.HT_MEASURE_HUMIDITY_CHANGE_SAVE_THRESHOLD_NOTES));
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, fieldObj.toBundle());
                startActivityForResult(intent, 1);
                break;
            }
            case FieldBeaconHistory:{
                // The history screen gets only the MAC address, not a field bundle.
                Intent intent = new Intent(this, CfgHTBeaconHistoryActivity.class);
                intent.putExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS, mBeaconDevice.getMac());
                startActivityForResult(intent, 1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Linear search by field type, the same as getAttributeByType, returning the first match or
     * null.
     */
    BeaconFieldBase getFieldByType(FieldType type) {
        for(int i = 0; i< mFieldArray.size(); i++){
            BeaconFieldBase fieldObj = mFieldArray.get(i);
            if(fieldObj.getFieldType() == type){
                return fieldObj;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only results marked EDIT_RESULT_OK are applied, and a result without a field bundle is
        // ignored.
        if(resultCode == BeaconFieldBase.EDIT_RESULT_OK){
            //update the field array
            Bundle fieldBundle = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
            if(fieldBundle == null){
                return;
            }

            BeaconFieldBase fieldObj = BeaconFieldBase.objectFromBundle(fieldBundle);
            if(fieldObj == null){
                return;
            }

            //update the new value
            BeaconFieldBase lastFieldObj = getAttributeByType(fieldObj.getFieldType());
            if(lastFieldObj != null){
                lastFieldObj.copyValue(fieldObj.getFieldValue());
                mListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search over the rows by field type; returns the first match, or null when
     * updateInitView left that row out.
     */
    public BeaconFieldBase getAttributeByType(FieldType fieldType){
        for(int i=0;i<mFieldArray.size();i++){
            BeaconFieldBase itemObj = mFieldArray.get(i);
            if(itemObj.getFieldType() == fieldType){
                return itemObj;
            }
        }
        return null;
    }

    @Override
    public int getFieldCount() {
        // These three methods implement CommonFieldAptInterface over mFieldArray; position must
        // lie between 0 and getFieldCount() - 1 because getField indexes the list directly.
        return mFieldArray.size();
    }

    @Override
    public Object getField(int position) {
        return mFieldArray.get(position);
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }
}
