package com.weltaria.kbeaconsetpro;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.kbeaconlib2.KBException;
import com.weltaria.kbeaconlib2.KBSensorHistoryData.KBHumidityRecord;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;

import java.util.ArrayList;

/**
 * Reads the humidity/temperature history of the beacon whose MAC comes in "DEVICE_MAC_ADDRESS"
 * and lists the records, oldest first.
 */
public class CfgHTBeaconHistoryActivity extends AppBaseActivity implements HTSensorDataInterface {
    private KBeacon mBeaconDevice;
    private ArrayList<KBHumidityRecord> mRecords = new ArrayList<>();
    private CfgHTHistoryAdapter mListViewAdapter;
    private ProgressDialog mProgressDialog;
    private TextView mEmptyView;

    ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check the mac address
        String macAddress = getIntent().getStringExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS);
        if(macAddress == null){
            finish();
            return;
        }
        mBeaconDevice = KBeaconsMgr.sharedBeaconManager(this).getBeacon(macAddress);
        if(mBeaconDevice == null){
            finish();
            return;
        }
        setTitle(R.string.activity_cfg_ht_history_title);
        setContentView(R.layout.activity_cfg_ht_history);

        mEmptyView = findViewById(R.id.ht_history_empty);
        mListView = findViewById(R.id.ht_history_list);
        mListViewAdapter = new CfgHTHistoryAdapter(this, this);
        mListView.setAdapter(mListViewAdapter);

        //show load progress dialog
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(getString(R.string.ht_history_reading));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        //read the records (2 = HT sensor)
        mBeaconDevice.readSensorHistory(2, new KBeacon.ReadSensorHistoryCallback() {
            @Override
            public void onReadComplete(boolean bSuccess, ArrayList<KBHumidityRecord> records, KBException error) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if(!bSuccess){
                    toastShow(R.string.LOAD_MOVING_DATA_FAILED);
                    return;
                }
                mRecords.clear();
                if(records != null){
                    mRecords.addAll(records);
                }
                mEmptyView.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
                mListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen without an options menu.
        return false;
    }

    @Override
    public int size() {
        return mRecords.size();
    }

    @Override
    public KBHumidityRecord get(int index) {
        return mRecords.get(index);
    }
}
