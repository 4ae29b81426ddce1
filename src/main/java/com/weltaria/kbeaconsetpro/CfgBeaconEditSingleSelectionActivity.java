/*
 * Edits a numeric beacon field, either by typing a value or by picking one from a list of preset
 * options. onCreate needs two bundles from the launching intent: the field and a
 * BeaconSingleSelection of options. It marks the option equal to the field's current value and
 * hands the options to CfgSingleElementAdapter, with this activity as the check listener. Picking
 * an option copies its value into the text box, so the box is always what gets saved. Saving
 * parses the text as an int or a float according to the field's data type, verifies it, stores it
 * and returns the field's bundle with EDIT_RESULT_OK.
 */
package com.weltaria.kbeaconsetpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldFloat;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconSingleSelection;
import com.weltaria.kbeaconsetpro.BeaconField.DataType;

public class CfgBeaconEditSingleSelectionActivity extends AppBaseActivity implements CfgSingleElementAdapter.OnItemCheckListener {
    /**
     * Kept as the base type. The int or float subtype is chosen from getDataType before each cast.
     */
    BeaconFieldBase mBeaconField;
    /**
     * The option list shared with the adapter. The selection set here and in onItemCheck is the
     * one the adapter reads.
     */
    BeaconSingleSelection mSingleSelection;
    EditText mFieldEdit;
    ListView mListView;
    CfgSingleElementAdapter mListViewAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cfg_beacon_edit_single_sel);
        Intent intent = getIntent();

        Bundle bundleObj = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        if(bundleObj == null){
            finish();
            return;
        }

        mBeaconField = BeaconFieldBase.objectFromBundle(bundleObj);
        // Unlike the other editors, any decoded field type passes here as long as it is not null.
        if(mBeaconField == null){
            finish();
            return;
        }

        setTitle(mBeaconField.getFieldName());
        mFieldEdit = findViewById(R.id.beacon_edit_input);
        // String.valueOf of the generic value, so the box shows whatever text that value's
        // toString gives.
        mFieldEdit.setText(String.valueOf(mBeaconField.getFieldValue()));
        mFieldEdit.setHint(mBeaconField.getFieldHints());

        TextView txtNotes = findViewById(R.id.beacon_list_notes);
        txtNotes.setText(mBeaconField.getFieldNotes());

        // The options come under their own key. Without them the screen closes even though the
        // field itself decoded.
        bundleObj = intent.getBundleExtra(BeaconSingleSelection.CFG_BEACON_SINGLE_SELECT);
        if(bundleObj == null){
            finish();
            return;
        }

        mSingleSelection = BeaconSingleSelection.objectFromBundle(bundleObj);
        if(mSingleSelection == null){
            finish();
            return;
        }

        //把单选的默认值设为输入框的值相同
        int defSelected = -1;
        // findIndexByValue gives -1 when no option matches, and data types other than float and
        // int leave defSelected at -1, so in those cases nothing is preselected here.
        if(mBeaconField.getDataType() == DataType.DataTypeFloat)
        {
            BeaconFieldFloat fieldObj = (BeaconFieldFloat)mBeaconField;
            defSelected = mSingleSelection.findIndexByValue(fieldObj.getFloatValue());
        }
        else if(mBeaconField.getDataType() == DataType.DataTypeInt){
            BeaconFieldInt fieldObj = (BeaconFieldInt)mBeaconField;
            defSelected = mSingleSelection.findIndexByValue(fieldObj.getIntegerValue());
        }

        // The selection object is changed only when a match was found. Otherwise it keeps whatever
        // selection it arrived with.
        if(defSelected != -1){
            mSingleSelection.setSelected(defSelected);
        }

        mListView = findViewById(R.id.beacon_list_selection);
        mListViewAdapter = new CfgSingleElementAdapter(this, mSingleSelection);
        mListView.setAdapter(mListViewAdapter);
        // From here on, row checks in the list reach onItemCheck below.
        mListViewAdapter.setOnItemCheckListener(this);

    }

    @Override
    public void onItemCheck(int position) {
        // Positions at or past the option count are ignored, so both the selection and the text
        // stay unchanged.
        if(position < mSingleSelection.getCount()){
            mSingleSelection.setSelected(position);
            // Save reads only the text box, so a picked value still goes through parsing and
            // verifyValue like typed text.
            mFieldEdit.setText(String.valueOf(mSingleSelection.getValue(position)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_save:
            {
                String valueStr = mFieldEdit.getText().toString();
                if(mBeaconField.getDataType() == DataType.DataTypeInt){
                    BeaconFieldInt fieldObj = (BeaconFieldInt)mBeaconField;
                    Integer objValue = null;
                    try {
                        // "12" parses, while "12.5" or empty text throws and leaves objValue null.
                        objValue = Integer.valueOf(valueStr);
                    } catch (NumberFormatException e) {
                        // Empty or non-numeric text is refused below like a value out of range.
                    }
                    // The integer path always shows the fixed range message. The float path below
                    // shows the field's error notes first.
                    if(objValue == null || !fieldObj.verifyValue(objValue)){
                        //show error
                        new AlertDialog.Builder(CfgBeaconEditSingleSelectionActivity.this,R.style.AlertDialogStyle)
                                .setTitle(R.string.common_error_title)
                                .setMessage(R.string.field_value_range_error_error)
                                .setPositiveButton(R.string.Dialog_OK,null)
                                .show();
                        return true;
                    }

                    //保存数据，关闭窗口
                    Intent intent= new Intent();
                    // The value is stored before toBundle so the returned bundle carries it.
                    fieldObj.setIntegerValue(objValue);
                    intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, mBeaconField.toBundle());
                    setResult(BeaconFieldBase.EDIT_RESULT_OK, intent);
                    // After finish the float check below is skipped, because the data type is int,
                    // and the handler then returns true.
                    finish();
                }

                if(mBeaconField.getDataType() == DataType.DataTypeFloat){
                    BeaconFieldFloat fieldObj = (BeaconFieldFloat)mBeaconField;
                    Float objValue = null;
                    try {
                        // Float.valueOf accepts both "2.5" and "2". Other text leaves objValue
                        // null.
                        objValue = Float.valueOf(valueStr);
                    } catch (NumberFormatException e) {
                        // Empty or non-numeric text is refused below like a value out of range.
                    }
                    if(objValue == null || !fieldObj.verifyValue(objValue)){
                        //show error
                        String errorMsg = mBeaconField.getErrorNotes();
                        // Empty error notes fall back to the generic range message.
                        if(errorMsg.length() == 0) {
                            errorMsg = getString(R.string.field_value_range_error_error);
                        }

                        new AlertDialog.Builder(CfgBeaconEditSingleSelectionActivity.this,R.style.AlertDialogStyle)
                                .setTitle(R.string.common_error_title)
                                .setMessage(errorMsg)
                                .setPositiveButton(R.string.Dialog_OK,null)
                                .show();
                        return true;
                    }

                    //保存数据，关闭窗口
                    fieldObj.setFloatValue(objValue);
                    Intent intent= new Intent();
                    intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, mBeaconField.toBundle());
                    setResult(BeaconFieldBase.EDIT_RESULT_OK, intent);
                    finish();
                }

                // A field of any other data type reaches here without being saved or closed, yet
                // the menu press is still consumed.
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
