/*
 * Lets the user set a new beacon password that is typed twice. onCreate decodes the field from the
 * launching intent, puts the current password into both boxes and shows the field notes. Saving
 * checks the password with verifyValue, then requires the confirmation box to match it exactly.
 * Only then does it store the password in the field and return the field's bundle with
 * EDIT_RESULT_OK. Either failure shows an error dialog and keeps the screen open.
 */
package com.weltaria.kbeaconsetpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldPassword;

public class CfgBeaconEditPasswordActivity extends AppBaseActivity {
    /**
     * Holds the password that gets saved.
     */
    EditText mFieldEditPwd;
    /**
     * Confirmation box. It only has to equal the first box and is never passed to verifyValue.
     */
    EditText mFieldNewPwdCfm;
    BeaconFieldPassword mBeaconField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfg_beacon_password);

        Intent intent = getIntent();
        Bundle bundleObj = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        if(bundleObj == null){
            finish();
            return;
        }

        BeaconFieldBase beaconField = BeaconFieldBase.objectFromBundle(bundleObj);
        // A null result or any other field type closes the screen without a result.
        if(beaconField instanceof BeaconFieldPassword){
            mBeaconField = (BeaconFieldPassword)beaconField;
        }else{
            finish();
            return;
        }

        mFieldEditPwd = findViewById(R.id.beacon_new_pwd);
        mFieldNewPwdCfm = findViewById(R.id.beacon_new_confirm_pwd);
        // Both boxes start with the same text, so saving without edits passes the match check.
        mFieldEditPwd.setText(mBeaconField.getPassword());
        mFieldNewPwdCfm.setText(mBeaconField.getPassword());

        TextView txtNotes = findViewById(R.id.password_notes);
        txtNotes.setText(mBeaconField.getFieldNotes());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_save:
            {
                String password = mFieldEditPwd.getText().toString();
                String newPwdCfm = mFieldNewPwdCfm.getText().toString();
                // The check runs before the match check, and the dialog always shows
                // password_length_error, whatever reason verifyValue had for refusing.
                if(!mBeaconField.verifyValue(password)){
                    new AlertDialog.Builder(CfgBeaconEditPasswordActivity.this,R.style.AlertDialogStyle).setTitle(R.string.common_error_title)
                            .setMessage(R.string.password_length_error)
                            .setPositiveButton(R.string.Dialog_OK,null)
                            .show();
                    return true;
                }

                // The comparison is exact and case-sensitive, so "abc" and "ABC" do not match.
                if(!newPwdCfm.equals(password)){
                    new AlertDialog.Builder(CfgBeaconEditPasswordActivity.this,R.style.AlertDialogStyle).setTitle(R.string.common_error_title)
                            .setMessage(R.string.password_not_equal)
                            .setPositiveButton(R.string.Dialog_OK,null)
                            .show();
                    return true;
                }

                //数据保存在beaconfield，设置并返回
                Intent intent= new Intent();
                // The password is set before toBundle so the returned bundle holds it.
                mBeaconField.setPassword(password);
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
