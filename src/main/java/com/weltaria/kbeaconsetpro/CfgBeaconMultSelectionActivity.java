/*
 * Edits one integer field by letting the user tick options in a list, with the field's integer
 * value kept in step with a BeaconMultipleSelection passed in a second bundle. onCreate needs both
 * bundles, seeds the selection from the field's current value, and hands that same selection
 * object to CfgCheckboxAdapter, which changes it as boxes are ticked. Saving reads the selection's
 * value back, rejects zero unless an empty selection is allowed, and returns the updated field
 * with EDIT_RESULT_OK.
 */
package com.weltaria.kbeaconsetpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconMultipleSelection;

/*
   CfgBeaconMultSelectionActivity: select several options from a list
 */
public class CfgBeaconMultSelectionActivity extends AppBaseActivity {
    ListView mListView;
    CfgCheckboxAdapter mListViewAdapter;
    private BeaconFieldInt mBeaconField;
    BeaconMultipleSelection mMultipleSelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle fieldBundle = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        if(fieldBundle == null){
            finish();
            return;
        }

        BeaconFieldBase fieldObj = BeaconFieldBase.objectFromBundle(fieldBundle);
        if(!(fieldObj instanceof BeaconFieldInt)){
            finish();
            return;
        }
        mBeaconField = (BeaconFieldInt)fieldObj;
        setTitle(mBeaconField.getFieldName());

        //check the selection
        Bundle selectionBundle = intent.getBundleExtra(BeaconMultipleSelection.CFG_BEACON_MUL_SELECT);
        // The options come from a second bundle; without it, or if it cannot be rebuilt, the
        // screen closes with no result.
        if(selectionBundle == null){
            finish();
            return;
        }
        mMultipleSelection = BeaconMultipleSelection.objectFromBundle(selectionBundle);
        if(mMultipleSelection == null){
            finish();
            return;
        }
        // Seeded before the adapter is built, so the boxes first drawn match the field's current
        // value.
        mMultipleSelection.setSelectedValue(mBeaconField.getIntegerValue());
        setContentView(R.layout.activity_cfg_beacon_single_sel);
        TextView txEditTips = findViewById(R.id.beaconListTips);
        txEditTips.setText(mBeaconField.getFieldNotes());

        //init the selection list
        mListView = findViewById(R.id.beaconListView);
        mListViewAdapter = new CfgCheckboxAdapter(this, mMultipleSelection);
        mListView.setAdapter(mListViewAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            //consturct the new field value
            int selectedValue = mMultipleSelection.getSelectedValue();
            // Zero is rejected unless isAllowedSelectionNull is true; the screen then stays open
            // with a toast and the field is left unchanged.
            if(!mMultipleSelection.isAllowedSelectionNull() && selectedValue == 0) {
                toastShow(R.string.DEVICE_SENSOR_INPUT_INVALID);
                return true;
            }

            mBeaconField.setIntegerValue(selectedValue);

            //return to update field value
            Intent intent = new Intent();
            intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, mBeaconField.toBundle());
            setResult(BeaconFieldBase.EDIT_RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
