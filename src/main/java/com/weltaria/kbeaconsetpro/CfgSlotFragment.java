/*
 * Builds and edits one advertisement slot of a connected beacon as a list of typed fields, then
 * turns the edited list back into a slot configuration object. refreshListView reads the slot and
 * common configuration from the beacon, reuses any field objects already cached for this slot, and
 * fills mFieldArray, which the adapter reads through getFieldCount and getField. A tap opens an
 * editor activity for the tapped field; the edited field comes back through onActivityResult, is
 * copied into the cached field, and the list is rebuilt. The shared state is the cache map, the
 * visible field list and the modified flag, and collectAdvConfiguration reads only fields
 * currently in the visible list.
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

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvBase;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvEddyUID;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvEddyURL;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvIBeacon;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvKSensor;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgHandler;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBool;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldEnum;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldFloat;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldString;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconSingleSelection;
import com.weltaria.kbeaconsetpro.BeaconField.DataType;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as a slot config page, the row-click handler for its own list, and the data source for
 * BeaconFieldAdapter.
 */
public class CfgSlotFragment extends Fragment implements FragmentCfgInterface, AdapterView.OnItemClickListener, CommonFieldAptInterface {

    private static final String LOG_TAG = "CfgSlotFragment";
    /**
     * Host activity, used as context for editor intents, dialogs and the beacon manager, and told
     * the slot title after each refresh.
     */
    private BeaconMainActivity mCtx;
    /**
     * Beacon whose slot, common and trigger configuration feed the field defaults.
     */
    KBeacon mBlePerp;

    //config data management
    private boolean mCfgDataModify = false;
    private SharePreferenceMgr mPrefCfg;


    //cfg data view
    private ProgressDialog mProgressDialog ;
    private ListView mListView;
    private BeaconFieldAdapter mListViewAdapter;
    private int mAdvSlotIndex = 0;  //slot index, one less than the fragment index
    /**
     * Keys are the slot index followed by the field type's string form; cached fields keep edited
     * values across list rebuilds.
     */
    private HashMap<String, BeaconFieldBase> mBeaconFieldMap = new HashMap<>(10); //map for updating
    /**
     * Fields currently shown, in list order; a list position equals an index here.
     */
    private ArrayList<BeaconFieldBase> mFieldArray = new ArrayList<BeaconFieldBase>(10);

    /**
     * One more than the slot index; also passed as the request code when an editor activity is
     * started.
     */
    private int mFragmentIndex = 0;

    /**
     * Fragment index 3, for example, edits slot 2.
     */
    public CfgSlotFragment(KBeacon beacon, BeaconMainActivity ctx, int fragmentIndex) {
        mBlePerp = beacon;
        mCtx = ctx;
        mPrefCfg = SharePreferenceMgr.shareInstance(ctx);

        mAdvSlotIndex = fragmentIndex -1;
        mFragmentIndex = fragmentIndex;
    }

    /**
     * Inflates the list layout, attaches this fragment as both adapter source and click listener,
     * then fills the list once.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.beacon_detail_config, container, false);

        mListView = fragmentView.findViewById(R.id.beaconDetailList);
        mListViewAdapter = new BeaconFieldAdapter(this);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(this);

        // The adapter must exist before this call, because refreshListView notifies it at the end.
        refreshListView();
        return fragmentView;
    }

    /**
     * Appends the phone's own BLE 5 capabilities to the mode notes, e.g. notes, blank line,
     * capability heading, then one "name: yes/no" line each for 2 Mbps and long range.
     */
    private String getAdvModeNotes(){
        String text = getString(R.string.activity_adv_mode_notes);

        KBeaconsMgr mgr = KBeaconsMgr.sharedBeaconManager(mCtx);

        //show phone capability
        text += "\n\n" + getString(R.string.phone_ble5_capibility);

        text += "\n" + getString(R.string.adv_mode_2MBPS);
        if(mgr.isLe2MPhySupported()){
            text += ": " + getString(R.string.FEATURE_YES);
        }else{
            text += ": " + getString(R.string.FEATURE_NO);
        }

        text += "\n" + getString(R.string.adv_mode_longrange);
        if(mgr.isLeCodedPhySupported()){
            text += ": " + getString(R.string.FEATURE_YES);
        }else{
            text += ": " + getString(R.string.FEATURE_NO);
        }
        return text;
    }

