/*
 * Lets the user edit one UUID string field passed in as a bundle, either by typing it or by
 * picking one of the preset rows in a radio list. onCreate unpacks the field and fills the edit
 * box. When the current value exactly matches a preset, it also marks that row. A radio click goes
 * through onItemChecked, which overwrites the edit box. Only the edit box text is saved: on the
 * save menu item it is checked with KBUtility.isUUIDString and, if valid, written back into the
 * field and returned to the caller with EDIT_RESULT_OK.
 */
package com.weltaria.kbeaconsetpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltaria.kbeaconlib2.KBUtility;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldString;

public class CfgBeaconEditUUIDActivity extends AppBaseActivity {
    /**
     * Holds the UUID text that is validated and returned on save; radio picks only copy into it,
     * and typing never changes the radio selection.
     */
    EditText mFieldEdit;
    protected BeaconFieldString mBeaconField;
    ListView mListView;
    UuidFieldAdapter mListViewAdapter;

    /**
     * Preset UUIDs shown as radio rows. uuidTitleId holds a string resource id used as the row title,
     * and picking a row copies uuidValue into the edit box.
     */
    public UUIDElement[] UUIDLstValue = new UUIDElement[]{
            new UUIDElement(R.string.uuid_air_locate_name, "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0"),
            new UUIDElement(R.string.uuid_kkm_name, "7777772E-6B6B-6D63-6E2E-636F6D000001")
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfg_ibeacon_uuid);
        Intent intent = getIntent();
        Bundle fieldBundle = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        // Without the field bundle there is nothing to edit, so the screen closes at once with no
        // result set.
        if(fieldBundle == null){
            finish();
            return;
        }

        BeaconFieldBase fieldObj = BeaconFieldBase.objectFromBundle(fieldBundle);
        // The instanceof test also rejects a null result from objectFromBundle, so any field that
        // is not a string field closes the screen.
        if(!(fieldObj instanceof BeaconFieldString)){
            finish();
            return;
        }
        mBeaconField = (BeaconFieldString)fieldObj;
        setTitle(mBeaconField.getFieldName());
        mFieldEdit = findViewById(R.id.beacon_edit_uuid);
        mFieldEdit.setText(mBeaconField.getStringValue());

        //init the uuid list
        mListView = findViewById(R.id.beaconUuidList);
        mListViewAdapter = new UuidFieldAdapter();
        mListView.setAdapter(mListViewAdapter);
        //update the selected index
        int selectedIndex = mListViewAdapter.findUUIDIndexByValue(mBeaconField.getStringValue());
        if(selectedIndex != -1){
            mListViewAdapter.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Called by a row's radio click with that row's index; an index at or past the preset count is
     * ignored and the edit box is left as it was.
     */
    public void onItemChecked(int position){
        if(position >= UUIDLstValue.length){
            return;
        }
        mFieldEdit.setText(UUIDLstValue[position].uuidValue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            //consturct the new field value
            String strUUID = mFieldEdit.getText().toString();
            // An invalid string keeps the activity open after the error dialog; the field is not
            // changed and no result is set.
            if(!KBUtility.isUUIDString(strUUID)){
                new AlertDialog.Builder(CfgBeaconEditUUIDActivity.this, R.style.AlertDialogStyle)
                        .setTitle(R.string.common_error_title)
                        .setMessage(R.string.IBEACON_UUID_FMT_ERROR)
                        .setPositiveButton(R.string.Dialog_OK, null)
                        .show();
                return true;
            }

            // The field is updated only after validation, so the returned bundle holds text that
            // passed isUUIDString.
            mBeaconField.setStringValue(strUUID);
            //return to update field value
            Intent intent = new Intent();
            intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, mBeaconField.toBundle());
            setResult(BeaconFieldBase.EDIT_RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class UUIDElement{
        public int uuidTitleId;
        public String uuidValue;
        public UUIDElement(int titleResId, String valueString){
            uuidTitleId = titleResId;
            uuidValue = valueString;
        }
    }


    /**
     * Adapter over UUIDLstValue that renders one radio row per preset and tracks a single checked
     * row in mSelectIndex, where -1 means none is checked.
     */
    public class UuidFieldAdapter extends BaseAdapter {
        int mSelectIndex = -1;

        int findUUIDIndexByValue(String valueString){
            for(int i=0;i<UUIDLstValue.length;i++){
                if(valueString.equals(UUIDLstValue[i].uuidValue)){
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return UUIDLstValue.length;
        }

        @Override
        public Object getItem(int position) {
            if(position >= UUIDLstValue.length){
                return null;
            }
            return UUIDLstValue[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        void setSelectedIndex(int nIndex){
            mSelectIndex = nIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UUIDViewHolder viewHolder = null;
            if(convertView == null) {
                viewHolder = new UUIDViewHolder();
                // A row is inflated and its click listener attached only when no view is recycled;
                // recycled views keep that listener and learn their current position through the
                // tag set below.
                convertView = LayoutInflater.from(CfgBeaconEditUUIDActivity.this).inflate(R.layout.list_uuid_element, null);
                viewHolder.uuidTitle = convertView.findViewById(R.id.uuid_title);
                viewHolder.uuidValue = convertView.findViewById(R.id.uuid_value);
                viewHolder.rdBtn = convertView.findViewById(R.id.radio_uuid_btn);
                convertView.setTag(viewHolder);

                //register the listen
                viewHolder.rdBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // Record the clicked row, copy its UUID into the edit box, then redraw
                        // every row so the previously checked radio is cleared and only one stays
                        // checked.
                        mSelectIndex = (int)v.getTag();
                        onItemChecked(mSelectIndex);
                        notifyDataSetChanged();
                    }
                });
            }else{
                viewHolder = (UUIDViewHolder)convertView.getTag();
            }

            // The click handler reads the row index from this tag; recycled views must report the
            // current position.
            viewHolder.rdBtn.setTag(position);

            if(position < UUIDLstValue.length) {
                viewHolder.uuidTitle.setText(UUIDLstValue[position].uuidTitleId);
                viewHolder.uuidValue.setText(UUIDLstValue[position].uuidValue);
            }
            // Checked state is set on every bind, because a recycled view may still show the check
            // of the row it held before.
            if(mSelectIndex == position){
                viewHolder.rdBtn.setChecked(true);
            }else{
                viewHolder.rdBtn.setChecked(false);
            }

            return convertView;
        }

        class UUIDViewHolder{
            TextView uuidTitle;
            TextView uuidValue;
            RadioButton rdBtn;
        }
    }
}
