/*
 * List adapter that draws one checkbox row per option of a BeaconMultipleSelection and writes the
 * user's ticks straight into that object. Count, titles and checked states are all read from the
 * selection on each bind, so the object passed to the constructor is both the data source and the
 * place results end up. The activity that owns it reads the final value from it.
 */
package com.weltaria.kbeaconsetpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconMultipleSelection;

public class CfgCheckboxAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Shared with the owning activity; setSelected calls made here change the object that activity
     * reads on save.
     */
    private BeaconMultipleSelection mSelectOptions;

    public CfgCheckboxAdapter(Context context,  BeaconMultipleSelection selection) {
        mContext = context;
        mSelectOptions = selection;
    }

    @Override
    public int getCount() {
        return mSelectOptions.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mSelectOptions.getValue(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            //layout inflater from resource to convent view
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mutiple_element, null);

            holder = new ViewHolder();
            holder.fieldValue = convertView.findViewById(R.id.muitiple_ele_value);
            holder.chkFieldBtn = convertView.findViewById(R.id.checkbox_multiple_ele);
            convertView.setTag(holder);

            holder.chkFieldBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Calling setChecked during getView also fires this listener; only a change
                    // from the user's press is written back, so rebinding a recycled row cannot
                    // alter the selection.
                    if(buttonView.isPressed()){
                        int nSelIndex = (int)buttonView.getTag();
                        if(nSelIndex <= mSelectOptions.getCount()){
                            mSelectOptions.setSelected(nSelIndex, isChecked);
                        }
                    }
                }
            });
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        //recycled views must report the current position
        holder.chkFieldBtn.setTag(position);
        holder.fieldValue.setText(mSelectOptions.getTitle(position));
        // Checked state is reapplied on each bind so a recycled row shows its new option's state,
        // not that of the row it held before.
        holder.chkFieldBtn.setChecked(mSelectOptions.isSelected(position));
        return convertView;
    }

    class ViewHolder
    {
        TextView fieldValue;
        CheckBox chkFieldBtn;
    }

}
