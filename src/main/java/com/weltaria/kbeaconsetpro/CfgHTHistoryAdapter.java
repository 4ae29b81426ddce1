package com.weltaria.kbeaconsetpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltaria.kbeaconlib2.KBSensorHistoryData.KBHumidityRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * class : CfgHTHistoryAdapter
 * describe : one row per humidity record: local date and time, temperature, humidity.
 * Rows are read from the data source on every call, so the list follows it after
 * notifyDataSetChanged.
 */
public class CfgHTHistoryAdapter extends BaseAdapter {
    private HTSensorDataInterface mDataSource;
    private Context mContext;
    // Local time zone of the phone
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public CfgHTHistoryAdapter(Context context, HTSensorDataInterface source) {
        mContext = context;
        mDataSource = source;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_ht_record, viewGroup, false);
            holder = new ViewHolder();
            holder.time = view.findViewById(R.id.ht_record_time);
            holder.temperature = view.findViewById(R.id.ht_record_temperature);
            holder.humidity = view.findViewById(R.id.ht_record_humidity);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        KBHumidityRecord record = mDataSource.get(position);
        // utcTime is in seconds since 1970
        holder.time.setText(mDateFormat.format(new Date(record.getUtcTime() * 1000L)));
        holder.temperature.setText(record.getTemperature() + mContext.getString(R.string.BEACON_TEMP_UINT));
        holder.humidity.setText(record.getHumidity() + mContext.getString(R.string.BEACON_BATTERY_PERCENT_UINT));
        return view;
    }

    class ViewHolder {
        TextView time;
        TextView temperature;
        TextView humidity;
    }
}
