/*
 * Renders each scanned beacon as one list row, taking the rows from a ListDataSource that the
 * owner supplies. getCount and getItem pass straight through to the source. getView fills a new or
 * recycled row whose child views are cached in a ViewHolder stored as the view's tag. Every row
 * shows the name, RSSI, MAC address and battery. Below those, one section per advertisement kind
 * (iBeacon, Eddystone UID, TLM, sensor, URL) is made visible only when the beacon holds that
 * packet. Otherwise the section is set to GONE, so a recycled row never shows a section left over
 * from another beacon.
 */
package com.weltaria.kbeaconsetpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaria.kbeaconlib2.KBAdvPackage.KBAccSensorValue;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketEddyTLM;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketEddyUID;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketEddyURL;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketIBeacon;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketSensor;
import com.weltaria.kbeaconlib2.KBeacon;

import java.util.Locale;

/**
 * class : LeDeviceListAdapter
 * describe : the class is LeDevice class adapter
 */
public class LeDeviceListAdapter extends BaseAdapter {
    /**
     * The adapter keeps no copy of the beacon list, so the count and items come from the source
     * each time they are asked for.
     */
    private ListDataSource mDataSource; //list data source
    private Context mContext;

    public LeDeviceListAdapter (Context context, ListDataSource source) {
        mContext = context;
        mDataSource = source;
    }

    @Override
    public int getCount() {
        return mDataSource.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.getBeaconDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever the source reorders its
        // beacons.
        return position;
    }

    // display view of all beacon devices
    // to optimize the refresh efficiency of the listview, it is designed like this
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // General ListView optimization code
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets them
        // back from the holder in its tag, which avoids a findViewById pass on every bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listitem_device, null);
            holder = new ViewHolder();
            // find the View control
            holder.deviceName = view.findViewById(R.id.txt_beacon_adv_name);
            holder.rssiState  = view.findViewById(R.id.txt_beacon_adv_rssi);
            holder.deviceMacAddr   = view.findViewById(R.id.beacon_mac_address);
            holder.deviceBattery = view.findViewById(R.id.txt_beacon_adv_battery_percent);

            holder.deviceTLMLay = view.findViewById(R.id.beacon_tlm_type);
            holder.deviceTLMAdvCount = view.findViewById(R.id.txt_beacon_adv_count);
            holder.deviceTLMAdvTime = view.findViewById(R.id.txt_beacon_adv_time);
            holder.deviceTLMBatteryLvl = view.findViewById(R.id.txt_beacon_adv_battery_level);
            holder.deviceTLMTemperature = view.findViewById(R.id.txt_beacon_adv_temperature);

            holder.deviceIBeaconLay = view.findViewById(R.id.beacon_ibeacon_type);
            holder.deviceIBeaconUUID = view.findViewById(R.id.txt_beacon_adv_uuid);
            holder.deviceIBeaconMajor = view.findViewById(R.id.txt_beacon_adv_major);
            holder.deviceIBeaconMinor = view.findViewById(R.id.txt_beacon_adv_minor);
            holder.deviceIBeaconRefPower = view.findViewById(R.id.txt_beacon_ibeacon_ref_power);

            holder.deviceURLLay = view.findViewById(R.id.beacon_url_type);
            holder.deviceURLAddress = view.findViewById(R.id.txt_beacon_adv_url);
            holder.deviceURLRefPower = view.findViewById(R.id.txt_beacon_url_ref_power);

            holder.deviceUidLay = view.findViewById(R.id.beacon_uid_type);
            holder.deviceUIDNid = view.findViewById(R.id.txt_beacon_adv_nid);
            holder.deviceUIDSid = view.findViewById(R.id.txt_beacon_adv_sid);
            holder.deviceUIDRefPower = view.findViewById(R.id.txt_beacon_uid_ref_power);

