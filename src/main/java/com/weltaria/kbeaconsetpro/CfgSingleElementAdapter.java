/*
 * Backs a list of single-choice options. Each row shows a title from a BeaconSingleSelection and a
 * radio button that is checked only when the row's position equals the selection's current index.
 * A click on a button passes that row's position to OnItemCheckListener, then the whole list is
 * redrawn so every button is reset from the selection.
 */
package com.weltaria.kbeaconsetpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconSingleSelection;

public class CfgSingleElementAdapter extends BaseAdapter {
    private Context mContext;
    private BeaconSingleSelection mSingleSelection;
    /**
     * Optional; while it is null, a click only redraws the list.
     */
    OnItemCheckListener mListener;

    public  CfgSingleElementAdapter(Context context, BeaconSingleSelection singleSelection){
        mContext = context;
        mSingleSelection = singleSelection;
    }

    //定义接口
    public interface OnItemCheckListener{
        public void onItemCheck(int position);
    }

    //接口的set方法,给接口赋值
    public void setOnItemCheckListener(OnItemCheckListener listener){
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mSingleSelection.getCount();
    }

    @Override
    public Object getItem(int position) {
        if (position > mSingleSelection.getCount())
            return null;

        return mSingleSelection.getValue(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView fieldValue;
        RadioButton rdBtn;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated once and then reused, and the click listener is attached only
            // here, so it reads the position from the button's tag instead of capturing pos.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_single_element, null);
            holder = new ViewHolder();
            holder.fieldValue = convertView.findViewById(R.id.single_ele_value);
            holder.rdBtn = convertView.findViewById(R.id.radio_single_ele_btn);

            convertView.setTag(holder);

            holder.rdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    if(mListener != null){
                        mListener.onItemCheck(position);
                    }
                    // Redraws every row, so the previously checked button is cleared and the
                    // button for the current select index is checked.
                    notifyDataSetChanged();
                }
            });
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        //recycled views must report the current position
        holder.rdBtn.setTag(pos);

        //init properties
        if(pos < mSingleSelection.getCount()){
            holder.fieldValue.setText(mSingleSelection.getTitle(pos));
        }


        //init is selected or unselected
        if(mSingleSelection.getSelectIndex() == pos){
            holder.rdBtn.setChecked(true);
        }
        else{
            holder.rdBtn.setChecked(false);
        }

        return convertView;
    }
}
