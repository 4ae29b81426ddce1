package com.weltaria.kbeaconsetpro;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltaria.kbeaconlib2.KBConnState;
import com.weltaria.kbeaconlib2.KBConnectionEvent;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;

import java.util.ArrayList;

/**
 * Start screen: scans for beacons and lists them. Tapping one connects with the password stored
 * for it and opens its configuration screen.
 */
public class MainActivity extends AppBaseActivity implements LeDeviceListAdapter.ListDataSource,
        KBeaconsMgr.KBeaconMgrDelegate, AdapterView.OnItemClickListener {

    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int CONNECT_TIMEOUT_MS = 20000;

    private KBeaconsMgr mBeaconMgr;
    private SharePreferenceMgr mPrefCfg;
    private final ArrayList<KBeacon> mBeaconList = new ArrayList<>(10);
    private LeDeviceListAdapter mListAdapter;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPrefCfg = SharePreferenceMgr.shareInstance(this);
        mBeaconMgr = KBeaconsMgr.sharedBeaconManager(this);
        mBeaconMgr.setDelegate(this);

        ListView listView = findViewById(R.id.beacon_list);
        mListAdapter = new LeDeviceListAdapter(this, this);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(this);

        // Scanning starts in onResume once the permissions are granted.
        if (!hasBlePermissions()) {
            requestPermissions(getBlePermissions(), PERMISSION_REQUEST_CODE);
        }
    }

    private String[] getBlePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private boolean hasBlePermissions() {
        for (String permission : getBlePermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && !hasBlePermissions()) {
            toastShow(R.string.ble_permission_denied);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a beacon's configuration screen, scanning goes on.
        if (hasBlePermissions() && !mBeaconMgr.startScanning()) {
            toastShow(R.string.ble_not_enabled);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBeaconMgr.stopScanning();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onBeaconDiscovered(KBeacon[] beacons) {
        for (KBeacon beacon : beacons) {
            if (!mBeaconList.contains(beacon)) {
                mBeaconList.add(beacon);
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBeaconList.size();
    }

    @Override
    public KBeacon getBeaconDevice(int index) {
        return mBeaconList.get(index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mBeaconMgr.stopScanning();
        KBeacon beacon = mBeaconList.get(position);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(getString(R.string.connecting_device));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        beacon.connect(mPrefCfg.getSingleBeaconPassword(beacon.getMac()), CONNECT_TIMEOUT_MS, mConnStateDelegate);
    }

    private final KBeacon.ConnStateDelegate mConnStateDelegate = new KBeacon.ConnStateDelegate() {
        @Override
        public void onConnStateChange(KBeacon beacon, KBConnState state, int nReason) {
            if (state == KBConnState.Connected) {
                mProgressDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, BeaconMainActivity.class);
                intent.putExtra("INTENT_PARA_MAC_ADDRESS", beacon.getMac());
                startActivity(intent);
            } else if (state == KBConnState.Disconnected) {
                mProgressDialog.dismiss();
                if (nReason == KBConnectionEvent.ConnAuthFail) {
                    toastShow(R.string.connect_password_error);
                } else if (nReason == KBConnectionEvent.ConnTimeout) {
                    toastShow(R.string.connect_timeout);
                } else {
                    toastShow(R.string.connect_failed);
                }
            }
        }
    };
}