            holder.deviceSensorLay = view.findViewById(R.id.beacon_ksensor_type);
            holder.deviceSensorVoltage = view.findViewById(R.id.txt_beacon_adv_sensor_batt_level);
            holder.deviceSensorTemp = view.findViewById(R.id.txt_beacon_adv_sensor_temperature);
            holder.deviceHumidityLay = view.findViewById(R.id.beacon_humidity_layout);
            holder.deviceSensorHumidity = view.findViewById(R.id.txt_beacon_adv_sensor_humidity);
            holder.deviceAccLay = view.findViewById(R.id.beacon_acc_layout);
            holder.deviceSensorAcc = view.findViewById(R.id.txt_beacon_adv_sensor_acc);

            holder.deviceWatchCutOffLay = view.findViewById(R.id.beacon_watch_cutoff_lay);
            holder.deviceSensorCutoff = view.findViewById(R.id.txt_beacon_adv_sensor_watch_cutoff);

            view.setTag(holder); //save the data to the View
        } else {
            holder = (ViewHolder) view.getTag(); //get the data from the View
        }

        //get beacon device and display data
        KBeacon beaconDevice = mDataSource.getBeaconDevice(position);
        if(beaconDevice == null) {
            return null;
        }

        //display devie name
        if(beaconDevice.getName() != null && beaconDevice.getName().length() > 0){
            // A non-empty name is shown as is; a null or empty name falls back to the
            // invalid-value string.
            holder.deviceName.setText(beaconDevice.getName());
        }
        else{
            holder.deviceName.setText(R.string.BEACON_INVALID_VALUE);
        }

        //display rssi
        if(beaconDevice.getRssi() != null){
            // The RSSI number is followed directly by the unit string; for example, -65 becomes
            // "-65" plus the unit text.
            String rssiText = beaconDevice.getRssi() + mContext.getString(R.string.BEACON_RSSI_UINT);
            holder.rssiState.setText(rssiText);
        }
        else{
            // The text must be cleared explicitly, because a recycled view would otherwise still
            // show the previous beacon's RSSI.
            holder.rssiState.setText("");
        }

        holder.deviceMacAddr.setText(mContext.getString(R.string.BEACON_MAC_ADDRESS) + beaconDevice.getMac());
        String invalidBatText = mContext.getString(R.string.BEACON_BATTERY) + mContext.getString(R.string.BEACON_INVALID_VALUE);
        // A known battery value becomes label, number and percent unit; a null value becomes label
        // plus the invalid-value string.
        String percentText = (beaconDevice.getBatteryPercent() != null)?
                (mContext.getString(R.string.BEACON_BATTERY) + beaconDevice.getBatteryPercent() + mContext.getString(R.string.BEACON_BATTERY_PERCENT_UINT))
                :invalidBatText;
        holder.deviceBattery.setText(percentText);

        //parse iBeacon param
        KBAdvPacketIBeacon iBeaconAdv = (KBAdvPacketIBeacon)beaconDevice.getAdvPacketByType(5);
        // The type code picks which stored advertisement is fetched, and the result is cast to the
        // matching packet class. Null means the beacon has no packet of that kind. Each section
        // below follows this pattern of showing and filling the section, or setting it to GONE.
        if(iBeaconAdv != null){
            holder.deviceIBeaconLay.setVisibility(View.VISIBLE);
            holder.deviceIBeaconMajor.setText(String.valueOf(iBeaconAdv.getMajorID()));
            holder.deviceIBeaconMinor.setText(String.valueOf(iBeaconAdv.getMinorID()));
            holder.deviceIBeaconUUID.setText(iBeaconAdv.getUuid());

            String sRefPower = iBeaconAdv.getRefTxPower() + mContext.getString(R.string.BEACON_RSSI_UINT);
            holder.deviceIBeaconRefPower.setText(sRefPower);
        }
        else{
            holder.deviceIBeaconLay.setVisibility(View.GONE);
        }

        //parse uid beacon param
        KBAdvPacketEddyUID uidBeacon = (KBAdvPacketEddyUID)beaconDevice.getAdvPacketByType(2);
        if(uidBeacon != null){
            holder.deviceUidLay.setVisibility(View.VISIBLE);
            // The namespace and instance ids are shown as the packet returns them; the reference
            // power reuses the RSSI unit.
            holder.deviceUIDNid.setText(uidBeacon.getNid());
            holder.deviceUIDSid.setText(uidBeacon.getSid());

            String sRefPower = uidBeacon.getRefTxPower() + mContext.getString(R.string.BEACON_RSSI_UINT);
            holder.deviceUIDRefPower.setText(sRefPower);
        }
        else{
            holder.deviceUidLay.setVisibility(View.GONE);
        }

        //parse tlm beacon param
        KBAdvPacketEddyTLM tlmBeacon = (KBAdvPacketEddyTLM)beaconDevice.getAdvPacketByType(3);
        if(tlmBeacon != null){
            holder.deviceTLMLay.setVisibility(View.VISIBLE);
            String temp = tlmBeacon.getTemperature() + mContext.getString(R.string.BEACON_TEMP_UINT);
            holder.deviceTLMTemperature.setText(temp);
            // The battery level and the advertising count are shown as plain numbers with no unit.
            holder.deviceTLMBatteryLvl.setText(String.valueOf(tlmBeacon.getBatteryLevel()));
            holder.deviceTLMAdvCount.setText(String.valueOf(tlmBeacon.getAdvCount()));

            KBAdvPacketEddyTLM.TLMElapseTime tlmDate = tlmBeacon.getElapseTime();
            // Locale.ENGLISH keeps the digits and padding the same on any device locale; for
            // example, 3 days, 4 h, 5 min, 6 s becomes "3day 04:05:06".
            String sDate = String.format(Locale.ENGLISH,"%dday %02d:%02d:%02d",tlmDate.days, tlmDate.hours, tlmDate.minutes, tlmDate.second);
            holder.deviceTLMAdvTime.setText(sDate);
        }
        else{
            holder.deviceTLMLay.setVisibility(View.GONE);
        }

        //parse sensor param
        KBAdvPacketSensor sensorBeacon = (KBAdvPacketSensor)beaconDevice.getAdvPacketByType(1);
        if(sensorBeacon != null){
            // Humidity, acceleration and watch cutoff each get their own sub-layout, shown only
            // when the sensor packet holds that value. Temperature and battery level are written
            // whenever a sensor packet exists.
            holder.deviceSensorLay.setVisibility(View.VISIBLE);

            //parse humidity
            if(sensorBeacon.getHumidity() != null) {
                holder.deviceHumidityLay.setVisibility(View.VISIBLE);
                // Humidity reuses the percent unit string from the battery display.
                String humidityText = sensorBeacon.getHumidity() + mContext.getString(R.string.BEACON_BATTERY_PERCENT_UINT);
                holder.deviceSensorHumidity.setText(humidityText);
            }
            else{
                holder.deviceHumidityLay.setVisibility(View.GONE);
            }

            //parse acc
            if(sensorBeacon.getAccSensor() != null) {
                holder.deviceAccLay.setVisibility(View.VISIBLE);
                KBAccSensorValue accValue = sensorBeacon.getAccSensor();
                String invalidText = mContext.getString(R.string.BEACON_INVALID_VALUE);
                String accText;
                if(accValue != null){
                    // The three axes are joined into one line; for example, 12, -5 and 1000 give
                    // "x:12; y:-5; z:1000".
                    accText = String.format(Locale.ENGLISH, "x:%d; y:%d; z:%d", accValue.xAis, accValue.yAis, accValue.zAis);
                }else{
                    accText = invalidText;
                }

                holder.deviceSensorAcc.setText(accText);
            }
            else{
                holder.deviceAccLay.setVisibility(View.GONE);
            }

            //parse watch cutoff
            if(sensorBeacon.getWatchCutoff() != null) {

                holder.deviceWatchCutOffLay.setVisibility(View.VISIBLE);

                Boolean cutoffInfo = sensorBeacon.getWatchCutoff();
                String cutoffText = mContext.getString(R.string.BEACON_INVALID_VALUE);
                if(cutoffInfo != null){
                    // The cutoff flag becomes the yes or no string; the invalid-value string is
                    // only the starting default.
                    cutoffText = cutoffInfo?mContext.getString(R.string.FEATURE_YES):
                            mContext.getString(R.string.FEATURE_NO);
                }
                holder.deviceSensorCutoff.setText(cutoffText);
            }
            else{
                holder.deviceWatchCutOffLay.setVisibility(View.GONE);
            }

            //parse temperature
            String temp = sensorBeacon.getTemperature() + mContext.getString(R.string.BEACON_TEMP_UINT);
            // Sensor temperature uses the same temperature unit string as the TLM section.
            holder.deviceSensorTemp.setText(temp);

            //parse voltage
            holder.deviceSensorVoltage.setText(String.valueOf(sensorBeacon.getBatteryLevel()));
        }
        else{
            holder.deviceSensorLay.setVisibility(View.GONE);
        }

        //parse url beacon param
        KBAdvPacketEddyURL urlBeacon = (KBAdvPacketEddyURL)beaconDevice.getAdvPacketByType(4);
        if(urlBeacon != null){
            holder.deviceURLLay.setVisibility(View.VISIBLE);
            // The URL is shown as the packet returns it; the reference power uses the RSSI unit,
            // like the iBeacon and UID sections.
            holder.deviceURLAddress.setText(urlBeacon.getUrl());

            String sRefPower = urlBeacon.getRefTxPower() + mContext.getString(R.string.BEACON_RSSI_UINT);
            holder.deviceURLRefPower.setText(sRefPower);
        }
        else{
            holder.deviceURLLay.setVisibility(View.GONE);
        }

        return view;
    }

    // General efficient holder for viewing components
    class ViewHolder {
        /**
         * These fields are set once when the row is inflated and reused on every later bind of
         * that same row view.
         */
        TextView deviceName;
        TextView rssiState;
        TextView deviceMacAddr;
        TextView deviceBattery;

        /**
         * Each field ending in Lay is the container that is switched between VISIBLE and GONE for
         * its packet kind. The text views inside a container are written only while it is visible,
         * so a hidden one may still hold an earlier beacon's values.
         */
        LinearLayout deviceIBeaconLay;
        TextView deviceIBeaconUUID;
        TextView deviceIBeaconMajor;
        TextView deviceIBeaconMinor;
        TextView deviceIBeaconRefPower;

        LinearLayout deviceTLMLay;
        TextView deviceTLMAdvCount;
        TextView deviceTLMAdvTime;
        TextView deviceTLMBatteryLvl;
        TextView deviceTLMTemperature;

        LinearLayout deviceURLLay;
        TextView deviceURLAddress;
        TextView deviceURLRefPower;

        LinearLayout deviceUidLay;
        TextView deviceUIDNid;
        TextView deviceUIDSid;
        TextView deviceUIDRefPower;

        LinearLayout deviceSensorLay;
        TextView deviceSensorVoltage;
        TextView deviceSensorTemp;
        LinearLayout deviceHumidityLay;
        TextView deviceSensorHumidity;
        LinearLayout deviceAccLay;
        TextView deviceSensorAcc;
        LinearLayout deviceWatchCutOffLay;
        TextView deviceSensorCutoff;
    }

    /**
     * The owner implements this to give the adapter its row count and the beacon at each index;
     * getView checks the returned beacon for null before using it.
     */
    public interface ListDataSource{
        int getCount();
        KBeacon getBeaconDevice(int index);
    }

}
