/*
 * Test helpers that play the radio side and the user's taps. Advertisements are built as raw byte
 * arrays of length-prefixed fields, parsed by the platform's ScanRecord and handed to the scan
 * callbacks registered with Robolectric's shadow scanner, so the app receives them as ordinary
 * scan results. The UI helpers follow a fixed order: openConfig builds the screen, tab shows a
 * page, clickField taps a row, openEditor builds the activity that row started for a result, and
 * save returns that editor's result to the host. Helpers that set off queued work idle the main
 * looper before returning.
 */
package com.weltaria.kbeaconsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weltaria.beacondevice.BeaconDevice;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Plays the outside world for the tests: the Bluetooth adapter, the beacons' raw advertisements
 * fed through the platform's scanner, and the beacon devices.
 */
public final class BeaconTestSupport {

    private BeaconTestSupport() {
    }

    /**
     * Clears BeaconDevice's registry so no device carries over between tests, then enables the
     * shadow adapter and grants the scan, connect and fine location permissions.
     */
    public static void setUp() {
        BeaconDevice.removeAll();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Runs everything queued on the main looper up to the current clock, without moving time
     * forward.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by the given milliseconds and runs the tasks that
     * become due, for delays that plain idle would leave pending.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Delivers each advertisement of one beacon to the running scans, starting one if none runs. */
    public static void discover(String mac, int rssi, byte[]... advertisements) {
        Context ctx = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A scan is started only when the shadow scanner has no callback yet, so repeated
        // discovery reuses the running scan.
        if (shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()) {
            KBeaconsMgr.sharedBeaconManager(ctx).startScanning();
        }
        for (byte[] adv : advertisements) {
            // Each advertisement becomes its own ScanResult with the same signal strength and the
            // current elapsed time as its timestamp, so a beacon given two frames is seen twice.
            ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(adv),
                    rssi, SystemClock.elapsedRealtimeNanos());
            // The callback list is copied before the loop so a callback that starts or stops a
            // scan while handling a result does not change the list being walked.
            for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        idle();
    }

    /** Connects a discovered beacon with the password the app stores for it. */
    public static KBeacon connect(String mac) {
        Context ctx = RuntimeEnvironment.getApplication();
        KBeacon beacon = KBeaconsMgr.sharedBeaconManager(ctx).getBeacon(mac);
        // The password comes from the app's own preferences, so a password saved by the screen is
        // the one used on the next connect; the idle lets the connection's queued steps run before
        // the beacon is returned.
        beacon.connect(SharePreferenceMgr.shareInstance(ctx).getSingleBeaconPassword(mac), 5000, null);
        idle();
        return beacon;
    }

    /** Opens the configuration screen of a connected beacon, as the start screen does. */
    public static BeaconMainActivity openConfig(String mac) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeaconMainActivity.class);
        intent.putExtra("INTENT_PARA_MAC_ADDRESS", mac);
        // Robolectric's setup drives the activity through create, start and resume, so its pager
        // and tabs exist on return.
        return Robolectric.buildActivity(BeaconMainActivity.class, intent).setup().get();
    }

    /** Shows tab i (0 common, 1..5 slots 0..4) and returns its fragment. */
    public static Fragment tab(BeaconMainActivity config, int i) {
        ((ViewPager) config.findViewById(R.id.id_viewpager)).setCurrentItem(i);
        idle();
        // The idle after switching pages lets the pager attach that page. The tag follows
        // FragmentPagerAdapter's format of the pager id and position, so tab 2 is looked up as
        // android:switcher:<id>:2, and a page never created yields null.
        return config.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + i);
    }

    /** Clicks the row of that field type in a list of fields shown in the given list view. */
    public static void clickField(CommonFieldAptInterface fields, ListView list, FieldType type) {
        // Row positions are taken to match field indices, so the first field of the wanted type
        // gives the position clicked; no match fails the test.
        for (int i = 0; i < fields.getFieldCount(); i++) {
            if (((BeaconFieldBase) fields.getField(i)).getFieldType() == type) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    public static void clickField(Fragment fragment, FieldType type) {
        // Tab fragments must implement CommonFieldAptInterface and show their fields in the
        // beaconDetailList view; a fragment lacking either fails with a cast or null error.
        clickField((CommonFieldAptInterface) fragment, fragment.getView().findViewById(R.id.beaconDetailList), type);
    }

    /** Builds the editor that the host started last for a result. */
    @SuppressWarnings("unchecked")
    public static Activity openEditor(Activity host) {
        // Taking the next started-for-result intent consumes it, so each request yields one
        // editor. The class named in its component is loaded and built with that same intent, so
        // the editor sees the extras the host sent.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
            return Robolectric.buildActivity(cls, request).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the editor's Save item and hands its result back to the host. */
    public static void save(Activity host, Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // The editor's starting intent is handed back as the request, which Robolectric matches to
        // the request code the host used, so the host's result handler runs with the editor's
        // result code and data.
        shadowOf(host).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    // ---- raw advertisements: flags, local name, then one frame ----

    private static byte[] advertisement(String name, int adType, byte[] payload) {
        // Each field is a length byte, a type byte and data, where the length counts the type byte
        // plus the data; a four-letter name such as "Desk" gives 5, 0x09, then its 4 bytes. The
        // first field has length 2: its type byte and one data byte.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        // Characters outside ASCII are replaced during encoding rather than rejected.
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(payload.length + 1);
        out.write(adType);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    private static byte[] serviceData(String name, int uuid16, byte[] frame) {
        // The 16-bit UUID goes first in little-endian order, so 0xFEAA is written as 0xAA then
        // 0xFE, followed by the frame.
        ByteBuffer buf = ByteBuffer.allocate(frame.length + 2);
        buf.put((byte) uuid16).put((byte) (uuid16 >> 8)).put(frame);
        return advertisement(name, 0x16, buf.array());
    }

    public static byte[] iBeaconAdv(String name, String uuid, int major, int minor, int measuredPower) {
        UUID id = UUID.fromString(uuid);
        // 25 bytes: four fixed prefix bytes, the UUID's 16 bytes, then major and minor as
        // big-endian shorts and the measured power as one signed byte, so -59 is stored as 0xC5.
        ByteBuffer buf = ByteBuffer.allocate(25);
        buf.put((byte) 0x4C).put((byte) 0x00).put((byte) 0x02).put((byte) 0x15);
        buf.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        buf.putShort((short) major).putShort((short) minor).put((byte) measuredPower);
        return advertisement(name, 0xFF, buf.array());
    }

    /** Namespace: 10 bytes, instance: 6 bytes. */
    public static byte[] uidAdv(String name, int txPower, byte[] namespace, byte[] instance) {
        // 20 bytes: two header bytes, namespace and instance, then two zero bytes. Longer inputs
        // overflow the buffer, and shorter ones move the trailing pair forward and leave zero
        // bytes at the end.
        ByteBuffer buf = ByteBuffer.allocate(20);
        buf.put((byte) 0x00).put((byte) txPower).put(namespace).put(instance).putShort((short) 0);
        return serviceData(name, 0xFEAA, buf.array());
    }

    /** scheme: 0 http://www. 1 https://www. 2 http:// 3 https://; encoded: the rest with expansion codes. */
    public static byte[] urlAdv(String name, int txPower, int scheme, byte[] encoded) {
        // Sized to the three header bytes plus the encoded rest, so any length of encoded bytes
        // fits.
        ByteBuffer buf = ByteBuffer.allocate(3 + encoded.length);
        buf.put((byte) 0x10).put((byte) txPower).put((byte) scheme).put(encoded);
        return serviceData(name, 0xFEAA, buf.array());
    }

    public static byte[] tlmAdv(String name, int batteryMv, float temperature, int advCount, int tenthsOfSeconds) {
        // 14 bytes: two header bytes, battery and temperature as shorts, then the advertisement
        // count and the tenths-of-seconds count as ints. Temperature is fixed point in 1/256
        // degrees, so 22.0 becomes 5632.
        ByteBuffer buf = ByteBuffer.allocate(14);
        buf.put((byte) 0x20).put((byte) 0x00).putShort((short) batteryMv)
                .putShort((short) Math.round(temperature * 256)).putInt(advCount).putInt(tenthsOfSeconds);
        return serviceData(name, 0xFEAA, buf.array());
    }

    /** The stand-in's sensor frame: battery mV, temperature, humidity, acceleration x/y/z. */
    public static byte[] sensorAdv(String name, int batteryMv, float temperature, float humidity, int[] acc) {
        // 14 bytes: two header bytes and six shorts. Temperature and humidity use the same 1/256
        // fixed point as the telemetry frame, and acc must hold at least three values, each cut to
        // 16 bits.
        ByteBuffer buf = ByteBuffer.allocate(14);
        buf.put((byte) 0x01).put((byte) 0x03).putShort((short) batteryMv)
                .putShort((short) Math.round(temperature * 256)).putShort((short) Math.round(humidity * 256))
                .putShort((short) acc[0]).putShort((short) acc[1]).putShort((short) acc[2]);
        return serviceData(name, 0x2080, buf.array());
    }

    /** The stand-in's system frame: battery percent. */
    public static byte[] systemAdv(String name, int batteryPercent) {
        // A two-byte frame under the same 16-bit UUID as the sensor frame, with the percent as the
        // single byte after a fixed leading byte.
        return serviceData(name, 0x2080, new byte[]{0x06, (byte) batteryPercent});
    }
}
