/*
 * Shows a connected beacon's common settings as a list of editable field objects and turns the
 * user's edits back into a configuration to upload. updateViewFromPerp fills mFieldArray from the
 * beacon's cached common configuration, and the adapter reads that array through getFieldCount and
 * getField. Tapping a row opens an editor activity, a detail screen or a confirmation dialog.
 * Edited values come back through onActivityResult into the same array, and getModifyCfgData
 * compares the array with the cached configuration to build a configuration that holds only the
 * changed settings. The password is read from shared preferences and written back only when
 * onUploadCfgDataComplete reports success.
 */
package com.weltaria.kbeaconsetpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgBase;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBException;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBool;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldPassword;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldString;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the list adapter's data source, the list's click handler, and a configuration page
 * that the host activity can ask for changes and tell about upload results.
 */
public class CfgCommonFragment extends Fragment
        implements FragmentCfgInterface, AdapterView.OnItemClickListener, CommonFieldAptInterface {

    public static final int     INVALID_CFG_VALUE = -1;
    public static final int     ADV_TYPE_FIELD_INDEX = 6;
    public static final String  BEACON_MAC_ADDRESS = "BEACON_MAC_ADDRESS";

    private static final String LOG_TAG = "BeaconDetails";
    /**
     * Request code for every startActivityForResult call here; all editors share it, so a returned
     * result is matched to its row by the field type in the bundle and not by this code.
     */
    private static final int    mFragmentIndex = 0;

    /**
     * Beacon whose cached common configuration fills the list and which receives the power-off and
     * reset commands.
     */
    KBeacon                     mBlePerp;
    private BeaconMainActivity  mCtx;
    /**
     * Preference store that holds a password for each beacon, keyed by the string from the
     * beacon's getMac.
     */
    private SharePreferenceMgr  mPrefCfg;
    private ListView            mListView;
    private BeaconFieldAdapter  mListViewAdapter;
    /**
     * Rows in display order, where a ListView position is the index into this list;
     * updateViewFromPerp adds each field type at most once, so a type lookup finds a single row.
     */
    private ArrayList<BeaconFieldBase>   mFieldArray = new ArrayList<>(10);
    /**
     * Spinner shown while a power-off or reset command is pending; a new one is created for each
     * command.
     */
    private ProgressDialog      mProgressDialog;

    /**
     * Keeps the beacon and the host activity, and fetches the password store once from the
     * activity context.
     */
    public CfgCommonFragment(KBeacon perp, BeaconMainActivity ctx) {
        mBlePerp = perp;
        mCtx = ctx;
        mPrefCfg = SharePreferenceMgr.shareInstance(ctx);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment's view is added to the container by the
        // fragment system, not here.
        View fragmentView = inflater.inflate(R.layout.beacon_detail_config, container, false);
        mListView = fragmentView.findViewById(R.id.beaconDetailList);
        // The adapter gets this fragment as its data interface, so it reads its rows through
        // getFieldCount and getField.
        mListViewAdapter = new BeaconFieldAdapter(this);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(this);

        //update field from beacon
        this.updateViewFromPerp();
        return fragmentView;
    }

    //update view from kbeacon
    public void updateViewFromPerp(){

        // Clearing first makes a repeat call rebuild the rows instead of appending duplicates; if
        // the beacon has no common configuration, the list stays empty.
        this.mFieldArray.clear();

        //get common cfg
        KBCfgCommon commonCfg = this.mBlePerp.getCommonCfg();
        if (null != commonCfg) {

            // The system-info row carries an empty value; tapping it only opens a separate screen.
            BeaconFieldString systemInfo = new BeaconFieldString(getString(R.string.activity_cfg_system_info_title), FieldType.FieldSystemInfo, "");
            mFieldArray.add(systemInfo);

            //add name field
            BeaconFieldString nameField = new BeaconFieldString(getString(R.string.activity_cfg_name_title), FieldType.FieldName, commonCfg.getName());
            // Name length is limited to 1 through 18 characters on the field object that is later
            // bundled for the string editor.
            nameField.setMaxLength(18);
            nameField.setMinLength(1);
            mFieldArray.add(nameField);

            //add measured power field
            BeaconFieldInt measuredPwrField = new BeaconFieldInt(getString(R.string.activity_cfg_measure_pwr_title), FieldType.FieldMeasurePwr, commonCfg.getRefPower1Meters());
            // Measured power at one meter may range from -100 to 10.
            measuredPwrField.setMaxValue(10);
            measuredPwrField.setMinValue(-100);
            mFieldArray.add(measuredPwrField);

            //add always power field
            BeaconFieldBool autoPowerField = new BeaconFieldBool(getString(R.string.activity_cfg_adv_auto_power), FieldType.FieldAutoPowerOn, commonCfg.isAlwaysPowerOn());
            // Text shown for the true and false states of the always-power-on switch.
            autoPowerField.setTrueFalseDesc(getString(R.string.FEATURE_YES), getString(R.string.FEATURE_NO));
            mFieldArray.add(autoPowerField);

            //add password field
            BeaconFieldPassword passwordField = new BeaconFieldPassword(getString(R.string.ble_filed_modify_pwd), FieldType.FieldPassword, mPrefCfg.getSingleBeaconPassword(this.mBlePerp.getMac()));
            // Password length is limited to 8 through 16 characters.
            passwordField.setMinLength(8);
            passwordField.setMaxLength(16);
            mFieldArray.add(passwordField);

            // Optional rows follow, each added only when the beacon reports the matching
            // capability, so row positions differ between beacon models.
            if ( commonCfg.isSupportHumiditySensor() ) {
                //add HT sensor field
                BeaconFieldString sensor = new BeaconFieldString(getString(R.string.SENSOR_TYPE_HUMIDITY), FieldType.FieldHTSensor, "");
                mFieldArray.add(sensor);
            }

            //add trigger field
            if ( commonCfg.getTrigCapability() > 0 ){
                BeaconFieldString triggerField = new BeaconFieldString(getString(R.string.activity_cfg_trigger_type), FieldType.FieldTypeTriggerList , "");
                mFieldArray.add(triggerField);
            }

            //try update dfu fields
            String deviceModel = commonCfg.getModel();
            String hardwareVersion = commonCfg.getHardwareVersion();
            // The DFU row needs a non-null model and hardware version as well as support for
            // security DFU.
            if ( null != deviceModel && null != hardwareVersion ) {
                if ( commonCfg.isSupportSecurityDFU() ) {
                    BeaconFieldString disField = new BeaconFieldString(getString(R.string.DEVICE_DFU_TITLE), FieldType.FieldBeaconDFU, "");
                    mFieldArray.add(disField);
                }
            }

            //power off
            if ( commonCfg.isSupportButton() ) {
                BeaconFieldString disField = new BeaconFieldString(getString(R.string.device_power_off_title), FieldType.FieldBeaconPwrOff, "");
                mFieldArray.add(disField);
            }

            // The reset row is added for every beacon that has a common configuration and is
            // always the last row.
            BeaconFieldString resetField = new BeaconFieldString(getString(R.string.device_reset_configuration), FieldType.FieldBeaconReset, "");
            mFieldArray.add(resetField);
        }

        // Without this notification the adapter would keep showing the previous row count and
        // values.
        mListViewAdapter.notifyDataSetChanged();
    }

    //get beacon field by type
    public BeaconFieldBase getAttributeByType(FieldType fdType){

        // Linear scan that returns the first row of the given type, or null when that type was not
        // added, for example FieldHTSensor on a beacon without a humidity sensor.
        for ( int i = 0; i < this.mFieldArray.size(); i ++){

            BeaconFieldBase fieldObj = this.mFieldArray.get(i);
            if (fieldObj.getFieldType() == fdType){
                return fieldObj;
            }
        }
        return null;
    }

    //get modified all attributes of configuration from fragment
    @Override
    public KBCfgBase getModifyCfgData(){

        // Changes are measured against the beacon's cached configuration; if it is null, the user
        // is told the device is not connected and null is returned.
        KBCfgCommon deviceCommonCfg = this.mBlePerp.getCommonCfg();
        if (deviceCommonCfg == null) {
            this.mCtx.toastShow(R.string.device_is_not_connected);
            return null;
        }

        //get cfg from view
        KBCfgCommon commonCfg = new KBCfgCommon();
        boolean bModified = false;
        BeaconFieldBase nameField = this.getAttributeByType(FieldType.FieldName);
        if (nameField != null) {
            // For example, a cached name "A" and a field value "B" call setName("B"); equal names
            // leave the name unset.
            if (!deviceCommonCfg.getName().equals(nameField.getFieldValue())) {
                commonCfg.setName((String) nameField.getFieldValue());
                bModified = true;
            }
        }

        //get auto power field
        BeaconFieldBase autoPowerField = this.getAttributeByType(FieldType.FieldAutoPowerOn);
        if (autoPowerField != null) {
            // The comparison unboxes the Boolean, so the values are compared and not the object
            // identities.
            Boolean bNewValue = (Boolean)autoPowerField.getFieldValue();
            if (bNewValue != deviceCommonCfg.isAlwaysPowerOn()){
                commonCfg.setAlwaysPowerOn(bNewValue);
                bModified = true;
            }
        }

        //get measured field
        BeaconFieldBase measuredField = this.getAttributeByType(FieldType.FieldMeasurePwr);
        if (measuredField != null) {
            // Integer.equals is given the autoboxed int, so a field value of -59 against a cached
            // -59 counts as no change.
            Integer newMeasured = (Integer) measuredField.getFieldValue();
            if ( !newMeasured.equals(deviceCommonCfg.getRefPower1Meters()) ){
                commonCfg.setRefPower1Meters(newMeasured);
                bModified = true;
            }
        }

        BeaconFieldBase passwordField = this.getAttributeByType(FieldType.FieldPassword);
        if (passwordField != null) {
            String newPassword = (String)passwordField.getFieldValue();
            // The new password is compared with the stored one, because the beacon's own password
            // is not read into the cached configuration here.
            String oldPassword = mPrefCfg.getSingleBeaconPassword(this.mBlePerp.getMac());
            if ( !oldPassword.equals(newPassword) ){
                commonCfg.setPassword(newPassword);
                // The stored password is replaced only in onUploadCfgDataComplete, once the
                // beacon took it.
                bModified = true;
            }
        }

        //return modified cfg
        if (bModified){
            // Null is returned both when nothing changed and when the device is not connected.
            return commonCfg;
        }
        return null;
    }

    //get activity context
    @Override
    public Activity getActivityContext(){
        return this.mCtx;
    }

    //get attribute field count
    @Override
    public int getFieldCount(){
        return this.mFieldArray.size();
    }

    //get specified field
    @Override
    public BeaconFieldBase getField(int nIndex){

        // Only the upper bound is checked; an index past the end yields null.
        if ( nIndex < this.mFieldArray.size() ){
            return this.mFieldArray.get(nIndex);
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions map one-to-one onto mFieldArray because the adapter takes its rows from the
        // same list.
        BeaconFieldBase itemField = mFieldArray.get(position);
        if ( itemField == null ){
            Log.e(LOG_TAG, "beacon field not exist:" + position);
            return;
        }

        FieldType fieldType = itemField.getFieldType();
        // Value rows (name, auto power, measured power, password) get a hint, are bundled and open
        // an editor for a result; system info and the sensor open screens without a result;
        // triggers and DFU open screens for a result; power off and reset ask for confirmation
        // first.
        switch (fieldType) {

            case FieldSystemInfo: {

                Intent intent = new Intent(this.mCtx, CfgSystemInfoActivity.class);
                intent.putExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS, this.mBlePerp.getMac());
                this.mCtx.startActivity(intent);
                break;
            }
            case FieldName: {

                Intent intent = new Intent(this.mCtx, CfgBeaconEditStringActivity.class);
                // The hint is set on the row object before toBundle, so it travels to the editor
                // inside the bundle.
                itemField.setFieldNotes(this.getString(R.string.name_max_then_12_ascii));
                Bundle value = itemField.toBundle();
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, value);
                this.mCtx.startActivityForResult(intent, mFragmentIndex);
                break;
            }
            case FieldAutoPowerOn: {

                Intent intent = new Intent(this.mCtx, CfgBeaconEditBoolActivity.class);
                itemField.setFieldNotes(this.getString(R.string.cfg_autopoweron_tip));
                Bundle value = itemField.toBundle();
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, value);
                this.mCtx.startActivityForResult(intent, mFragmentIndex);
                break;
            }
            case FieldMeasurePwr: {

                Intent intent = new Intent(this.mCtx, CfgBeaconEditIntActivity.class);
                itemField.setFieldNotes(this.getString(R.string.cfg_tx_measure_pwr_tip));
                Bundle value = itemField.toBundle();
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, value);
                this.mCtx.startActivityForResult(intent, mFragmentIndex);
                break;
            }

            case FieldPassword:{
                Intent intent = new Intent(this.mCtx, CfgBeaconEditPasswordActivity.class);
                itemField.setFieldNotes(this.getString(R.string.password_input_tip));

                Bundle value = itemField.toBundle();
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, value);
                this.mCtx.startActivityForResult(intent,mFragmentIndex);
                break;
            }

            case FieldHTSensor: {
                Intent intent = new Intent(this.mCtx, CfgBeaconHTSensorActivity.class);
                intent.putExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS, this.mBlePerp.getMac());
                this.mCtx.startActivity(intent);
                break;

            }
            case FieldTypeTriggerList:{
                Intent intent = new Intent(this.mCtx, CfgTriggerListActivity.class);
                intent.putExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS, this.mBlePerp.getMac());
                this.mCtx.startActivityForResult(intent,mFragmentIndex);
                break;
            }
            case FieldBeaconDFU:{

                Intent intent = new Intent(this.mCtx, CfgBeaconDFUActivity.class);
                intent.putExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS, this.mBlePerp.getMac());
                this.mCtx.startActivityForResult(intent,mFragmentIndex);
                break;
            }
            case FieldBeaconPwrOff:{

                this.makeSurePowerOff();
                break;
            }

            case FieldBeaconReset:{

                this.makeSureReset();
                break;
            }
        }

        Log.e(LOG_TAG, "click id:" + position);
    }

    /**
     * Asks for confirmation and, only on OK, sends the admin command with subtype "pwroff" while a
     * non-cancelable spinner blocks the screen.
     */
    public void makeSurePowerOff() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mCtx, R.style.AlertDialogStyle);
        builder.setMessage(R.string.make_sure_power_off_device);

        // add a button
        builder.setNegativeButton(R.string.Dialog_Cancel, null);
        builder.setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                HashMap<String,Object> commandParams = new HashMap<>(3);
                commandParams.put("msg", "admin");
                commandParams.put("stype", "pwroff");
                // The connection-state delegate is cleared before the command is sent, so the
                // expected link drop is not reported; a failed command sets it again.
                mBlePerp.setConnStateDelegate(null);
                // Not cancelable, so the user cannot act until the command's callback dismisses
                // the spinner.
                mProgressDialog = new ProgressDialog(mCtx);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setTitle(getString(R.string.upload_write_parameters));
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                mBlePerp.sendCommand(commandParams, new KBeacon.ActionCallback() {
                    @Override
                    public void onActionComplete(boolean bConfigSuccess,KBException error){

                        // The spinner is dismissed first, whatever the outcome.
                        mProgressDialog.dismiss();
                        if(bConfigSuccess) {
                            // On success, OK on the follow-up dialog finishes the activity,
                            // because the beacon is now off.
                            AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(mCtx, R.style.AlertDialogStyle);
                            tmpBuilder.setMessage(R.string.power_off_deivce_success);

                            // add a button
                            tmpBuilder.setNegativeButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    mCtx.finish();
                                }
                            });
                            tmpBuilder.show();
                        }else {
                            // On failure, the activity's connection callback is set again so that
                            // later link changes are reported.
                            mBlePerp.setConnStateDelegate(mCtx.mBeaconConnEvtCallback);
                            mCtx.toastShow(R.string.power_off_deivce_fail);
                        }
                    }
                });
            }
        });
        // create and show the alert dialog
        builder.show();
    }

    /**
     * Same flow as makeSurePowerOff, but it sends subtype "reset" and reports the reset result.
     */
    public void makeSureReset() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mCtx, R.style.AlertDialogStyle);
        builder.setMessage(R.string.make_sure_reset_device);

        // add a button
        builder.setNegativeButton(R.string.Dialog_Cancel, null);
        builder.setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                HashMap<String,Object> commandParams = new HashMap<>(3);
                commandParams.put("msg", "admin");
                commandParams.put("stype", "reset");
                // The delegate is cleared so that the link drop from the reset goes unreported; a
                // failed command sets it again.
                mBlePerp.setConnStateDelegate(null);
                mProgressDialog = new ProgressDialog(mCtx);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setTitle(getString(R.string.upload_write_parameters));
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                mBlePerp.sendCommand(commandParams, new KBeacon.ActionCallback() {
                    @Override
                    public void onActionComplete(boolean bConfigSuccess,KBException error){

                        mProgressDialog.dismiss();
                        if(bConfigSuccess) {
                            AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(mCtx, R.style.AlertDialogStyle);
                            tmpBuilder.setMessage(R.string.reset_device_success);

                            // add a button
                            tmpBuilder.setNegativeButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    mCtx.finish();
                                }
                            });
                            tmpBuilder.show();
                        }else {
                            // A failed reset leaves the beacon connected, so connection events
                            // must reach the activity again.
                            mBlePerp.setConnStateDelegate(mCtx.mBeaconConnEvtCallback);
                            mCtx.toastShow(R.string.reset_device_fail);
                        }
                    }
                });
            }
        });
        // create and show the alert dialog
        builder.show();
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {

        // Results with any result code other than 1 are ignored.
        if (BeaconFieldBase.EDIT_RESULT_OK != resultCode) {
            return;
        }

        // A successful editor returns the edited field as a bundle under CFG_BEACON_FIELD; if the
        // bundle is missing or cannot be rebuilt, the result is dropped.
        Bundle taskValue = data.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        if (null == taskValue) {
            return;
        }

        BeaconFieldBase newField = BeaconFieldBase.objectFromBundle(taskValue);
        if (newField == null) {
            return;
        }

        // The rebuilt field is matched to its row by type, and only its value is copied into that
        // existing row object.
        BeaconFieldBase orgField = this.getAttributeByType(newField.getFieldType());
        if (orgField != null) {
            orgField.copyValue(newField.getFieldValue());
        }

        //refresh data
        this.mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * After a successful upload the password field's value is the beacon's, so it is stored for
     * the next connection.
     */
    @Override
    public void onUploadCfgDataComplete(boolean bConfigSuccess){
        // The password is stored only after a successful upload, so a failed upload keeps the old
        // stored password for the next connection.
        BeaconFieldBase passwordField = this.getAttributeByType(FieldType.FieldPassword);
        if (bConfigSuccess && passwordField != null) {
            mPrefCfg.setSingleBeaconPassword(this.mBlePerp.getMac(), (String)passwordField.getFieldValue());
        }
    }

}
