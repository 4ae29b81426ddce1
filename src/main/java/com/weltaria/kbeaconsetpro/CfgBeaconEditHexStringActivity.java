/*
 * Edits a beacon field as a hexadecimal string by reusing the text-entry screen it extends,
 * changing only what save does. On save, the entered text must first pass the field's verifyValue
 * check and then KBUtility.isHexString. Each failure shows its own error dialog and keeps the
 * screen open.
 */
package com.weltaria.kbeaconsetpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.weltaria.kbeaconlib2.KBUtility;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;

public class CfgBeaconEditHexStringActivity extends CfgBeaconEditStringActivity{

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // All setup comes from the parent; this class adds no state of its own.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_save:
                // 获取用户输入
                String strData = mFieldEdit.getText().toString();

                // 检查字段长度是否有效
                if (!mBeaconField.verifyValue(strData)) {
                    new AlertDialog.Builder(CfgBeaconEditHexStringActivity.this, R.style.AlertDialogStyle)
                            .setTitle(R.string.common_error_title)
                            .setMessage(R.string.field_string_length_error)
                            .setPositiveButton(R.string.Dialog_OK, null)
                            .show();
                    // Returning true consumes the save tap without finishing, so the user can
                    // correct the text after dismissing the dialog.
                    return true;
                }

                //检查字段内容是否有效
                if (!KBUtility.isHexString(strData)){
                    new AlertDialog.Builder(CfgBeaconEditHexStringActivity.this, R.style.AlertDialogStyle)
                            .setTitle(R.string.common_error_title)
                            .setMessage(R.string.field_hex_error)
                            .setPositiveButton(R.string.Dialog_OK, null)
                            .show();
                    return true;
                }

                // The value is stored only after both checks pass, so a rejected entry leaves the
                // field unchanged.
                mBeaconField.setStringValue(strData);

                //返回修改后的字段
                final Intent intent = new Intent();
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, mBeaconField.toBundle());
                setResult(BeaconFieldBase.EDIT_RESULT_OK, intent);

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
