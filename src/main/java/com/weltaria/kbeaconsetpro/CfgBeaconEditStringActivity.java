/*
 * Edits one string beacon field. onCreate decodes the field from the launching intent and shows
 * its current text, hint and notes. The save item checks the typed text with verifyValue, then
 * stores it and returns the field's bundle with EDIT_RESULT_OK. A failed check shows a dialog and
 * leaves the screen open with the text as typed.
 */
package com.weltaria.kbeaconsetpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldString;

public class CfgBeaconEditStringActivity extends AppBaseActivity {

    protected EditText         mFieldEdit;
    protected BeaconFieldString mBeaconField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfg_beacon_string);

        Intent intent = getIntent();
        Bundle bundleObj = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        if(bundleObj == null){
            finish();
            return;
        }

        BeaconFieldBase beaconField = BeaconFieldBase.objectFromBundle(bundleObj);
        // A null result or any other field type closes the screen without a result.
        if(beaconField instanceof BeaconFieldString){
            mBeaconField = (BeaconFieldString)beaconField;
        }else{
            finish();
            return;
        }

        setTitle(mBeaconField.getFieldName());
        mFieldEdit = findViewById(R.id.string_input_value);

        mFieldEdit.setText(mBeaconField.getStringValue());
        mFieldEdit.setHint(mBeaconField.getFieldHints());

        TextView fieldNotes = findViewById(R.id.string_input_notes);
        fieldNotes.setText(mBeaconField.getFieldNotes());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_save:
            {
                String strValue = mFieldEdit.getText().toString();
                // The text is checked exactly as typed, with no trimming, so leading or trailing
                // spaces count toward whatever verifyValue tests.
                if(!mBeaconField.verifyValue(strValue)){
                    //show error
                    String errorMsg = mBeaconField.getErrorNotes();
                    // When the field has no error notes of its own, the string length message is
                    // used instead.
                    if(errorMsg.length() == 0) {
                        errorMsg = getString(R.string.field_string_length_error);
                    }

                    new AlertDialog.Builder(CfgBeaconEditStringActivity.this,R.style.AlertDialogStyle)
                            .setTitle(R.string.common_error_title)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.Dialog_OK,null)
                            .show();
                    return true;
                }

                //保存数据，关闭窗口
                mBeaconField.setStringValue(strValue);
                // The text is stored before toBundle so the returned bundle carries it.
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
