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
    BeaconMultipleSelection mMutipleSelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle fieldBundle = intent.getBundleExtra("CFG_BEACON_FIELD");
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
        Bundle muleBundle = intent.getBundleExtra("CFG_BEACON_MUL_SELECT");
        if(muleBundle == null){
            finish();
            return;
        }
        mMutipleSelection = BeaconMultipleSelection.objectFromBundle(muleBundle);
        if(mMutipleSelection == null){
            finish();
            return;
        }
        // The field's integer value seeds which options start checked, and saving reads the
        // combined value back from the selection.
        mMutipleSelection.setSelectedValue(mBeaconField.getIntegerValue());
        setContentView(R.layout.activity_cfg_beacon_single_sel);
        TextView txEditTips = findViewById(R.id.beaconListTips);
        txEditTips.setText(mBeaconField.getFieldNotes());

        //init the selection list
        mListView = findViewById(R.id.beaconListView);
        mListViewAdapter = new CfgCheckboxAdapter(this, mMutipleSelection);
        mListView.setAdapter(mListViewAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            //consturct the new field value
            int selectedValue = mMutipleSelection.getSelectedValue();
            // A value of 0 means nothing is selected. It is refused unless the selection allows an
            // empty choice.
            if(!mMutipleSelection.isAllowedSelectionNull() && selectedValue == 0) {
                toastShow(R.string.DEVICE_SENSOR_INPUT_INVALID);
                return true;
            }

            mBeaconField.setIntegerValue(selectedValue);

            //return to update field value
            Intent intent = new Intent();
            intent.putExtra("CFG_BEACON_FIELD", mBeaconField.toBundle());
            setResult(1, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
