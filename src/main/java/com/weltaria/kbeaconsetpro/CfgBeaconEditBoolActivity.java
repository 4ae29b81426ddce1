/*
 * Lets the user pick one of two labelled choices for a boolean beacon field and hands the edited
 * field back to the calling screen. onCreate rebuilds the field from the intent's bundle and
 * finishes at once if the bundle is absent or holds another field type. It then builds a
 * two-option selection and binds it to the list. Taps move the selected index through onItemCheck.
 * The save menu item turns the selected value back into a boolean, stores it in the field and
 * returns the field's bundle as the activity result.
 */
package com.weltaria.kbeaconsetpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBool;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconSingleSelection;

public class CfgBeaconEditBoolActivity extends AppBaseActivity implements CfgSingleElementAdapter.OnItemCheckListener {

    ListView mListView;
    CfgSingleElementAdapter mListViewAdapter;
    BeaconSingleSelection mSingleSelection;
    /**
     * Set once in onCreate; the same object is changed and re-bundled on save.
     */
    private BeaconFieldBool mBeaconField;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfg_beacon_single_sel);

        // 获取传入的Beacon参数对象
        final Intent intent = getIntent();
        final Bundle bundle = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        if (bundle == null) {
            finish();
            return;
        }

        final BeaconFieldBase fieldBase = BeaconFieldBase.objectFromBundle(bundle);
        if (!(fieldBase instanceof BeaconFieldBool)) {
            finish();
            return;
        }
        mBeaconField = (BeaconFieldBool) fieldBase;

        setTitle(mBeaconField.getFieldName());
        final TextView tipTextView = findViewById(R.id.beaconListTips);
        tipTextView.setText(fieldBase.getFieldNotes());

        //创建数据选项
        mSingleSelection = new BeaconSingleSelection();
        // Option values are fixed at 0 for the false label and 1 for the true label, added in that
        // order, so the false choice is listed first.
        mSingleSelection.addOption(0, mBeaconField.getFalseDesc());
        mSingleSelection.addOption(1, mBeaconField.getTrueDesc());

        Boolean boolValue = mBeaconField.getBoolValue();
        // Maps the current boolean to its option value and then to a list position; a true field
        // gives value 1, which sits at index 1.
        int selectIndex = mSingleSelection.findIndexByValue(boolValue ? 1 : 0);
        mSingleSelection.setSelectIndex(selectIndex);

        // 使用list view显示
        mListView = findViewById(R.id.beaconListView);
        mListViewAdapter = new CfgSingleElementAdapter(this, mSingleSelection);
        mListView.setAdapter(mListViewAdapter);
        mListViewAdapter.setOnItemCheckListener(this);
    }


    @Override
    public void onItemCheck(int index) {
        // Only the upper bound is checked, so an index past the last option leaves the previous
        // selection in place.
        if (index < mSingleSelection.getCount()) {
            mSingleSelection.setSelectIndex(index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_save:
                // 获取用户选择项
                Integer selectItem = mSingleSelection.getSelectValue();
                // No selection counts as value 0, which saves false.
                if (selectItem == null) {
                    selectItem = 0;
                }
                // Any value above 0 means true; with the two options above, only 1 gets here.
                Boolean boolValue = selectItem > 0;
                mBeaconField.setBoolValue(boolValue);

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
