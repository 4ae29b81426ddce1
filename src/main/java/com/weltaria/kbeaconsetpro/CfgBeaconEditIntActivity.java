/*
 * Edits one integer beacon field. onCreate rebuilds the field from the launching intent's bundle
 * and shows its current value, hint and notes. The save menu item parses and checks the typed text
 * before writing it back. On success the updated field goes back to the caller as a bundle under
 * the same CFG_BEACON_FIELD key with EDIT_RESULT_OK. On a failed check a dialog appears and the
 * screen stays open with the text as typed.
 */
package com.weltaria.kbeaconsetpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.weltaria.kbeaconlib2.KBUtility;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;

public class CfgBeaconEditIntActivity extends AppBaseActivity {

    EditText mFieldEdit;
    private BeaconFieldInt    mBeaconField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfg_beacon_integer);

        Intent intent = getIntent();
        Bundle bundleObj = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        // With no field bundle there is nothing to edit, so the activity closes at once without
        // setting a result.
        if(bundleObj == null){
            finish();
            return;
        }

        BeaconFieldBase beaconField = BeaconFieldBase.objectFromBundle(bundleObj);
        // instanceof is also false for null, so a bundle that does not decode to an integer field
        // closes the screen as well.
        if(beaconField instanceof BeaconFieldInt){
            mBeaconField = (BeaconFieldInt)beaconField;
        }else{
            finish();
            return;
        }

        setTitle(mBeaconField.getFieldName());
        mFieldEdit = findViewById(R.id.integer_input_value);
        mFieldEdit.setText(String.valueOf(mBeaconField.getIntegerValue()));
        mFieldEdit.setHint(mBeaconField.getFieldHints());

        TextView fieldNotes = findViewById(R.id.integer_input_notes);
        fieldNotes.setText(mBeaconField.getFieldNotes());

    }

    /**
     * Uses the field's own error text and falls back to the generic range message when that text
     * is empty, so both failing checks in the save handler show the same dialog.
     */
    private void showValidFailDialog()
    {
        String errorNotes = mBeaconField.getErrorNotes();
        if(errorNotes.length() == 0) {
            errorNotes = getString(R.string.field_value_range_error_error);
        }
        //show error
        new AlertDialog.Builder(CfgBeaconEditIntActivity.this,R.style.AlertDialogStyle)
                .setTitle(R.string.common_error_title)
                .setMessage(errorNotes)
                .setPositiveButton(R.string.Dialog_OK,null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_save:
            {
                String strValue = mFieldEdit.getText().toString();
                // Text refused here never reaches Integer.valueOf below.
                if(!KBUtility.isNumber(strValue))
                {
                    showValidFailDialog();
                    return true;
                }

                Integer inputValue = Integer.valueOf(strValue);
                // The activity does no range logic of its own; whatever verifyValue refuses gets
                // the same dialog as non-numeric text.
                if(!mBeaconField.verifyValue(inputValue)){
                    showValidFailDialog();
                    return true;
                }

                //保存数据，关闭窗口
                mBeaconField.setIntegerValue(inputValue);
                // The value is stored in the field before toBundle, so the returned bundle carries
                // the new value and not the one that was passed in.
                Intent intent= new Intent();
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, mBeaconField.toBundle());
                setResult(BeaconFieldBase.EDIT_RESULT_OK, intent);
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
