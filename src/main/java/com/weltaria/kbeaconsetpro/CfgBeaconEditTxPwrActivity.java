/*
 * Chooses a transmit power for an integer beacon field, either from a list of dBm levels or by
 * typing a value. onCreate decodes the field and builds PowerLstValue from the field's maximum and
 * minimum. It then puts the current value in the text box and preselects the matching row. The
 * inner TxPwrFieldAdapter draws one radio row per level and keeps the single selected index, and a
 * radio click calls onItemChecked, which copies that level into the text box. Saving reads the
 * text box, checks it against the field's minimum and maximum, and returns the updated field's
 * bundle with EDIT_RESULT_OK.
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

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;

import java.util.ArrayList;

public class CfgBeaconEditTxPwrActivity extends AppBaseActivity {
    BeaconFieldInt   mBeaconField;
    ListView         mListView;
    EditText         mFieldEdit;
    /**
     * Levels in list order, highest first. The adapter and onItemChecked index straight into it,
     * so a row's position is its list index.
     */
    public ArrayList<PowerElement> PowerLstValue = new ArrayList<PowerElement>(10);
    TxPwrFieldAdapter mListViewAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfg_beacon_txpwr);

        // Looked up before the intent checks. On the early finish paths it simply goes unused.
        mFieldEdit = findViewById(R.id.beacon_edit_tx_pwr);
        Intent intent = getIntent();
        Bundle bundleObj = intent.getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD);
        if(bundleObj == null){
            finish();
            return;
        }

        BeaconFieldBase beaconField = BeaconFieldBase.objectFromBundle(bundleObj);
        if(beaconField instanceof BeaconFieldInt){
            mBeaconField = (BeaconFieldInt)beaconField;
        }else{
            finish();
            return;
        }

        setTitle(mBeaconField.getFieldName());
        //8dBm

        if(mBeaconField.getMaxValue() == 8){
            // The 8 dBm row appears only when the maximum is exactly 8. A maximum of 4 or 10
            // starts the list at 4.
            PowerLstValue.add(new PowerElement(8,this.getString(R.string.cfg_tx_pwr_8Bm_tip)));
        }

        // These seven levels, 4 down to -20 in steps of 4, are always listed, whatever the field's
        // range.
        PowerLstValue.add( new PowerElement(4, this.getString(R.string.cfg_tx_pwr_4dBm_tip)));
        PowerLstValue.add( new PowerElement(0, this.getString(R.string.cfg_tx_pwr_0dBm_tip)));
        PowerLstValue.add( new PowerElement(-4, this.getString(R.string.cfg_tx_pwr_neg4dBm_tip)));
        PowerLstValue.add( new PowerElement(-8, this.getString(R.string.cfg_tx_pwr_neg8dBm_tip)));
        PowerLstValue.add( new PowerElement(-12, this.getString(R.string.cfg_tx_pwr_neg12dBm_tip)));
        PowerLstValue.add( new PowerElement(-16, this.getString(R.string.cfg_tx_pwr_neg16dBm_tip)));
        PowerLstValue.add( new PowerElement(-20, this.getString(R.string.cfg_tx_pwr_neg20dBm_tip)));

        // A minimum below -20 adds one last row for that exact minimum. For example, a minimum of
        // -40 gives a row reading -40dBm, while a minimum of -20 or higher adds nothing.
        if(mBeaconField.getMinValue() < -20) {
            PowerLstValue.add(new PowerElement(mBeaconField.getMinValue(), this.getString(R.string.cfg_tx_pwr_neg30dBm_tip)));
        }

        //textview
        mFieldEdit.setText(String.valueOf(mBeaconField.getIntegerValue()));

        //list
        mListView = findViewById(R.id.beaconTxPowerList);
        // The adapter reads PowerLstValue from the outer activity, so the list has to be complete
        // before the adapter is attached.
        mListViewAdapter = new TxPwrFieldAdapter();
        mListView.setAdapter(mListViewAdapter);

        //设置选项
        int fieldValue = mBeaconField.getIntegerValue();
        // With a maximum of 8 and a current value of -8 the index is 4 (8, 4, 0, -4, -8). With a
        // maximum of 4 it is 3. A value not in the list, such as 3, leaves no row checked while
        // the text box still shows 3.
        int selIndex = mListViewAdapter.findIndexByValue(fieldValue);
        if(selIndex != -1) {
            // Set during onCreate without notifyDataSetChanged. Each row reads mSelectIndex
            // whenever it is bound.
            mListViewAdapter.setSelectedIndex(selIndex);
        }
    }

    /**
     * Only the text box changes here. The adapter has already recorded the index itself before
     * calling this.
     */
    public void onItemChecked(int nPos){
        if(nPos < PowerLstValue.size()) {
            mFieldEdit.setText(String.valueOf(PowerLstValue.get(nPos).mTxPower));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_save:
            {
                Integer nPwr = null;
                try {
                    nPwr = Integer.valueOf(mFieldEdit.getText().toString());
                } catch (NumberFormatException e) {
                    // Empty or non-numeric text gets the same message as a value out of range.
                }
                // The bounds come from the field and not from the list. So a typed in-range value
                // such as 3 is saved even though no row shows it, and unparsable text arrives here
                // as null.
                if(nPwr == null || nPwr < mBeaconField.getMinValue() || nPwr > mBeaconField.getMaxValue())
                {
                    // The message resource is formatted with the minimum first, then the maximum.
                    String errorNotes = String.format(getString(R.string.BEACON_ADV_Pwr_lvls_ERROR),mBeaconField.getMinValue(),mBeaconField.getMaxValue());
                    new AlertDialog.Builder(this,R.style.AlertDialogStyle)
                            .setTitle(R.string.common_error_title)
                            .setMessage(errorNotes)
                            .setPositiveButton(R.string.Dialog_OK,null)
                            .show();
                    return true;
                }

                //保存数据，关闭窗口
                mBeaconField.setIntegerValue(nPwr);
                // The value was stored just above, before toBundle, so the returned bundle carries
                // it.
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

    /**
     * One list row: a power value in dBm and the text shown beside it.
     */
    public class PowerElement
    {
        public int mTxPower;
        public String mPowerDesc;
        public PowerElement(int txPower, String pwrDesc){
            mTxPower = txPower;
            mPowerDesc = pwrDesc;
        }
    }

    public class TxPwrFieldAdapter extends BaseAdapter {

        /**
         * Index of the checked row. -1 means none is checked.
         */
        int mSelectIndex = -1;

        TxPwrFieldAdapter() {
        }

        /**
         * Linear search that returns the first index whose level equals value, or -1 when no level
         * matches.
         */
        int findIndexByValue(int value){
            for(int i = 0; i < PowerLstValue.size(); i++){
                if(value == PowerLstValue.get(i).mTxPower){
                    return i;
                }
            }

            return -1;
        }

        @Override
        public int getCount() {
            return PowerLstValue.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            if (position >= PowerLstValue.size()) {
                return null;
            }
            return PowerLstValue.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //选中某项时调用的方法
        void setSelectedIndex(int index){
            this.mSelectIndex=index;
        }

        //新建或重用列表项的方法
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final TxPwrViewHolder holder;
            // A new row view is inflated and its holder built only here. The click listener is
            // also attached only here, so recycled views keep both.
            if (convertView == null) {
                // 将自定义好的布局文件设置给converView
                view = LayoutInflater.from(CfgBeaconEditTxPwrActivity.this).inflate(R.layout.list_tx_pwr_element, null);
                // 新建ViewHolder，将布局文件中得组件加入到ViewHolder中
                holder = new TxPwrViewHolder();
                holder.txPower = view.findViewById(R.id.field_tx_power);
                holder.powerDesc = view.findViewById(R.id.field_tx_power_desc);
                holder.rdBtn = view.findViewById(R.id.radio_uuid_btn);
                // 将holder绑定到converView
                view.setTag(holder);

                //为对应的按钮绑定事件对象
                holder.rdBtn.setOnClickListener(new View.OnClickListener(){
                    // One listener serves every position a recycled row later shows, so it reads
                    // the position from the button's tag instead of capturing it.
                    public void onClick(View v) {
                        // The position comes from the tag stored when the row view was last bound.
                        mSelectIndex=(Integer)v.getTag();
                        onItemChecked(mSelectIndex);
                        // 更新listview显示
                        TxPwrFieldAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                view = convertView;
                holder = (TxPwrViewHolder) view.getTag();
            }

            //recycled views must report the current position
            holder.rdBtn.setTag(position);

            // Guards the text lookup. The radio state below is still set for any position.
            if(position < PowerLstValue.size()){
                holder.txPower.setText(PowerLstValue.get(position).mTxPower + "dBm");
                holder.powerDesc.setText(PowerLstValue.get(position).mPowerDesc);
            }

            // Only the row equal to mSelectIndex is checked. Recycled rows are unchecked
            // explicitly, or they would keep the state of the row they last showed.
            if (mSelectIndex == position) {
                holder.rdBtn.setChecked(true);
            } else {
                holder.rdBtn.setChecked(false);
            }

            return view;
        }

        /**
         * Caches the row's three child views so that recycled rows skip findViewById.
         */
        class TxPwrViewHolder {
            TextView  txPower;
            TextView  powerDesc;
            RadioButton rdBtn;
        }
    }
}