    /**
     * Rebuilds mFieldArray from scratch, taking each field from the cache when present so user
     * edits win over the beacon's stored values. Device values only seed fields that are not
     * cached yet. The beacon type field decides how much follows: type 0 shows nothing else, and
     * other types add the common advertising fields plus type-specific ones.
     */
    public void refreshListView() {

        // Clearing first lets the same cached objects be re-added without duplicates.
        mFieldArray.clear();
        KBCfgAdvBase slotCfg = mBlePerp.getSlotCfg(mAdvSlotIndex);
        KBCfgCommon commonCfg = mBlePerp.getCommonCfg();

        //default
        Integer advType = 0;
        // These defaults apply when the slot has no configuration; advType 0 then makes the slot
        // appear disabled.
        Float advPeriod = KBCfgAdvBase.DEFAULT_ADV_PERIOD;
        Integer txPower = KBCfgAdvBase.DEFAULT_TX_POWER;
        Boolean advConnectable = KBCfgAdvBase.DEFAULT_ADV_CONNECTABLE;
        Integer advMode = KBCfgAdvBase.DEFAULT_ADV_MODE;
        Boolean advTriggerOnly = KBCfgAdvBase.ADV_TRIGGER_MODE_ONLY;

        if(slotCfg != null){
            advType = slotCfg.getAdvType();
            advPeriod = slotCfg.getAdvPeriod();
            txPower = slotCfg.getTxPower();
            advConnectable = slotCfg.isAdvConnectable();
            advMode = slotCfg.getAdvMode();
            advTriggerOnly = slotCfg.isAdvTriggerOnly();
        }

        // Once cached, the type field holds the user's chosen type, so later refreshes follow that
        // choice rather than the device's.
        BeaconFieldEnum fieldBeaconType = (BeaconFieldEnum)getBufferBeaconField(FieldType.FieldBeaconType);
        if(fieldBeaconType == null) {
            fieldBeaconType = new BeaconFieldEnum(getString(R.string.activity_cfg_beacon_type_title),
                    FieldType.FieldBeaconType, advType);
            // The enum value is the advertisement type number that addAdvTypeField and
            // collectAdvConfiguration switch on.
            fieldBeaconType.addEnum("Disable", 0);

            //KSensor is optional
            if(commonCfg.isSupportKBSensor()){
                fieldBeaconType.addEnum("KSensor", 1);
            }
            fieldBeaconType.addEnum("UID", 2);
            fieldBeaconType.addEnum("TLM", 3);
            fieldBeaconType.addEnum("URL", 4);
            fieldBeaconType.addEnum("iBeacon", 5);
            fieldBeaconType.addEnum("System", 6);
            setBufferBeaconField(fieldBeaconType);
        }
        // The type field is always first in the list.
        mFieldArray.add(fieldBeaconType);
        // Passes the numeric type so the host can label this slot's tab.
        mCtx.setSlotTitle(mFragmentIndex, fieldBeaconType.getEnumValue());

        //disabled slot shows only the type field
        if(fieldBeaconType.getEnumValue() == 0){
            // The adapter is notified before returning so the shorter list is shown.
            mListViewAdapter.notifyDataSetChanged();
            return;
        }

        //add adv period cfg field
        BeaconFieldFloat fieldAdvPeriod = (BeaconFieldFloat)getBufferBeaconField(FieldType.FieldAdvPeriod);
        // Period range is 100 to 10000, in the same unit as the 100ms to 2000ms choices offered on
        // click.
        if(fieldAdvPeriod == null){
            fieldAdvPeriod = new BeaconFieldFloat(getString(R.string.activity_cfg_advprd_title),
                    FieldType.FieldAdvPeriod, advPeriod);
            fieldAdvPeriod.setMaxValue(10000.0f);
            fieldAdvPeriod.setMinValue(100.0f);
            fieldAdvPeriod.setFieldNotes(getString(R.string.cfg_advprd_tip));
            setBufferBeaconField(fieldAdvPeriod);
        }
        mFieldArray.add(fieldAdvPeriod);

        //add TX Power
        BeaconFieldInt fieldTxPower = (BeaconFieldInt)getBufferBeaconField(FieldType.FieldTxPower);
        if(fieldTxPower == null){
            fieldTxPower = new BeaconFieldInt(getString(R.string.activity_cfg_tx_power_title),
                    FieldType.FieldTxPower, txPower);
            // Tx power limits come from the device's common configuration rather than fixed
            // numbers.
            fieldTxPower.setMaxValue(commonCfg.getMaxTxPower());
            fieldTxPower.setMinValue(commonCfg.getMinTxPower());
            fieldTxPower.setFieldNotes(getString(R.string.cfg_tx_tx_pwr_set_tip));
            setBufferBeaconField(fieldTxPower);
        }
        mFieldArray.add(fieldTxPower);

        //if device support long range adv or 2Mbps adv
        if((commonCfg.isSupportBLE2MBps() || commonCfg.isSupportBLELongRangeAdv()) && advMode != null){
            // Shown only when the beacon supports a BLE 5 mode and the slot reported a mode value.
            BeaconFieldEnum fieldAdvMode = (BeaconFieldEnum) getBufferBeaconField(FieldType.FieldAdvMode);
            if(fieldAdvMode == null) {
                fieldAdvMode = new BeaconFieldEnum(getString(R.string.activity_adv_mode_title),
                        FieldType.FieldAdvMode, advMode);
                // Legacy is value 0 and always offered; a device with only long range gets options
                // 0 and 1, one with both gets 0, 1 and 2.
                fieldAdvMode.addEnum(getString(R.string.adv_mode_legacy), 0);

                //If support BLE5 long range advertisement
                if(commonCfg.isSupportBLELongRangeAdv()){
                    fieldAdvMode.addEnum(getString(R.string.adv_mode_longrange), 1);
                }

                //If support BLE5 2MBps advertisement
                if(commonCfg.isSupportBLE2MBps()) {
                    fieldAdvMode.addEnum(getString(R.string.adv_mode_2MBPS), 2);
                }

                // The notes list the phone's support too, since onActivityResult warns when the
                // chosen mode is not supported by the phone.
                fieldAdvMode.setFieldNotes(getAdvModeNotes());
                setBufferBeaconField(fieldAdvMode);

            }
            // Added after tx power and before the connectable flag, so list positions shift by one
            // depending on this condition.
            mFieldArray.add(fieldAdvMode);
        }

        //add adv connectable field
        BeaconFieldBool fieldAdvFlag = (BeaconFieldBool) getBufferBeaconField(FieldType.FieldAdvConnectable);
        // Connectable and trigger-only fields are shown for every enabled type.
        if(fieldAdvFlag == null) {
            fieldAdvFlag = new BeaconFieldBool(getString(R.string.activity_cfg_advflag_connectable),
                    FieldType.FieldAdvConnectable, advConnectable);
            fieldAdvFlag.setFieldNotes(getString(R.string.cfg_advflag_tip));
            setBufferBeaconField(fieldAdvFlag);
        }
        mFieldArray.add(fieldAdvFlag);

        //add adv trigger only field
        BeaconFieldBool fieldAdvOnly = (BeaconFieldBool) getBufferBeaconField(FieldType.FieldAdvTriggerMode);
        if(fieldAdvOnly == null) {
            fieldAdvOnly = new BeaconFieldBool(getString(R.string.activity_cfg_adv_trigger_only),
                    FieldType.FieldAdvTriggerMode, advTriggerOnly);
            // Displays the boolean with yes/no labels instead of the default wording.
            fieldAdvOnly.setTrueFalseDesc(getString(R.string.FEATURE_YES), getString(R.string.FEATURE_NO));
            fieldAdvOnly.setFieldNotes(getString(R.string.activity_cfg_adv_trigger_notes));
            setBufferBeaconField(fieldAdvOnly);
        }
        // Type-specific fields follow this one, so they appear below the common fields.
        mFieldArray.add(fieldAdvOnly);

        //add adv type cfg field
        addAdvTypeField(fieldBeaconType.getEnumValue(), slotCfg);

        //add adv trigger type field
        ArrayList<KBCfgTrigger> triggerCfgList = mBlePerp.getSlotTriggerCfgList(mAdvSlotIndex);
        // Only the first trigger of the slot is shown.
        if(triggerCfgList != null) {
            //get trigger configuration
            KBCfgTrigger cfgTrigger = triggerCfgList.get(0);
            // Built fresh on every refresh and not cached, since it is display-only.
            BeaconFieldEnum fieldTriggerType = new BeaconFieldEnum(getString(R.string.advertisement_on_trigger_type),
                    FieldType.FieldTriggerType, cfgTrigger.getTriggerType());

            //update enum
            CfgTriggerActivity.updateTriggerTypeEnum(fieldTriggerType, getActivity(), commonCfg);
            // Read-only rows are skipped by onItemClick, so no editor opens for it.
            fieldTriggerType.setFieldReadOnly(true); //set as read only
            mFieldArray.add(fieldTriggerType);
        }

        // Tells the list view to re-read getFieldCount and getField.
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search over visible fields only, returning the first match or null; a cached but
     * hidden field is not found.
     */
    public BeaconFieldBase getAttributeByType(FieldType fieldType) {
        for(int i=0; i < mFieldArray.size(); i++){
            BeaconFieldBase field = mFieldArray.get(i);
            if(field.getFieldType() == fieldType){
                return field;
            }
        }
        return null;
    }

    /**
     * Returns null when this slot's field of that type has not been created yet, which tells
     * callers to build it.
     */
    private BeaconFieldBase getBufferBeaconField(FieldType type){
        // For slot 2, the key is "2" followed by the type's string; within one fragment the prefix
        // does not change.
        String key = mAdvSlotIndex + type.toString();
        return mBeaconFieldMap.get(key);
    }


    /**
     * Putting an existing key replaces the cached object with the given one.
     */
    private void setBufferBeaconField(BeaconFieldBase field){
        String key = mAdvSlotIndex + field.getFieldType().toString();
        mBeaconFieldMap.put(key, field);
    }

    /**
     * Adds the fields specific to the chosen advertisement type; types 3 (TLM) and 6 (System) add
     * none. Device values are used as defaults only when the stored slot already has the same
     * type, otherwise the hard-coded defaults apply.
     */
    private void addAdvTypeField(int advType, KBCfgAdvBase slotCfg) {

        // Type 5 is the iBeacon layout: UUID, major and minor.
        if (advType == 5) {
            //default value
            String uuid = "7777772E-6B6B-6D63-6E2E-636F6D000001";
            int majorId = 1;
            int minorId = 1;

            //add beacon uuid field
            if(slotCfg != null && slotCfg.getAdvType() == 5) {
                // Casting is valid because the stored slot reports type 5.
                KBCfgAdvIBeacon iBeaconCfg = (KBCfgAdvIBeacon)slotCfg;
                uuid = iBeaconCfg.getUuid();
                majorId = iBeaconCfg.getMajorID();
                minorId = iBeaconCfg.getMinorID();
            }

            // The UUID field is opened in the dedicated UUID editor from onItemClick.
            BeaconFieldString fieldUuid = (BeaconFieldString) getBufferBeaconField(FieldType.FieldBeaconUUID);
            if(fieldUuid == null) {
                fieldUuid = new BeaconFieldString(getString(R.string.ble_filed_uuid),
                        FieldType.FieldBeaconUUID, uuid);
                // 36 characters fits the standard hyphenated UUID text, 32 hex digits plus 4
                // hyphens.
                fieldUuid.setMinLength(36);
                fieldUuid.setMaxLength(36);
                setBufferBeaconField(fieldUuid);
            }
            mFieldArray.add(fieldUuid);

            BeaconFieldInt fieldBeaconMajorId = (BeaconFieldInt) getBufferBeaconField(FieldType.FieldBeaconMajorID);
            if(fieldBeaconMajorId == null) {
                fieldBeaconMajorId = new BeaconFieldInt(getString(R.string.ble_filed_majorid),
                        FieldType.FieldBeaconMajorID, majorId);
                // Major and minor are limited to 0..65535, the range of 16 bits.
                fieldBeaconMajorId.setMaxValue(65535);
                fieldBeaconMajorId.setMinValue(0);
                fieldBeaconMajorId.setFieldNotes(getString(R.string.cfg_beacon_majorid_tip));
                setBufferBeaconField(fieldBeaconMajorId);
            }
            mFieldArray.add(fieldBeaconMajorId);

            BeaconFieldInt fieldBeaconMinorId = (BeaconFieldInt) getBufferBeaconField(FieldType.FieldBeaconMinorID);
            if(fieldBeaconMinorId == null) {
                fieldBeaconMinorId = new BeaconFieldInt(getString(R.string.ble_filed_minorid),
                        FieldType.FieldBeaconMinorID, minorId);
                fieldBeaconMinorId.setMaxValue(65535);
                fieldBeaconMinorId.setMinValue(0);
                fieldBeaconMinorId.setFieldNotes(getString(R.string.cfg_beacon_minorid_tip));
                setBufferBeaconField(fieldBeaconMinorId);
            }
            mFieldArray.add(fieldBeaconMinorId);

        } else if (advType == 2) {

            //default value
            String nid = "0x00000000000000000001";
            // Type 2 is Eddystone UID; both IDs are hex text with a 0x prefix.
            String sid = "0x000000000001";

            // Stored IDs are used only if the slot is already a UID slot.
            if(slotCfg != null && slotCfg.getAdvType() == 2){
                KBCfgAdvEddyUID uidCfg = (KBCfgAdvEddyUID)slotCfg;
                nid = uidCfg.getNid();
                sid = uidCfg.getSid();
            }

            BeaconFieldString fieldUidBeaconNid = (BeaconFieldString) getBufferBeaconField(FieldType.FieldEddyNid);
            if(fieldUidBeaconNid == null) {
                fieldUidBeaconNid = new BeaconFieldString(getString(R.string.ble_filed_namespace_id),
                        FieldType.FieldEddyNid, nid);
                // 22 characters match the default's length: "0x" plus 20 hex digits, i.e. 10
                // bytes.
                fieldUidBeaconNid.setMaxLength(22);
                fieldUidBeaconNid.setMinLength(22);
                fieldUidBeaconNid.setFieldNotes(getString(R.string.cfg_beacon_namespace_tip));
                fieldUidBeaconNid.setErrorNotes(getString(R.string.beacon_namespace_format_error));
                setBufferBeaconField(fieldUidBeaconNid);
            }
            mFieldArray.add(fieldUidBeaconNid);

            BeaconFieldString fieldUidBeaconSid = (BeaconFieldString) getBufferBeaconField(FieldType.FieldEddySid);
            if(fieldUidBeaconSid == null) {
                fieldUidBeaconSid = new BeaconFieldString(getString(R.string.ble_filed_instance_id),
                        FieldType.FieldEddySid, sid);
                // 14 characters match the default's length: "0x" plus 12 hex digits, i.e. 6 bytes.
                fieldUidBeaconSid.setMinLength(14);
                fieldUidBeaconSid.setMaxLength(14);
                fieldUidBeaconSid.setFieldNotes(getString(R.string.cfg_beacon_serialid_tip));
                fieldUidBeaconSid.setErrorNotes(getString(R.string.beacon_serial_format_error));
                setBufferBeaconField(fieldUidBeaconSid);
            }
            mFieldArray.add(fieldUidBeaconSid);

        } else if (advType == 4) {

            //default value
            String url = "https://www.beacon-vendor.example/";

            // Type 4 is Eddystone URL; the stored URL is used only if the slot is already a URL
            // slot.
            if(slotCfg != null && slotCfg.getAdvType() == 4) {
                KBCfgAdvEddyURL urlCfg = (KBCfgAdvEddyURL)slotCfg;
                url = urlCfg.getUrl();
            }

            BeaconFieldString fieldUrlBeacon = (BeaconFieldString) getBufferBeaconField(FieldType.FieldEddyUrl);
            if(fieldUrlBeacon == null) {
                fieldUrlBeacon = new BeaconFieldString(getString(R.string.activity_cfg_url_address_title),
                        FieldType.FieldEddyUrl, url);
                // The upper length comes from the library constant, the lower bound is 3
                // characters.
                fieldUrlBeacon.setMaxLength(KBCfgAdvEddyURL.MAX_URL_LENGTH);
                fieldUrlBeacon.setMinLength(3);
                setBufferBeaconField(fieldUrlBeacon);
            }
            mFieldArray.add(fieldUrlBeacon);

        }else if(advType == 1){

            // Type 1 is KSensor; both sensor flags default to off.
            Boolean axisSensorEnable = false;
            Boolean htSensorInclude = false;

            if(slotCfg != null && slotCfg.getAdvType() == 1) {
                KBCfgAdvKSensor sensorCfg = (KBCfgAdvKSensor)slotCfg;
                axisSensorEnable = sensorCfg.isAxisSensorEnable();
                htSensorInclude = sensorCfg.isHtSensorInclude();
            }

            // Each sensor row appears only when the beacon reports that sensor, so a device
            // without sensors shows no KSensor rows.
            KBCfgCommon commonCfg = mBlePerp.getCommonCfg();
            if(commonCfg.isSupportAccSensor()){
                BeaconFieldBool fieldKSAcEnable = (BeaconFieldBool) getBufferBeaconField(FieldType.FieldKSensorIncludeAcc);
                if (fieldKSAcEnable == null) {
                    fieldKSAcEnable = new BeaconFieldBool(getString(R.string.activity_cfg_sensor_acc_enable),
                            FieldType.FieldKSensorIncludeAcc, axisSensorEnable);
                    setBufferBeaconField(fieldKSAcEnable);
                }
                mFieldArray.add(fieldKSAcEnable);
            }

            if(commonCfg.isSupportHumiditySensor()) {
                BeaconFieldBool fieldKSHtInclude = (BeaconFieldBool) getBufferBeaconField(FieldType.FieldKSensorIncludeHT);
                if (fieldKSHtInclude == null) {
                    fieldKSHtInclude = new BeaconFieldBool(getString(R.string.activity_cfg_sensor_ht_enable),
                            FieldType.FieldKSensorIncludeHT, htSensorInclude);
                    setBufferBeaconField(fieldKSHtInclude);
                }
                mFieldArray.add(fieldKSHtInclude);
            }
        }
    }

    //====================================================================
    // 配置管理接口实现
    //====================================================================
    @Override
    public void onUploadCfgDataComplete(boolean result) {
        // A failed upload leaves the flag set, so the edits are still offered on the next request.
        if(result){
            mCfgDataModify = false;
        }
    }

    /**
     * Returns null when nothing has changed since the last successful upload, otherwise a freshly
     * built slot object.
     */
    @Override
    public  KBCfgAdvBase getModifyCfgData() {
        if(mCfgDataModify){
            return collectAdvConfiguration();
        }

        return null;
    }

    /**
     * Used by the adapter side of the interface to reach a context.
     */
    @Override
    public Activity getActivityContext() {
        return mCtx;
    }

    /**
     * The adapter row count equals the visible field count.
     */
    @Override
    public int getFieldCount() {
        return mFieldArray.size();
    }

    /**
     * Positions past the end yield null, e.g. with 5 fields position 5 returns null.
     */
    @Override
    public BeaconFieldBase getField(int position) {

        if(position < mFieldArray.size()){
            return mFieldArray.get(position);
        }
        return null;
    }

    /**
     * Opens an editor activity for the tapped field, passing the field as a bundle. Three field
     * types get dedicated editors; any other is dispatched by its data type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions come from the list backed by mFieldArray, so they index it directly.
        BeaconFieldBase cfgField = mFieldArray.get(position);
        if(cfgField == null){
            Log.e(LOG_TAG, "beacon field not exist:" + position);
            return;
        }

        //if field is read only
        if(cfgField.isFieldReadOnly()){
            return;
        }

        // Every editor is started through the host activity with this fragment's index as the
        // request code.
        switch (cfgField.getFieldType()){
            case FieldTxPower: {
                Intent intent = new Intent(mCtx, CfgBeaconEditTxPwrActivity.class);
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, cfgField.toBundle());
                mCtx.startActivityForResult(intent, mFragmentIndex);
                break;
            }

            case FieldAdvPeriod: {
                Intent intent = new Intent(mCtx, CfgBeaconEditSingleSelectionActivity.class);
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, cfgField.toBundle());

                // The period editor offers a fixed pick list from 100ms to 2000ms instead of free
                // entry.
                BeaconSingleSelection selection = new BeaconSingleSelection();
                selection.addOption(100, "100ms");
                selection.addOption(200, "200ms");
                selection.addOption(400, "400ms");
                selection.addOption(500, "500ms");
                selection.addOption(700, "700ms");
                selection.addOption(900, "900ms");
                selection.addOption(1000, "1000ms");
                selection.addOption(1500, "1500ms");
                selection.addOption(2000, "2000ms");
                intent.putExtra(BeaconSingleSelection.CFG_BEACON_SINGLE_SELECT, selection.toBundle());
                mCtx.startActivityForResult(intent, mFragmentIndex);
                break;
            }

            case FieldBeaconUUID: {
                Intent intent = new Intent(mCtx, CfgBeaconEditUUIDActivity.class);
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, cfgField.toBundle());
                mCtx.startActivityForResult(intent, mFragmentIndex);
                break;
            }

            default:{

                //switch by data type
                if (cfgField.getDataType() == DataType.DataTypeEnum) {
                    // Enum fields include the beacon type and adv mode, so changing the slot type
                    // goes through this editor.
                    Intent intentNew = new Intent(mCtx, CfgBeaconEditEnumActivity.class);
                    intentNew.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, cfgField.toBundle());
                    mCtx.startActivityForResult(intentNew, mFragmentIndex);

                } else if (cfgField.getDataType() == DataType.DataTypeInt) {
                    Intent intent = new Intent(mCtx, CfgBeaconEditIntActivity.class);
                    intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, cfgField.toBundle());
                    mCtx.startActivityForResult(intent, mFragmentIndex);

                } else if (cfgField.getDataType() == DataType.DataTypeString) {
                    Intent intent = new Intent(mCtx, CfgBeaconEditStringActivity.class);
                    intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, cfgField.toBundle());
                    mCtx.startActivityForResult(intent, mFragmentIndex);

                } else if (cfgField.getDataType() == DataType.DataTypeBool) {
                    Intent intent = new Intent(mCtx, CfgBeaconEditBoolActivity.class);
                    intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, cfgField.toBundle());
                    mCtx.startActivityForResult(intent, mFragmentIndex);
                } else if (cfgField.getDataType() == DataType.DataTypeHex) {
                    Intent intent = new Intent(mCtx, CfgBeaconEditHexStringActivity.class);
                    intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, cfgField.toBundle());
                    mCtx.startActivityForResult(intent, mFragmentIndex);
                } else {
                    Log.e(LOG_TAG, "unknown option"+position);
                }

                break;
            }
        }

        // Logs every click, including read-only or unrecognised ones handled above.
        Log.e(LOG_TAG, "click id:"+position);

    }

    /**
     * Builds a new slot object from the visible fields: the type field picks the object class,
     * common fields are copied when present, then type-specific fields. Hidden cached fields left
     * over from an earlier type are ignored because only visible fields are searched.
     */
    public  KBCfgAdvBase collectAdvConfiguration(){
        // The type field is added first by refreshListView, so it is present whenever the list has
        // been filled.
        BeaconFieldBase typeField = getAttributeByType(FieldType.FieldBeaconType);
        Integer advType = (Integer) typeField.getFieldValue();
        // Returns null when the handler yields no object for the chosen type number.
        KBCfgAdvBase slotCfg = KBCfgHandler.createCfgAdvObject(advType);
        if(slotCfg == null){
            return null;
        }

        //set slot index
        slotCfg.setSlotIndex(mAdvSlotIndex);

        //set advertisement parameters
        BeaconFieldBase fieldAdvFlag = getAttributeByType(FieldType.FieldAdvConnectable);
        // Each common field is null-checked because it may be absent, e.g. adv mode on a device
        // without BLE 5 modes.
        if(fieldAdvFlag != null) {
            slotCfg.setAdvConnectable((Boolean) fieldAdvFlag.getFieldValue());
        }

        BeaconFieldBase fieldAdvPeriod = getAttributeByType(FieldType.FieldAdvPeriod);
        if(fieldAdvPeriod != null) {
            slotCfg.setAdvPeriod((Float) fieldAdvPeriod.getFieldValue());
        }

        BeaconFieldBase fieldTxPower = getAttributeByType(FieldType.FieldTxPower);
        if(fieldTxPower != null) {
            Integer txPower = (Integer) fieldTxPower.getFieldValue();
            slotCfg.setTxPower(txPower);
        }

        BeaconFieldBase fieldAdvMode = getAttributeByType(FieldType.FieldAdvMode);
        if(fieldAdvMode != null) {
            Integer advMode = (Integer) fieldAdvMode.getFieldValue();
            slotCfg.setAdvMode(advMode);
        }

        BeaconFieldBase fieldAdvOnly = getAttributeByType(FieldType.FieldAdvTriggerMode);
        if(fieldAdvOnly != null) {
            Boolean advOnlyFlag = (Boolean) fieldAdvOnly.getFieldValue();
            slotCfg.setAdvTriggerOnly(advOnlyFlag);
        }

        // Fields for types 5, 2 and 4 are read without null checks; addAdvTypeField adds all of
        // them whenever the type field holds that type.
        if(slotCfg.getAdvType() == 5){
            KBCfgAdvIBeacon iBeaconPara = (KBCfgAdvIBeacon) slotCfg;
            iBeaconPara.setUuid((String) getAttributeByType(FieldType.FieldBeaconUUID).getFieldValue());
            iBeaconPara.setMajorID((Integer) getAttributeByType(FieldType.FieldBeaconMajorID).getFieldValue());
            iBeaconPara.setMinorID((Integer) getAttributeByType(FieldType.FieldBeaconMinorID).getFieldValue());

        } else if(slotCfg.getAdvType() == 2){
            KBCfgAdvEddyUID uidPara = (KBCfgAdvEddyUID) slotCfg;
            uidPara.setNid((String) getAttributeByType(FieldType.FieldEddyNid).getFieldValue());
            uidPara.setSid((String) getAttributeByType(FieldType.FieldEddySid).getFieldValue());

        } else if(slotCfg.getAdvType() == 4){
            KBCfgAdvEddyURL urlPara = (KBCfgAdvEddyURL) slotCfg;
            urlPara.setUrl((String)getAttributeByType(FieldType.FieldEddyUrl).getFieldValue());

        }else if(slotCfg.getAdvType() == 1){
            // KSensor rows depend on the sensors the device reports, so each is checked before
            // use.
            KBCfgAdvKSensor ksCfg = (KBCfgAdvKSensor) slotCfg;
            BeaconFieldBase field = getAttributeByType(FieldType.FieldKSensorIncludeAcc);
            if(field != null) {
                ksCfg.setAxisSensorInclude((Boolean) field.getFieldValue());
            }
            field = getAttributeByType(FieldType.FieldKSensorIncludeHT);
            if(field != null) {
                ksCfg.setHtSensorInclude((Boolean) field.getFieldValue());
            }
        }
        return slotCfg;
    }

    /**
     * Applies an edited value to the visible field of the same type. An equal value changes
     * nothing and leaves the modified flag as it was.
     */
    public void copyActivityResultToField(BeaconFieldBase fieldCopy){
        BeaconFieldBase cfgField = getAttributeByType(fieldCopy.getFieldType());
        if(cfgField != null){
            // Comparison uses equals on the field values, so equal boxed numbers or strings count
            // as unchanged.
            if(cfgField.getFieldValue().equals(fieldCopy.getFieldValue())) {
                Log.v(LOG_TAG, "field data does not modify");
                return;
            }

            // Marks the slot as modified so getModifyCfgData starts returning configuration.
            mCfgDataModify = true;
            cfgField.copyValue(fieldCopy.getFieldValue());
            // Stores the updated object under its key so the refresh below reuses it and keeps the
            // edit.
            setBufferBeaconField(cfgField);
            // Rebuilding matters when the beacon type changes, because the set of visible fields
            // depends on it.
            refreshListView();
            mListViewAdapter.notifyDataSetChanged();
        }
    }


    //====================================================================
    // 子页面回调处理
    //====================================================================
    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // Only result code 1 with a non-null Intent is handled here; other results are ignored.
        if (resultCode == BeaconFieldBase.EDIT_RESULT_OK && data != null) {

            // The editor returns the edited field under the same key it was given.
            Bundle bundleData = data.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
            if(bundleData == null){
                return;
            }

            // The returned bundle is turned back into a field object before comparison.
            BeaconFieldBase fieldSet = BeaconFieldBase.objectFromBundle(bundleData);
            if(fieldSet == null){
                return;
            }

            //check ble5 feature support
            if(fieldSet.getFieldType() == FieldType.FieldAdvMode){

                // Mode value 2 is 2 Mbps and value 1 is long range, matching the options added in
                // refreshListView.
                KBeaconsMgr mgr = KBeaconsMgr.sharedBeaconManager(mCtx);
                BeaconFieldEnum fieldEnum = (BeaconFieldEnum)fieldSet;
                // If the phone lacks the PHY for the chosen mode, the change waits on the warning
                // dialog instead of applying at once.
                if(fieldEnum.getEnumValue() == 2 && !mgr.isLe2MPhySupported()){
                    makeSureUpdateSelection(R.string.device_not_support_2mbps, fieldSet);
                    return;

                }else if(fieldEnum.getEnumValue() == 1 && !mgr.isLeCodedPhySupported()){
                    makeSureUpdateSelection(R.string.device_not_support_phycode, fieldSet);
                    return;
                }
            }

            // Supported or unrelated changes are applied immediately.
            copyActivityResultToField(fieldSet);
        }
    }

    /**
     * Warns that the phone lacks the chosen PHY; OK applies the selection anyway, while Cancel has
     * no listener and leaves the field unchanged.
     */
    private void makeSureUpdateSelection(int errMsgId, final BeaconFieldBase fieldSet) {
        new AlertDialog.Builder(mCtx, R.style.AlertDialogStyle)
                .setTitle(R.string.setting_warnning)
                .setMessage(errMsgId)
                .setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs later on the UI thread when OK is pressed, using the captured
                        // field.
                        copyActivityResultToField(fieldSet);
                    }
                })
                .setNegativeButton(R.string.Dialog_Cancel, null).show();
    }
}
