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

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.weltaria.kbeaconlib2.KBException;
import com.weltaria.kbeaconlib2.KBTriggerAction;
import com.weltaria.kbeaconlib2.KBTriggerType;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldEnum;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconMultipleSelection;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import java.util.ArrayList;

/**
 * Edits one trigger of the beacon whose MAC comes in "DEVICE_MAC_ADDRESS". The trigger index is
 * the field tag of the enum bundle in "CFG_BEACON_FIELD". Edits stay local until the upload menu
 * item writes the trigger to the device.
 */
public class CfgTriggerActivity extends AppBaseActivity implements CommonFieldAptInterface, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "CfgTrigger";
    private static final int MAX_ADV_SLOT_NUM = 5;

    private KBeacon mBeaconDevice;
    private int mTriggerIndex;
    private BeaconFieldAdapter mListViewAdapter;
    private ArrayList<BeaconFieldBase> mFieldArray = new ArrayList<>(5);
    private ProgressDialog mProgressDialog;

    ListView mListView;

    /**
     * Fills the enum with "disabled" (0) and one entry per trigger type the beacon supports: bit
     * (1 << type) of the trigger capability is set for each supported type.
     */
    public static void updateTriggerTypeEnum(BeaconFieldEnum enumField, Activity ctx, KBCfgCommon commonCfg) {
        enumField.addEnum(ctx.getString(R.string.trigger_type_disabled), KBTriggerType.TriggerNull);

        int[] typeNames = {0, R.string.trigger_type_motion, R.string.trigger_type_button,
                R.string.trigger_type_temp_above, R.string.trigger_type_humidity_above};
        int capability = commonCfg.getTrigCapability();
        for (int type = KBTriggerType.AccMotion; type <= KBTriggerType.HTHumidityAbove; type++) {
            if ((capability & (1 << type)) != 0) {
                enumField.addEnum(ctx.getString(typeNames[type]), type);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String macAddress = getIntent().getStringExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS);
        Bundle fieldBundle = getIntent().getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        if (macAddress == null || fieldBundle == null) {
            finish();
            return;
        }
        mBeaconDevice = KBeaconsMgr.sharedBeaconManager(this).getBeacon(macAddress);
        if (mBeaconDevice == null) {
            finish();
            return;
        }

        //the list row gives the trigger index and the title
        BeaconFieldBase triggerField = BeaconFieldBase.objectFromBundle(fieldBundle);
        mTriggerIndex = triggerField.getFieldTag();
        setTitle(triggerField.getFieldName());
        setContentView(R.layout.beacon_detail_config);

        mListView = findViewById(R.id.beaconDetailList);
        mListViewAdapter = new BeaconFieldAdapter(this);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(this);

        updateInitView();
    }

    /**
     * Builds the rows from the beacon's trigger, or from a disabled trigger when there is none.
     */
    public void updateInitView() {
        mFieldArray.clear();
        int triggerType = KBTriggerType.TriggerNull;
        int triggerAction = KBTriggerAction.Advertisement;
        int triggerAdvSlot = 0;
        int triggerPara = 0;
        KBCfgTrigger triggerCfg = mBeaconDevice.getTriggerCfgByIndex(mTriggerIndex);
        if (triggerCfg != null) {
            triggerType = triggerCfg.getTriggerType();
            if (triggerCfg.getTriggerAction() != null) {
                triggerAction = triggerCfg.getTriggerAction();
            }
            if (triggerCfg.getTriggerAdvSlot() != null) {
                triggerAdvSlot = triggerCfg.getTriggerAdvSlot();
            }
            if (triggerCfg.getTriggerPara() != null) {
                triggerPara = triggerCfg.getTriggerPara();
            }
        }

        BeaconFieldEnum typeField = new BeaconFieldEnum(getString(R.string.advertisement_on_trigger_type),
                FieldType.FieldTriggerType, triggerType);
        updateTriggerTypeEnum(typeField, this, mBeaconDevice.getCommonCfg());
        mFieldArray.add(typeField);

        BeaconFieldInt actionField = new BeaconFieldInt(getString(R.string.trigger_action_title),
                FieldType.FieldTriggerAction, triggerAction);
        actionField.setFieldNotes(getString(R.string.trigger_action_notes));
        mFieldArray.add(actionField);

        BeaconFieldEnum slotField = new BeaconFieldEnum(getString(R.string.trigger_adv_slot_title),
                FieldType.FieldTriggerAdvSlot, triggerAdvSlot);
        for (int slot = 0; slot < MAX_ADV_SLOT_NUM; slot++) {
            slotField.addEnum(getString(R.string.trigger_adv_slot_item, slot), slot);
        }
        mFieldArray.add(slotField);

        BeaconFieldInt paraField = new BeaconFieldInt(getString(R.string.trigger_para_title),
                FieldType.FieldTriggerPara, triggerPara);
        paraField.setFieldNotes(getString(R.string.trigger_para_notes));
        mFieldArray.add(paraField);

        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return true;
    }

    /**
     * Builds the trigger to write from the current row values.
     */
    public KBCfgTrigger collectTriggerPara() {
        Integer type = (Integer) getAttributeByType(FieldType.FieldTriggerType).getFieldValue();
        KBCfgTrigger triggerCfg = new KBCfgTrigger(mTriggerIndex, type);
        triggerCfg.setTriggerAction((Integer) getAttributeByType(FieldType.FieldTriggerAction).getFieldValue());
        triggerCfg.setTriggerAdvSlot((Integer) getAttributeByType(FieldType.FieldTriggerAdvSlot).getFieldValue());
        triggerCfg.setTriggerPara((Integer) getAttributeByType(FieldType.FieldTriggerPara).getFieldValue());
        return triggerCfg;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_upload) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle(getString(R.string.upload_write_parameters));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            mBeaconDevice.modifyConfig(collectTriggerPara(), new KBeacon.ActionCallback() {
                @Override
                public void onActionComplete(boolean bConfigSuccess, KBException error) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    if (bConfigSuccess) {
                        new AlertDialog.Builder(CfgTriggerActivity.this, R.style.AlertDialogStyle)
                                .setTitle(R.string.upload_data_title)
                                .setMessage(R.string.upload_data_success)
                                .setPositiveButton(R.string.Dialog_OK, null)
                                .show();
                    } else {
                        toastShow("config failed for error:" + error.errorCode + ", suberror:" + error.subErrorCode);
                    }
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BeaconFieldBase fieldObj = mFieldArray.get(position);
        if (fieldObj == null) {
            Log.e(LOG_TAG, "beacon field not exist:" + position);
            return;
        }

        Intent intent;
        switch (fieldObj.getFieldType()) {
            case FieldTriggerType:
            case FieldTriggerAdvSlot:
                intent = new Intent(this, CfgBeaconEditEnumActivity.class);
                break;
            case FieldTriggerAction: {
                //the action is a bitmask of advertise and alert, at least one is needed
                BeaconMultipleSelection selection = new BeaconMultipleSelection();
                selection.addOption(KBTriggerAction.Advertisement, false, getString(R.string.trigger_action_advertise));
                selection.addOption(KBTriggerAction.Alert, false, getString(R.string.trigger_action_alert));
                selection.setAllowedSelectionNull(false);
                intent = new Intent(this, CfgBeaconMultSelectionActivity.class);
                intent.putExtra(BeaconMultipleSelection.CFG_BEACON_MUL_SELECT, selection.toBundle());
                break;
            }
            case FieldTriggerPara:
                intent = new Intent(this, CfgBeaconEditIntActivity.class);
                break;
            default:
                return;
        }
        intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, fieldObj.toBundle());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only result code 1 from an editor carries an updated field.
        if (resultCode == BeaconFieldBase.EDIT_RESULT_OK) {
            Bundle fieldBundle = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
            if (fieldBundle == null) {
                return;
            }
            BeaconFieldBase fieldObj = BeaconFieldBase.objectFromBundle(fieldBundle);
            if (fieldObj == null) {
                return;
            }

            BeaconFieldBase lastFieldObj = getAttributeByType(fieldObj.getFieldType());
            if (lastFieldObj != null) {
                lastFieldObj.copyValue(fieldObj.getFieldValue());
                mListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    public BeaconFieldBase getAttributeByType(FieldType fieldType) {
        for (int i = 0; i < mFieldArray.size(); i++) {
            BeaconFieldBase itemObj = mFieldArray.get(i);
            if (itemObj.getFieldType() == fieldType) {
                return itemObj;
            }
        }
        return null;
    }

    @Override
    public int getFieldCount() {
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
