// Stand-in for the beacon device itself (the hardware). The beacon library here talks to it
// directly instead of over GATT: it opens a link with the password, reads and writes configs,
// runs commands. One device per MAC, made by the library when a scan first sees the MAC, seeded
// with factory state: slots from the packets it advertised, no triggers, no humidity records.
// Whoever plays the outside world (tests, the start run) uses the plain public calls below to
// set capabilities and password, add humidity records, drop the link, power it on or off, and to
// read what an upload stored.
package com.weltaria.beacondevice;

import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketBase;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketEddyUID;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketEddyURL;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketIBeacon;
import com.weltaria.kbeaconlib2.KBAdvPackage.KBAdvPacketSensor;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvBase;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvEddyUID;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvEddyURL;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvIBeacon;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvKSensor;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgBase;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgHandler;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgSensorHT;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.weltaria.kbeaconlib2.KBException;
import com.weltaria.kbeaconlib2.KBSensorHistoryData.KBHumidityRecord;
import com.weltaria.kbeaconlib2.KBTriggerAction;
import com.weltaria.kbeaconlib2.KBTriggerType;
import com.weltaria.kbeaconlib2.KBUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class BeaconDevice {
    public static final int MAX_SLOT_NUM = 5;
    public static final String FACTORY_PASSWORD = "0000000000000000";

    //answers of openLink
    public static final int LINK_OPEN = 0;
    public static final int LINK_AUTH_FAIL = 1;
    public static final int LINK_NO_ANSWER = 2;

    /** The connected side of the link; told when the device drops it. */
    public interface LinkListener {
        void onLinkDropped();
    }

    private static final HashMap<String, BeaconDevice> sDevices = new HashMap<>();

    /** The device's configuration; reset brings back the factory one. */
    private static class Config {
        String mName;
        Integer mRefPower1Meters = -59;
        Boolean mAlwaysPowerOn = false;
        KBCfgAdvBase[] mSlots = new KBCfgAdvBase[MAX_SLOT_NUM];
        TreeMap<Integer, KBCfgTrigger> mTriggers = new TreeMap<>();
        KBCfgSensorHT mSensorHT = factorySensorHT();

        Config copy() {
            Config c = new Config();
            c.mName = mName;
            c.mRefPower1Meters = mRefPower1Meters;
            c.mAlwaysPowerOn = mAlwaysPowerOn;
            for (int i = 0; i < MAX_SLOT_NUM; i++) {
                c.mSlots[i] = (mSlots[i] == null) ? null : copySlot(mSlots[i]);
            }
            for (KBCfgTrigger t : mTriggers.values()) {
                c.mTriggers.put(t.getTriggerIndex(), copyTrigger(t));
            }
            c.mSensorHT = copySensorHT(mSensorHT);
            return c;
        }
    }

    private final String mMac;
    private String mFactoryName;
    private String mPassword = FACTORY_PASSWORD;
    /**
     * Model, hardware version and firmware version are fixed values that every device made here
     * shares, whereas a real beacon reports those of its own hardware and firmware.
     */
    private String mModel = "KBSim";
    private String mHardwareVersion = "V1.0";
    private String mFirmwareVersion = "5.20";
    private boolean mSupportHumiditySensor = true;
    private boolean mSupportAccSensor = true;
    private boolean mSupportButton = true;
    private boolean mSupportKBSensor = true;
    private boolean mSupportBLE2MBps = true;
    private boolean mSupportBLELongRangeAdv = true;
    private boolean mSupportSecurityDFU = true;
    private int mTrigCapability = (1 << KBTriggerType.AccMotion) | (1 << KBTriggerType.BtnPress)
            | (1 << KBTriggerType.HTTempAbove) | (1 << KBTriggerType.HTHumidityAbove);
    private int mMinTxPower = -40;
    private int mMaxTxPower = 4;
    private int mMaxTriggerNum = 2;

    private final KBCfgAdvBase[] mFactorySlots = new KBCfgAdvBase[MAX_SLOT_NUM];
    private final HashSet<Integer> mSeenAdvTypes = new HashSet<>();
    private final ArrayList<KBHumidityRecord> mHumidityRecords = new ArrayList<>();
    private Config mConfig = new Config();
    private boolean mPoweredOn = true;
    private LinkListener mLink;

    private BeaconDevice(String mac, String advertisedName) {
        mMac = mac;
        mFactoryName = advertisedName;
        mConfig.mName = advertisedName;
    }

    //==================================================================
    // The devices
    //==================================================================

    /** The device with this MAC, null if it was never discovered. */
    public static synchronized BeaconDevice get(String mac) {
        return sDevices.get(mac);
    }

    /**
     * The device with this MAC, made with factory state on first call. A name given later fills in
     * the name when none was known yet.
     */
    public static synchronized BeaconDevice discover(String mac, String advertisedName) {
        BeaconDevice device = sDevices.get(mac);
        if (device == null) {
            device = new BeaconDevice(mac, advertisedName);
            sDevices.put(mac, device);
        } else if (device.mFactoryName == null && advertisedName != null) {
            device.mFactoryName = advertisedName;
            if (device.mConfig.mName == null) {
                device.mConfig.mName = advertisedName;
            }
        }
        return device;
    }

    /** Forgets every device (tests call it before each test). */
    public static synchronized void removeAll() {
        sDevices.clear();
    }

    /**
     * Told of each packet the device was seen advertising. The first packet of each adv type
     * takes the next free slot (of the factory config and, when that type is not there yet, of the
     * current one) with the advertised values.
     */
    public void noteAdvertised(KBAdvPacketBase packet) {
        int advType = packet.getAdvType();
        if (advType < 1 || advType > 6 || !mSeenAdvTypes.add(advType)) {
            return;
        }
        KBCfgAdvBase slot = slotFromPacket(packet);
        int free = firstFreeSlot(mFactorySlots);
        if (free >= 0) {
            mFactorySlots[free] = copySlot(slot);
            mFactorySlots[free].setSlotIndex(free);
        }
        if (findSlotByType(mConfig.mSlots, advType) < 0) {
            free = firstFreeSlot(mConfig.mSlots);
            if (free >= 0) {
                mConfig.mSlots[free] = copySlot(slot);
                mConfig.mSlots[free].setSlotIndex(free);
            }
        }
    }

    //==================================================================
    // The outside world: settings, power and link
    //==================================================================

    public String getMac() {
        return mMac;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSupportHumiditySensor(boolean support) {
        mSupportHumiditySensor = support;
    }

    public void setSupportAccSensor(boolean support) {
        mSupportAccSensor = support;
    }

    public void setSupportButton(boolean support) {
        mSupportButton = support;
    }

    public void setSupportKBSensor(boolean support) {
        mSupportKBSensor = support;
    }

    public void setSupportBLE2MBps(boolean support) {
        mSupportBLE2MBps = support;
    }

    public void setSupportBLELongRangeAdv(boolean support) {
        mSupportBLELongRangeAdv = support;
    }

    public void setSupportSecurityDFU(boolean support) {
        mSupportSecurityDFU = support;
    }

    /** Bit (1 << type) set for each supported KBTriggerType. */
    public void setTrigCapability(int capability) {
        mTrigCapability = capability;
    }

    public void setTxPowerRange(int minTxPower, int maxTxPower) {
        mMinTxPower = minTxPower;
        mMaxTxPower = maxTxPower;
    }

    public void setMaxTriggerNum(int num) {
        mMaxTriggerNum = num;
    }

    public void addHumidityRecord(long utcTime, float temperature, float humidity) {
        mHumidityRecords.add(new KBHumidityRecord(utcTime, temperature, humidity));
    }

    /** The link breaks, as when the beacon goes out of range: the connected side is told. */
    public void dropLink() {
        LinkListener link = mLink;
        mLink = null;
        if (link != null) {
            link.onLinkDropped();
        }
    }

    /** Turns off: drops the link and gives no answer to connections until powerOn(). */
    public void powerOff() {
        mPoweredOn = false;
        dropLink();
    }

    public void powerOn() {
        mPoweredOn = true;
    }

    public boolean isPoweredOn() {
        return mPoweredOn;
    }

    public boolean isConnected() {
        return mLink != null;
    }

    //==================================================================
    // The outside world: stored state (copies)
    //==================================================================

    public String getName() {
        return mConfig.mName;
    }

    public Integer getRefPower1Meters() {
        return mConfig.mRefPower1Meters;
    }

    public boolean isAlwaysPowerOn() {
        return mConfig.mAlwaysPowerOn;
    }

    /** The full device-wide config: values, model, versions, capabilities, ranges (no password). */
    public KBCfgCommon getCommonCfg() {
        KBCfgCommon common = new KBCfgCommon();
        common.setName(mConfig.mName == null ? "" : mConfig.mName);
        common.setRefPower1Meters(mConfig.mRefPower1Meters);
        common.setAlwaysPowerOn(mConfig.mAlwaysPowerOn);
        common.setModel(mModel);
        common.setHardwareVersion(mHardwareVersion);
        common.setVersion(mFirmwareVersion);
        common.setSupportHumiditySensor(mSupportHumiditySensor);
        common.setSupportAccSensor(mSupportAccSensor);
        common.setSupportButton(mSupportButton);
        common.setSupportKBSensor(mSupportKBSensor);
        common.setSupportBLE2MBps(mSupportBLE2MBps);
        common.setSupportBLELongRangeAdv(mSupportBLELongRangeAdv);
        common.setSupportSecurityDFU(mSupportSecurityDFU);
        common.setTrigCapability(mTrigCapability);
        common.setMaxTxPower(mMaxTxPower);
        common.setMinTxPower(mMinTxPower);
        common.setMaxTriggerNum(mMaxTriggerNum);
        return common;
    }

    /** The slot's config with every value set, or null when the slot is empty or out of range. */
    public KBCfgAdvBase getSlot(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= MAX_SLOT_NUM || mConfig.mSlots[slotIndex] == null) {
            return null;
        }
        return copySlot(mConfig.mSlots[slotIndex]);
    }

    /** The trigger with every value set, or null when there is none at that index. */
    public KBCfgTrigger getTrigger(int triggerIndex) {
        KBCfgTrigger trigger = mConfig.mTriggers.get(triggerIndex);
        return (trigger == null) ? null : copyTrigger(trigger);
    }

    /** All triggers, index ascending. */
    public ArrayList<KBCfgTrigger> getTriggers() {
        ArrayList<KBCfgTrigger> triggers = new ArrayList<>();
        for (KBCfgTrigger t : mConfig.mTriggers.values()) {
            triggers.add(copyTrigger(t));
        }
        return triggers;
    }

    public KBCfgSensorHT getSensorHT() {
        return copySensorHT(mConfig.mSensorHT);
    }

    /** The humidity records, oldest first. */
    public ArrayList<KBHumidityRecord> getHumidityRecords() {
        ArrayList<KBHumidityRecord> records = new ArrayList<>(mHumidityRecords);
        records.sort((a, b) -> Long.compare(a.getUtcTime(), b.getUtcTime()));
        return records;
    }

    //==================================================================
    // The library side
    //==================================================================

    /** Answers a connection: LINK_OPEN, LINK_AUTH_FAIL (wrong password) or LINK_NO_ANSWER (off). */
    public int openLink(String password, LinkListener link) {
        if (!mPoweredOn) {
            return LINK_NO_ANSWER;
        }
        if (mPassword == null || !mPassword.equals(password)) {
            return LINK_AUTH_FAIL;
        }
        mLink = link;
        return LINK_OPEN;
    }

    public void closeLink(LinkListener link) {
        if (mLink == link) {
            mLink = null;
        }
    }

    /**
     * Applies the non-null values of each config in order, all or nothing: a refused write throws
     * and changes nothing. Refusals: KBException errorCode 2 with subErrorCode 264 (slot index not
     * 0..4, or a trigger's adv slot not 0..4), 265 (removing a slot a trigger advertises on),
     * 272 (two slots with one adv type), 263 (bad value); errorCode 4 (HT config on a device
     * without humidity sensor); errorCode 5 (HT config equals the stored one).
     */
    public void writeConfig(List<KBCfgBase> configs) throws KBException {
        Config work = mConfig.copy();
        HashSet<Integer> removedSlots = new HashSet<>();
        String newPassword = null;
        for (KBCfgBase cfg : configs) {
            if (cfg instanceof KBCfgAdvBase) {
                applySlot(work, (KBCfgAdvBase) cfg, removedSlots);
            } else if (cfg instanceof KBCfgCommon) {
                String password = applyCommon(work, (KBCfgCommon) cfg);
                if (password != null) {
                    newPassword = password;
                }
            } else if (cfg instanceof KBCfgTrigger) {
                applyTrigger(work, (KBCfgTrigger) cfg);
            } else if (cfg instanceof KBCfgSensorHT) {
                applySensorHT(work, (KBCfgSensorHT) cfg);
            } else {
                throw refuse(263, "unknown config");
            }
        }

        //checks on the resulting state
        HashSet<Integer> advTypes = new HashSet<>();
        for (KBCfgAdvBase slot : work.mSlots) {
            if (slot != null && !advTypes.add(slot.getAdvType())) {
                throw refuse(272, "adv type already used by another slot");
            }
        }
        for (KBCfgTrigger trigger : work.mTriggers.values()) {
            if ((trigger.getTriggerAction() & KBTriggerAction.Advertisement) != 0
                    && removedSlots.contains(trigger.getTriggerAdvSlot())) {
                throw refuse(265, "slot used by a trigger");
            }
        }

        mConfig = work;
        if (newPassword != null) {
            mPassword = newPassword;
        }
    }

    /**
     * {"msg":"admin","stype":"reset"} restores the factory config (name, measured power,
     * always-power-on, slots, triggers, HT config; password, capabilities and records stay).
     * {"msg":"admin","stype":"pwroff"} powers off (drops the link). Anything else: errorCode 3.
     */
    public void runCommand(Map<String, Object> command) throws KBException {
        Object msg = command.get("msg");
        Object stype = command.get("stype");
        if ("admin".equals(msg) && "reset".equals(stype)) {
            Config factory = new Config();
            factory.mName = mFactoryName;
            for (int i = 0; i < MAX_SLOT_NUM; i++) {
                factory.mSlots[i] = (mFactorySlots[i] == null) ? null : copySlot(mFactorySlots[i]);
            }
            mConfig = factory;
        } else if ("admin".equals(msg) && "pwroff".equals(stype)) {
            powerOff();
        } else {
            throw new KBException(3, 0, "command not supported");
        }
    }

    //==================================================================
    // Applying writes
    //==================================================================

    private static KBException refuse(int subErrorCode, String message) {
        return new KBException(2, subErrorCode, message);
    }

    private void applySlot(Config work, KBCfgAdvBase cfg, HashSet<Integer> removedSlots) throws KBException {
        Integer index = cfg.getSlotIndex();
        if (index == null || index < 0 || index >= MAX_SLOT_NUM) {
            throw refuse(264, "slot index out of range");
        }
        int advType = cfg.getAdvType();
        if (advType == 0) {
            work.mSlots[index] = null;
            removedSlots.add(index);
            return;
        }
        if (advType < 0 || advType > 6 || (advType == 1 && !mSupportKBSensor)) {
            throw refuse(263, "adv type not supported");
        }

        KBCfgAdvBase old = work.mSlots[index];
        KBCfgAdvBase slot = (old != null && old.getAdvType() == advType) ? old : defaultSlot(advType);
        mergeSlot(slot, cfg);
        slot.setSlotIndex(index);
        checkSlot(slot);
        work.mSlots[index] = slot;
        removedSlots.remove(index);
    }

    private void checkSlot(KBCfgAdvBase slot) throws KBException {
        if (slot.getAdvPeriod() < 100.0f || slot.getAdvPeriod() > 10000.0f) {
            throw refuse(263, "adv period out of range");
        }
        if (slot.getTxPower() < mMinTxPower || slot.getTxPower() > mMaxTxPower) {
            throw refuse(263, "tx power out of range");
        }
        int mode = slot.getAdvMode();
        if (mode < 0 || mode > 2 || (mode == 1 && !mSupportBLELongRangeAdv) || (mode == 2 && !mSupportBLE2MBps)) {
            throw refuse(263, "adv mode not supported");
        }
        if (slot instanceof KBCfgAdvIBeacon) {
            KBCfgAdvIBeacon iBeacon = (KBCfgAdvIBeacon) slot;
            if (!KBUtility.isUUIDString(iBeacon.getUuid()) || !isUInt16(iBeacon.getMajorID())
                    || !isUInt16(iBeacon.getMinorID())) {
                throw refuse(263, "bad iBeacon value");
            }
            iBeacon.setUuid(iBeacon.getUuid().toUpperCase(Locale.ENGLISH));
        } else if (slot instanceof KBCfgAdvEddyUID) {
            KBCfgAdvEddyUID uid = (KBCfgAdvEddyUID) slot;
            uid.setNid(normalizeHexId(uid.getNid(), 20));
            uid.setSid(normalizeHexId(uid.getSid(), 12));
        } else if (slot instanceof KBCfgAdvEddyURL) {
            String url = ((KBCfgAdvEddyURL) slot).getUrl();
            if (url.length() < 3 || url.length() > KBCfgAdvEddyURL.MAX_URL_LENGTH) {
                throw refuse(263, "bad url length");
            }
        }
    }

    private static boolean isUInt16(int value) {
        return value >= 0 && value <= 65535;
    }

    /** "0x" + upper case hex of the given digit count, or refuses. */
    private static String normalizeHexId(String id, int digits) throws KBException {
        if (id == null || !id.matches("0[xX][0-9a-fA-F]{" + digits + "}")) {
            throw refuse(263, "bad id");
        }
        return "0x" + id.substring(2).toUpperCase(Locale.ENGLISH);
    }

    /** Returns the new password when the config sets one. */
    private String applyCommon(Config work, KBCfgCommon cfg) throws KBException {
        String name = cfg.getName();
        if (name != null && (name.length() < 1 || name.length() > 18)) {
            throw refuse(263, "bad name length");
        }
        Integer refPower = cfg.getRefPower1Meters();
        if (refPower != null && (refPower < -100 || refPower > 10)) {
            throw refuse(263, "measured power out of range");
        }
        String password = cfg.getPassword();
        if (password != null && (password.length() < 8 || password.length() > 16)) {
            throw refuse(263, "bad password length");
        }
        if (name != null) {
            work.mName = name;
        }
        if (refPower != null) {
            work.mRefPower1Meters = refPower;
        }
        if (cfg.getAlwaysPowerOn() != null) {
            work.mAlwaysPowerOn = cfg.getAlwaysPowerOn();
        }
        return password;
    }

    private void applyTrigger(Config work, KBCfgTrigger cfg) throws KBException {
        int index = cfg.getTriggerIndex();
        if (index < 0 || index >= mMaxTriggerNum) {
            throw refuse(263, "trigger index out of range");
        }
        KBCfgTrigger old = work.mTriggers.get(index);
        Integer type = cfg.getTriggerType();
        if (type == null && old != null) {
            type = old.getTriggerType();
        }
        if (type == null) {
            throw refuse(263, "trigger type missing");
        }
        if (type == KBTriggerType.TriggerNull) {
            work.mTriggers.remove(index);
            return;
        }
        if (type < 0 || type > 30 || (mTrigCapability & (1 << type)) == 0) {
            throw refuse(263, "trigger type not supported");
        }

        KBCfgTrigger trigger = new KBCfgTrigger(index, type);
        trigger.setTriggerAction(pick(cfg.getTriggerAction(), old == null ? null : old.getTriggerAction(),
                KBTriggerAction.Advertisement));
        trigger.setTriggerAdvSlot(pick(cfg.getTriggerAdvSlot(), old == null ? null : old.getTriggerAdvSlot(), 0));
        trigger.setTriggerPara(pick(cfg.getTriggerPara(), old == null ? null : old.getTriggerPara(), 0));
        if ((trigger.getTriggerAction() & KBTriggerAction.Advertisement) != 0
                && (trigger.getTriggerAdvSlot() < 0 || trigger.getTriggerAdvSlot() >= MAX_SLOT_NUM)) {
            throw refuse(264, "trigger adv slot out of range");
        }
        work.mTriggers.put(index, trigger);
    }

    private static Integer pick(Integer value, Integer oldValue, Integer defaultValue) {
        if (value != null) {
            return value;
        }
        return (oldValue != null) ? oldValue : defaultValue;
    }

    private void applySensorHT(Config work, KBCfgSensorHT cfg) throws KBException {
        if (!mSupportHumiditySensor) {
            throw new KBException(4, 0, "no humidity sensor");
        }
        KBCfgSensorHT ht = copySensorHT(work.mSensorHT);
        if (cfg.isLogEnable() != null) {
            ht.setLogEnable(cfg.isLogEnable());
        }
        if (cfg.getSensorHtMeasureInterval() != null) {
            ht.setSensorHtMeasureInterval(cfg.getSensorHtMeasureInterval());
        }
        if (cfg.getTemperatureChangeThreshold() != null) {
            ht.setTemperatureChangeThreshold(cfg.getTemperatureChangeThreshold());
        }
        if (cfg.getHumidityChangeThreshold() != null) {
            ht.setHumidityChangeThreshold(cfg.getHumidityChangeThreshold());
        }
        if (ht.getSensorHtMeasureInterval() < 1 || ht.getSensorHtMeasureInterval() > 200
                || ht.getTemperatureChangeThreshold() < 0 || ht.getTemperatureChangeThreshold() > 200
                || ht.getHumidityChangeThreshold() < 0 || ht.getHumidityChangeThreshold() > 200) {
            throw refuse(263, "HT sensor value out of range");
        }
        KBCfgSensorHT stored = work.mSensorHT;
        if (ht.isLogEnable().equals(stored.isLogEnable())
                && ht.getSensorHtMeasureInterval().equals(stored.getSensorHtMeasureInterval())
                && ht.getTemperatureChangeThreshold().equals(stored.getTemperatureChangeThreshold())
                && ht.getHumidityChangeThreshold().equals(stored.getHumidityChangeThreshold())) {
            throw new KBException(5, 0, "same as the stored HT sensor config");
        }
        work.mSensorHT = ht;
    }

    //==================================================================
    // Config helpers
    //==================================================================

    private static int firstFreeSlot(KBCfgAdvBase[] slots) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    private static int findSlotByType(KBCfgAdvBase[] slots, int advType) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getAdvType() == advType) {
                return i;
            }
        }
        return -1;
    }

    /** A slot of this type with every value set to its default. */
    private KBCfgAdvBase defaultSlot(int advType) {
        KBCfgAdvBase slot = KBCfgHandler.createCfgAdvObject(advType);
        slot.setSlotIndex(0);
        slot.setAdvPeriod(KBCfgAdvBase.DEFAULT_ADV_PERIOD);
        slot.setTxPower(Math.max(mMinTxPower, Math.min(mMaxTxPower, KBCfgAdvBase.DEFAULT_TX_POWER)));
        slot.setAdvConnectable(KBCfgAdvBase.DEFAULT_ADV_CONNECTABLE);
        slot.setAdvMode(KBCfgAdvBase.DEFAULT_ADV_MODE);
        slot.setAdvTriggerOnly(KBCfgAdvBase.ADV_TRIGGER_MODE_ONLY);
        if (slot instanceof KBCfgAdvIBeacon) {
            KBCfgAdvIBeacon iBeacon = (KBCfgAdvIBeacon) slot;
            iBeacon.setUuid("12345678-9ABC-DEF0-1234-56789ABCDEF0");
            iBeacon.setMajorID(1);
            iBeacon.setMinorID(1);
        } else if (slot instanceof KBCfgAdvEddyUID) {
            ((KBCfgAdvEddyUID) slot).setNid("0x00000000000000000001");
            ((KBCfgAdvEddyUID) slot).setSid("0x000000000001");
        } else if (slot instanceof KBCfgAdvEddyURL) {
            ((KBCfgAdvEddyURL) slot).setUrl("https://example.com/");
        } else if (slot instanceof KBCfgAdvKSensor) {
            ((KBCfgAdvKSensor) slot).setAxisSensorInclude(false);
            ((KBCfgAdvKSensor) slot).setHtSensorInclude(false);
        }
        return slot;
    }

    /** A full slot config carrying what the packet advertised. */
    private KBCfgAdvBase slotFromPacket(KBAdvPacketBase packet) {
        KBCfgAdvBase slot = defaultSlot(packet.getAdvType());
        if (packet instanceof KBAdvPacketIBeacon) {
            KBAdvPacketIBeacon adv = (KBAdvPacketIBeacon) packet;
            KBCfgAdvIBeacon cfg = (KBCfgAdvIBeacon) slot;
            cfg.setUuid(adv.getUuid());
            cfg.setMajorID(adv.getMajorID());
            cfg.setMinorID(adv.getMinorID());
        } else if (packet instanceof KBAdvPacketEddyUID) {
            KBAdvPacketEddyUID adv = (KBAdvPacketEddyUID) packet;
            ((KBCfgAdvEddyUID) slot).setNid(adv.getNid());
            ((KBCfgAdvEddyUID) slot).setSid(adv.getSid());
        } else if (packet instanceof KBAdvPacketEddyURL) {
            ((KBCfgAdvEddyURL) slot).setUrl(((KBAdvPacketEddyURL) packet).getUrl());
        } else if (packet instanceof KBAdvPacketSensor) {
            KBAdvPacketSensor adv = (KBAdvPacketSensor) packet;
            ((KBCfgAdvKSensor) slot).setAxisSensorInclude(adv.getAccSensor() != null);
            ((KBCfgAdvKSensor) slot).setHtSensorInclude(adv.getHumidity() != null);
        }
        return slot;
    }

    /** Copies the non-null values of src into dst (slot index aside). */
    private static void mergeSlot(KBCfgAdvBase dst, KBCfgAdvBase src) {
        if (src.getAdvPeriod() != null) {
            dst.setAdvPeriod(src.getAdvPeriod());
        }
        if (src.getTxPower() != null) {
            dst.setTxPower(src.getTxPower());
        }
        if (src.isAdvConnectable() != null) {
            dst.setAdvConnectable(src.isAdvConnectable());
        }
        if (src.getAdvMode() != null) {
            dst.setAdvMode(src.getAdvMode());
        }
        if (src.isAdvTriggerOnly() != null) {
            dst.setAdvTriggerOnly(src.isAdvTriggerOnly());
        }
        if (dst instanceof KBCfgAdvIBeacon && src instanceof KBCfgAdvIBeacon) {
            KBCfgAdvIBeacon d = (KBCfgAdvIBeacon) dst;
            KBCfgAdvIBeacon s = (KBCfgAdvIBeacon) src;
            if (s.getUuid() != null) {
                d.setUuid(s.getUuid());
            }
            if (s.getMajorID() != null) {
                d.setMajorID(s.getMajorID());
            }
            if (s.getMinorID() != null) {
                d.setMinorID(s.getMinorID());
            }
        } else if (dst instanceof KBCfgAdvEddyUID && src instanceof KBCfgAdvEddyUID) {
            KBCfgAdvEddyUID d = (KBCfgAdvEddyUID) dst;
            KBCfgAdvEddyUID s = (KBCfgAdvEddyUID) src;
            if (s.getNid() != null) {
                d.setNid(s.getNid());
            }
            if (s.getSid() != null) {
                d.setSid(s.getSid());
            }
        } else if (dst instanceof KBCfgAdvEddyURL && src instanceof KBCfgAdvEddyURL) {
            if (((KBCfgAdvEddyURL) src).getUrl() != null) {
                ((KBCfgAdvEddyURL) dst).setUrl(((KBCfgAdvEddyURL) src).getUrl());
            }
        } else if (dst instanceof KBCfgAdvKSensor && src instanceof KBCfgAdvKSensor) {
            KBCfgAdvKSensor d = (KBCfgAdvKSensor) dst;
            KBCfgAdvKSensor s = (KBCfgAdvKSensor) src;
            if (s.isAxisSensorEnable() != null) {
                d.setAxisSensorInclude(s.isAxisSensorEnable());
            }
            if (s.isHtSensorInclude() != null) {
                d.setHtSensorInclude(s.isHtSensorInclude());
            }
        }
    }

    private static KBCfgAdvBase copySlot(KBCfgAdvBase slot) {
        KBCfgAdvBase copy = KBCfgHandler.createCfgAdvObject(slot.getAdvType());
        copy.setSlotIndex(slot.getSlotIndex());
        mergeSlot(copy, slot);
        return copy;
    }

    private static KBCfgTrigger copyTrigger(KBCfgTrigger trigger) {
        KBCfgTrigger copy = new KBCfgTrigger(trigger.getTriggerIndex(), trigger.getTriggerType());
        copy.setTriggerAction(trigger.getTriggerAction());
        copy.setTriggerAdvSlot(trigger.getTriggerAdvSlot());
        copy.setTriggerPara(trigger.getTriggerPara());
        return copy;
    }

    private static KBCfgSensorHT factorySensorHT() {
        KBCfgSensorHT ht = new KBCfgSensorHT();
        ht.setLogEnable(false);
        ht.setSensorHtMeasureInterval(3);
        ht.setTemperatureChangeThreshold(5);
        ht.setHumidityChangeThreshold(30);
        return ht;
    }

    private static KBCfgSensorHT copySensorHT(KBCfgSensorHT ht) {
        KBCfgSensorHT copy = new KBCfgSensorHT();
        copy.setLogEnable(ht.isLogEnable());
        copy.setSensorHtMeasureInterval(ht.getSensorHtMeasureInterval());
        copy.setTemperatureChangeThreshold(ht.getTemperatureChangeThreshold());
        copy.setHumidityChangeThreshold(ht.getHumidityChangeThreshold());
        return copy;
    }
}
