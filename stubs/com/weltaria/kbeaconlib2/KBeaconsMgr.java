// Stand-in for the beacon maker's library: the beacon manager. It scans through Android's
// BluetoothLeScanner, keeps one KBeacon per MAC updated from each scan result (name, RSSI, the
// packets parsed by KBAdvParser), makes the beacon device stand-in on first sight of a MAC and
// tells it what it advertised, and tells its delegate which beacons were updated.
package com.weltaria.kbeaconlib2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import com.weltaria.beacondevice.BeaconDevice;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketBase;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers get the shared manager, set a delegate and then start scanning. Each scan result, single
 * or batched, goes through one path: it looks up or creates the beacon for the device address,
 * updates that beacon from the parsed record, and passes every parsed packet to the matching
 * device. The delegate then receives each updated beacon once per callback, or is not called if
 * none was updated. Starting again stops the earlier scan on the same callback first, and a start
 * that throws clears the recorded scanner.
 */
public class KBeaconsMgr {

    public interface KBeaconMgrDelegate {
        void onBeaconDiscovered(KBeacon[] beacons);
    }

    private static KBeaconsMgr sInstance;

    private final Context mAppContext;
    private final HashMap<String, KBeacon> mBeacons = new HashMap<>();
    private KBeaconMgrDelegate mDelegate;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            KBeacon beacon = handleScanResult(result);
            if (beacon != null) {
                notifyDelegate(new KBeacon[]{beacon});
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            ArrayList<KBeacon> beacons = new ArrayList<>(results.size());
            for (ScanResult result : results) {
                KBeacon beacon = handleScanResult(result);
                if (beacon != null && !beacons.contains(beacon)) {
                    beacons.add(beacon);
                }
            }
            if (!beacons.isEmpty()) {
                notifyDelegate(beacons.toArray(new KBeacon[0]));
            }
        }
    };

    private KBeaconsMgr(Context appContext) {
        mAppContext = appContext;
    }

    /** One manager per application; a new application context gets a new manager. */
    public static synchronized KBeaconsMgr sharedBeaconManager(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        if (appContext == null) {
            appContext = ctx;
        }
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new KBeaconsMgr(appContext);
        }
        return sInstance;
    }

    public void setDelegate(KBeaconMgrDelegate delegate) {
        mDelegate = delegate;
    }

    /** A known beacon, or null. */
    public KBeacon getBeacon(String mac) {
        return mBeacons.get(mac);
    }

    /** False when there is no adapter, it is off, it has no LE scanner or scanning is not allowed. */
    public boolean startScanning() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        try {
            if (mScanner != null) {
                mScanner.stopScan(mScanCallback);
            }
            scanner.startScan(mScanCallback);
        } catch (SecurityException | IllegalStateException e) {
            mScanner = null;
            return false;
        }
        mScanner = scanner;
        return true;
    }

    public void stopScanning() {
        if (mScanner == null) {
            return;
        }
        try {
            mScanner.stopScan(mScanCallback);
        } catch (SecurityException | IllegalStateException e) {
            //the adapter went away; nothing left to stop
        }
        mScanner = null;
    }

    public boolean isLe2MPhySupported() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && Build.VERSION.SDK_INT >= 26 && adapter.isLe2MPhySupported();
    }

    public boolean isLeCodedPhySupported() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && Build.VERSION.SDK_INT >= 26 && adapter.isLeCodedPhySupported();
    }

    @SuppressWarnings("deprecation")
    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = (manager != null) ? manager.getAdapter() : null;
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return adapter;
    }

    private KBeacon handleScanResult(ScanResult result) {
        if (result == null || result.getDevice() == null) {
            return null;
        }
        String mac = result.getDevice().getAddress();
        KBeacon beacon = mBeacons.get(mac);
        if (beacon == null) {
            beacon = new KBeacon(mac);
            mBeacons.put(mac, beacon);
        }
        ScanRecord record = result.getScanRecord();
        String name = (record != null) ? record.getDeviceName() : null;
        ArrayList<KBAdvPacketBase> packets = KBAdvParser.parse(record);
        beacon.updateFromScan(name, result.getRssi(), packets);

        BeaconDevice device = BeaconDevice.discover(mac, name);
        for (KBAdvPacketBase packet : packets) {
            device.noteAdvertised(packet);
        }
        return beacon;
    }

    private void notifyDelegate(KBeacon[] beacons) {
        KBeaconMgrDelegate delegate = mDelegate;
        if (delegate != null) {
            delegate.onBeaconDiscovered(beacons);
        }
    }
}
