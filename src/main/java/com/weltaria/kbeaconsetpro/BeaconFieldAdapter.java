/*
 * Lists the configuration fields held by a CommonFieldAptInterface, showing each field's name and
 * display string in one of two row layouts, chosen by whether the field is read-only. The row
 * count and each item are read from that interface on every call, so the list shows whatever the
 * owner holds at the moment the adapter is notified.
 */
package com.weltaria.kbeaconsetpro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;

public class BeaconFieldAdapter extends BaseAdapter {
    /**
     * Cached in each row's tag so a recycled row skips findViewById; fieldObject records the field
     * the row last displayed.
     */
    class ViewHolder{
        BeaconFieldBase fieldObject;
        TextView fieldName;
        TextView fieldValue;
    }

    /**
     * Supplies the field count, the fields themselves and the activity context used to inflate new
     * rows.
     */
    private CommonFieldAptInterface ctxAdapter;

    public BeaconFieldAdapter(CommonFieldAptInterface adapterEvtCtx){
        this.ctxAdapter = adapterEvtCtx;
    }

    @Override
    public int getCount() {
        return ctxAdapter.getFieldCount();
    }

    @Override
    public Object getItem(int position) {
        return ctxAdapter.getField(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns: 0 for editable rows, 1 for read-only
        // rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        BeaconFieldBase iBeaconField = (BeaconFieldBase) ctxAdapter.getField(position);
        // A null field falls back to type 0, the same as an editable field.
        return (iBeaconField != null && iBeaconField.isFieldReadOnly()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeaconFieldBase iBeaconField = (BeaconFieldBase) ctxAdapter.getField(position);
        if(iBeaconField == null)
        {
            return null;
        }

        ViewHolder viewHolder = null;
        if(convertView == null) {
            // Read-only fields use a separate layout; getItemViewType makes the list recycle a row
            // only into a row of the same layout.
            if(iBeaconField.isFieldReadOnly()){
                convertView = LayoutInflater.from(ctxAdapter.getActivityContext()).inflate(R.layout.beacon_ele_detail_uncolusure, null);
            }
            else{
                convertView = LayoutInflater.from(ctxAdapter.getActivityContext()).inflate(R.layout.beacon_ele_detail, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.fieldName = convertView.findViewById(R.id.fieldName);
            viewHolder.fieldValue = convertView.findViewById(R.id.fieldValue);
            convertView.setTag(viewHolder);
        }
        else{
            // A recycled row already carries its ViewHolder from setTag, so its widgets are reused
            // and only the text below is rebound.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if(iBeaconField == null)
            return null;
        viewHolder.fieldName.setText(iBeaconField.getFieldName());
        viewHolder.fieldValue.setText(iBeaconField.getFieldUIString());
        // Stored so the row can be traced back to the field it is currently showing.
        viewHolder.fieldObject = iBeaconField;
        return convertView;
    }
}
