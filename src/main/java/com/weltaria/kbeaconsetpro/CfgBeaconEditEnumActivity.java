/*
 * Lets the user choose one value of an enumerated beacon field from a list and returns the edited
 * field to the calling screen. Setup decodes the field from the intent's bundle and finishes
 * immediately when the bundle is missing or does not hold an enum field. Each enum description
 * becomes one option keyed by its enum value, so the list follows the order of
 * getEnumDescriptionArray. Taps update the selected index. The save menu item writes the selected
 * option's value into the field and sends the field's bundle back as the result.
 */
package com.weltaria.kbeaconsetpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldEnum;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconSingleSelection;

public class CfgBeaconEditEnumActivity  extends AppBaseActivity implements CfgSingleElementAdapter.OnItemCheckListener {

    ListView mListView;
    CfgSingleElementAdapter mListViewAdapter;
    BeaconSingleSelection mSingleSelection;
    private BeaconFieldEnum mBeaconField;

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
        if (!(fieldBase instanceof BeaconFieldEnum)) {
            finish();
            return;
        }
        mBeaconField = (BeaconFieldEnum) fieldBase;

        setTitle(mBeaconField.getFieldName());
        final TextView tipTextView = findViewById(R.id.beaconListTips);
        tipTextView.setText(fieldBase.getFieldNotes());

        //创建数据选项
        mSingleSelection = new BeaconSingleSelection();
        for (BeaconFieldEnum.EnumDescription enumDesc: mBeaconField.getEnumDescriptionArray()){
            // Options are keyed by the enum's own values rather than by position, which lets the
            // stored value be matched back to a row below.
            mSingleSelection.addOption(enumDesc.enumValue, enumDesc.enumDescription);
        }

        // Turns the field's current enum value into a list position; for example, a value given by
        // the third description selects index 2.
        int selectIndex = mSingleSelection.findIndexByValue(mBeaconField.getEnumValue());
        mSingleSelection.setSelectIndex(selectIndex);

        // 使用list view显示
        mListView = findViewById(R.id.beaconListView);
        mListViewAdapter = new CfgSingleElementAdapter(this, mSingleSelection);
        mListView.setAdapter(mListViewAdapter);
        mListViewAdapter.setOnItemCheckListener(this);
    }


    @Override
    public void onItemCheck(int index) {
        // An index at or beyond the option count is ignored.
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
                // The option's value is written, not its index: it is the enumValue supplied when
                // the option was added.
                mBeaconField.setEnumValue(selectItem);

                //返回修改后的字段
                final Intent intent = new Intent();
                intent.putExtra(BeaconFieldBase.CFG_BEACON_FIELD, mBeaconField.toBundle());
                setResult(BeaconFieldBase.EDIT_RESULT_OK, intent);

                finish();
                return true;
        }
        // Menu items other than save are handled by the base activity.
        return super.onOptionsItemSelected(item);
    }

}
