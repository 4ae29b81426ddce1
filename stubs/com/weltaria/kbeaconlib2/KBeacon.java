// Stand-in for the beacon maker's library: one beacon seen by the scanner. It keeps the name,
// RSSI and packets of the latest advertisements, and connects to the beacon device stand-in
// (com.weltaria.beacondevice.BeaconDevice) to read and write its configs and run commands.
// Every state change and callback is posted to the main looper, never called inside the call;
// a state change goes to the delegate set when it runs.
package com.weltaria.kbeaconlib2;

import android.os.Handler;
import android.os.Looper;

import com.weltaria.beacondevice.BeaconDevice;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketBase;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketSystem;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvBase;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgBase;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgSensorHT;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.weltaria.kbeaconlib2.KBSensorHistoryData.KBHumidityRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KBeacon {
    private static final int SENSOR_TYPE_HT = 2;
    private static final int MAX_SLOT_NUM = 5;

    public interface ConnStateDelegate {
        void onConnStateChange(KBeacon beacon, KBConnState state, int nReason);
    }

    public interface ActionCallback {
        void onActionComplete(boolean bConfigSuccess, KBException error);
    }

    public interface ReadConfigCallback {
        void onReadComplete(boolean bConfigSuccess, JSONObject readPara, KBException error);
    }

    public interface ReadSensorHistoryCallback {
        void onReadComplete(boolean bSuccess, ArrayList<KBHumidityRecord> records, KBException error);
    }

    private final String mMac;
    private String mName;
    private Integer mRssi;
    private Integer mBatteryPercent;
    private final HashMap<Integer, KBAdvPacketBase> mAdvPackets = new HashMap<>();

    private KBConnState mState = KBConnState.Disconnected;
    private ConnStateDelegate mConnDelegate;
    private int mConnSeq;               //bumped on each connect, disconnect and link loss
    private BeaconDevice mDevice;       //the linked device while connected

    //copies read from the device, null while not connected
    private KBCfgCommon mCommonCfg;
    private KBCfgAdvBase[] mSlotCfgs;
    private ArrayList<KBCfgTrigger> mTriggerCfgs;
    private KBCfgSensorHT mSensorHTCfg;     //null until readSensorConfig(2) on this connection

    private final BeaconDevice.LinkListener mLink = new BeaconDevice.LinkListener() {
        @Override
        public void onLinkDropped() {
            onLinkLost();
        }
    };

    KBeacon(String mac) {
        mMac = mac;
    }

    /** Takes the values of one scan result. */
    void updateFromScan(String name, int rssi, List<KBAdvPacketBase> packets) {
        if (name != null) {
            mName = name;
        }
        mRssi = rssi;
        for (KBAdvPacketBase packet : packets) {
            mAdvPackets.put(packet.getAdvType(), packet);
            if (packet instanceof KBAdvPacketSystem && ((KBAdvPacketSystem) packet).getBatteryPercent() != null) {
                mBatteryPercent = ((KBAdvPacketSystem) packet).getBatteryPercent();
            }
        }
    }

    //==================================================================
    // Advertised values
    //==================================================================

    public String getMac() {
        return mMac;
    }

    public String getName() {
        return mName;
    }

    public Integer getRssi() {
        return mRssi;
    }

    /** From the system packet; null until one carried it. */
    public Integer getBatteryPercent() {
        return mBatteryPercent;
    }

    /** The latest packet of this adv type, null when none was advertised. */
    public KBAdvPacketBase getAdvPacketByType(int advType) {
        return mAdvPackets.get(advType);
    }

    //==================================================================
    // Connection
    //==================================================================

    public void setConnStateDelegate(ConnStateDelegate delegate) {
        mConnDelegate = delegate;
    }

    /**
     * Reports Connecting, then Connected (ConnSuccess) when the device takes the password,
     * Disconnected (ConnAuthFail) when it refuses it, or Disconnected (ConnTimeout) timeoutMs later
     * when it does not answer (powered off or unknown).
     */
    public void connect(final String password, final int timeoutMs, ConnStateDelegate delegate) {
        mConnDelegate = delegate;
        if (mState == KBConnState.Connected) {
            postState(KBConnState.Connected, KBConnectionEvent.ConnSuccess);
            return;
        }
        if (mState == KBConnState.Connecting) {
            return;
        }
        mState = KBConnState.Connecting;
        final int seq = ++mConnSeq;
        postState(KBConnState.Connecting, KBConnectionEvent.ConnSuccess);
        post(() -> {
            if (seq != mConnSeq) {
                return;
            }
            BeaconDevice device = BeaconDevice.get(mMac);
            int answer = (device == null) ? BeaconDevice.LINK_NO_ANSWER : device.openLink(password, mLink);
            if (answer == BeaconDevice.LINK_OPEN) {
                mDevice = device;
                mSensorHTCfg = null;
                loadConfig();
                mState = KBConnState.Connected;
                notifyState(KBConnState.Connected, KBConnectionEvent.ConnSuccess);
            } else if (answer == BeaconDevice.LINK_AUTH_FAIL) {
                mState = KBConnState.Disconnected;
                notifyState(KBConnState.Disconnected, KBConnectionEvent.ConnAuthFail);
            }
            //no answer: still Connecting until the timeout below
        });
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (seq == mConnSeq && mState == KBConnState.Connecting) {
                mState = KBConnState.Disconnected;
                notifyState(KBConnState.Disconnected, KBConnectionEvent.ConnTimeout);
            }
        }, timeoutMs);
    }

    /** Reports Disconnected (ConnManualDisconnecting); config getters return null from now on. */
    public void disconnect() {
        if (mState == KBConnState.Disconnected) {
            return;
        }
        mConnSeq++;
        if (mDevice != null) {
            mDevice.closeLink(mLink);
        }
        clearConnection();
        postState(KBConnState.Disconnected, KBConnectionEvent.ConnManualDisconnecting);
    }

    private void onLinkLost() {
        if (mState != KBConnState.Connected) {
            return;
        }
        mConnSeq++;
        clearConnection();
        postState(KBConnState.Disconnected, KBConnectionEvent.ConnLinkLost);
    }

    private void clearConnection() {
        mState = KBConnState.Disconnected;
        mDevice = null;
        mCommonCfg = null;
        mSlotCfgs = null;
        mTriggerCfgs = null;
        mSensorHTCfg = null;
    }

    private boolean isConnected() {
        return mState == KBConnState.Connected && mDevice != null;
    }

    /** Reads copies of the device's configs (the HT sensor config only once it was read). */
    private void loadConfig() {
        mCommonCfg = mDevice.getCommonCfg();
        mSlotCfgs = new KBCfgAdvBase[MAX_SLOT_NUM];
        for (int i = 0; i < MAX_SLOT_NUM; i++) {
            mSlotCfgs[i] = mDevice.getSlot(i);
        }
        mTriggerCfgs = mDevice.getTriggers();
        if (mSensorHTCfg != null) {
            mSensorHTCfg = mDevice.getSensorHT();
        }
    }

    //==================================================================
    // Config read on connecting (null while not connected)
    //==================================================================

    public KBCfgCommon getCommonCfg() {
        return mCommonCfg;
    }

    /** The configured slots, slot index ascending. */
    public ArrayList<KBCfgAdvBase> getSlotCfgList() {
        if (mSlotCfgs == null) {
            return null;
        }
        ArrayList<KBCfgAdvBase> slots = new ArrayList<>(MAX_SLOT_NUM);
        for (KBCfgAdvBase slot : mSlotCfgs) {
            if (slot != null) {
                slots.add(slot);
            }
        }
        return slots;
    }

    /** Null when the slot is empty. */
    public KBCfgAdvBase getSlotCfg(int slotIndex) {
        if (mSlotCfgs == null || slotIndex < 0 || slotIndex >= MAX_SLOT_NUM) {
            return null;
        }
        return mSlotCfgs[slotIndex];
    }

    /** The triggers that advertise on this slot, null when none. */
    public ArrayList<KBCfgTrigger> getSlotTriggerCfgList(int slotIndex) {
        if (mTriggerCfgs == null) {
            return null;
        }
        ArrayList<KBCfgTrigger> triggers = new ArrayList<>(2);
        for (KBCfgTrigger trigger : mTriggerCfgs) {
            if ((trigger.getTriggerAction() & KBTriggerAction.Advertisement) != 0
                    && trigger.getTriggerAdvSlot() == slotIndex) {
                triggers.add(trigger);
            }
        }
        return triggers.isEmpty() ? null : triggers;
    }

    /** Null when there is no trigger at that index. */
    public KBCfgTrigger getTriggerCfgByIndex(int triggerIndex) {
        if (mTriggerCfgs == null) {
            return null;
        }
        for (KBCfgTrigger trigger : mTriggerCfgs) {
            if (trigger.getTriggerIndex() == triggerIndex) {
                return trigger;
            }
        }
        return null;
    }

    /** 2 = HT: KBCfgSensorHT, null until readSensorConfig(2, ..) read it on this connection. */
    public KBCfgBase getSensorCfg(int sensorType) {
        return (sensorType == SENSOR_TYPE_HT) ? mSensorHTCfg : null;
    }

    //==================================================================
    // Reads, writes and commands (callbacks posted to the main looper)
    //==================================================================

    /**
     * Reads the sensor config (2 = HT). The callback gets it as JSON:
     * {"sensorType":2,"logEnable":false,"measureInterval":3,"tempChangeThreshold":5,
     * "humidityChangeThreshold":30}. Fails with errorCode 1 when not connected, 4 when the
     * sensor type is not 2 or the device has no humidity sensor.
     */
    public void readSensorConfig(final int sensorType, final ReadConfigCallback callback) {
        final int seq = mConnSeq;
        post(() -> {
            KBException error = checkSensor(seq, sensorType);
            JSONObject para = null;
            if (error == null) {
                mSensorHTCfg = mDevice.getSensorHT();
                para = new JSONObject();
                try {
                    para.put("sensorType", SENSOR_TYPE_HT);
                    para.put("logEnable", mSensorHTCfg.isLogEnable());
                    para.put("measureInterval", mSensorHTCfg.getSensorHtMeasureInterval());
                    para.put("tempChangeThreshold", mSensorHTCfg.getTemperatureChangeThreshold());
                    para.put("humidityChangeThreshold", mSensorHTCfg.getHumidityChangeThreshold());
                } catch (JSONException e) {
                    error = new KBException(4, 0, "bad sensor config");
                }
            }
            if (callback != null) {
                callback.onReadComplete(error == null, error == null ? para : null, error);
            }
        });
    }

    /** Reads the device's humidity records (sensor type 2), oldest first. */
    public void readSensorHistory(final int sensorType, final ReadSensorHistoryCallback callback) {
        final int seq = mConnSeq;
        post(() -> {
            KBException error = checkSensor(seq, sensorType);
            ArrayList<KBHumidityRecord> records = (error == null) ? mDevice.getHumidityRecords() : null;
            if (callback != null) {
                callback.onReadComplete(error == null, records, error);
            }
        });
    }

    private KBException checkSensor(int seq, int sensorType) {
        if (seq != mConnSeq || !isConnected()) {
            return notConnected();
        }
        if (sensorType != SENSOR_TYPE_HT || !mCommonCfg.isSupportHumiditySensor()) {
            return new KBException(4, 0, "sensor type not supported");
        }
        return null;
    }

    public void modifyConfig(KBCfgBase cfg, ActionCallback callback) {
        ArrayList<KBCfgBase> list = new ArrayList<>(1);
        list.add(cfg);
        modifyConfig(list, callback);
    }

    /**
     * Writes the configs (only their non-null values) to the device, all or nothing; on success
     * the getters return the new state. A refusal comes with the device's KBException (see
     * BeaconDevice.writeConfig); not connected fails with errorCode 1.
     */
    public void modifyConfig(ArrayList<KBCfgBase> cfgList, final ActionCallback callback) {
        final ArrayList<KBCfgBase> configs = (cfgList == null) ? new ArrayList<>() : new ArrayList<>(cfgList);
        runOnLink(callback, () -> {
            mDevice.writeConfig(configs);
            loadConfig();
        });
    }

    /**
     * {"msg":"admin","stype":"reset"}: factory config. {"msg":"admin","stype":"pwroff"}: success,
     * then the link drops (Disconnected, ConnLinkLost). Other commands fail with errorCode 3.
     */
    public void sendCommand(HashMap<String, Object> cmd, final ActionCallback callback) {
        final HashMap<String, Object> command = (cmd == null) ? new HashMap<>() : new HashMap<>(cmd);
        runOnLink(callback, () -> {
            mDevice.runCommand(command);
            if (isConnected()) {
                loadConfig();
            }
        });
    }

    /** Work on the device's side of the link; a refusal throws the device's KBException. */
    private interface LinkAction {
        void run() throws KBException;
    }

    /**
     * Runs the action later on the main looper if this connection is still up then, and tells the
     * callback how it went; not connected fails with errorCode 1.
     */
    private void runOnLink(final ActionCallback callback, final LinkAction action) {
        final int seq = mConnSeq;
        final boolean connected = isConnected();
        post(() -> {
            KBException error = null;
            if (!connected || seq != mConnSeq || !isConnected()) {
                error = notConnected();
            } else {
                try {
                    action.run();
                } catch (KBException e) {
                    error = e;
                }
            }
            if (callback != null) {
                callback.onActionComplete(error == null, error);
            }
        });
    }

    private static KBException notConnected() {
        return new KBException(1, 0, "not connected");
    }

    //==================================================================
    // Main looper
    //==================================================================

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void postState(final KBConnState state, final int reason) {
        post(() -> notifyState(state, reason));
    }

    /** Called from a posted runnable: goes to the delegate set now. */
    private void notifyState(KBConnState state, int reason) {
        ConnStateDelegate delegate = mConnDelegate;
        if (delegate != null) {
            delegate.onConnStateChange(this, state, reason);
        }
    }
}
