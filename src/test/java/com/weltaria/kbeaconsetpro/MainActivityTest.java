/*
 * Robolectric tests of the start screen. setUp resets the simulated environment, launches
 * MainActivity as a launcher would, and then discovers two beacons whose packets decide what their
 * rows show. Because the activity exists before the discovery, the list must pick up beacons found
 * while it is running. One test reads the rows through the adapter, including row A's view reused
 * for row B. The other tests click row A, run pending tasks, and check either the started
 * configuration screen and its slot tabs, or that nothing started and which toast appeared.
 */
package com.weltaria.kbeaconsetpro;

import static com.weltaria.kbeaconsetpro.BeaconTestSupport.discover;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.iBeaconAdv;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.idle;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.sensorAdv;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.systemAdv;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.tlmAdv;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.uidAdv;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.urlAdv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.beacondevice.BeaconDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start screen: scan, list, connect. Also the app's start run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String MAC_A = "DD:33:0A:11:15:01";
    static final String MAC_B = "DD:33:0A:11:15:02";
    static final String UUID_A = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    private MainActivity mMain;
    private ListView mList;

    @Before
    public void setUp() {
        BeaconTestSupport.setUp();
        mMain = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        mList = mMain.findViewById(R.id.beacon_list);
        discover(MAC_A, -61, iBeaconAdv("Beacon-A", UUID_A, 10, 20, -59),
                tlmAdv("Beacon-A", 3012, 23.5f, 1234, (3 * 86400 + 4 * 3600 + 5 * 60 + 6) * 10));
        // Beacon B sends UID, URL, sensor and system packets but no iBeacon or TLM, so its row
        // must hide those two sections.
        discover(MAC_B, -72, uidAdv("Beacon-B", -20, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, new byte[]{0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F}),
                urlAdv("Beacon-B", -10, 3, new byte[]{'e', 'x', 'a', 'm', 'p', 'l', 'e', 0x00}),
                sensorAdv("Beacon-B", 2950, 21.25f, 45.5f, new int[]{12, -3, 1000}),
                systemAdv("Beacon-B", 87));
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void listsEachBeaconWithWhatItAdvertises() {
        // Two discovered beacons give two rows, in the order they were discovered.
        assertEquals(2, mList.getAdapter().getCount());

        View rowA = mList.getAdapter().getView(0, null, mList);
        assertEquals("Beacon-A", text(rowA, R.id.txt_beacon_adv_name));
        assertEquals("-61dBm", text(rowA, R.id.txt_beacon_adv_rssi));
        assertEquals("MAC: " + MAC_A, text(rowA, R.id.beacon_mac_address));
        // Only the characters are compared, so the displayed letter case may vary.
        assertEquals(UUID_A, text(rowA, R.id.txt_beacon_adv_uuid).toUpperCase());
        assertEquals("10", text(rowA, R.id.txt_beacon_adv_major));
        assertEquals("20", text(rowA, R.id.txt_beacon_adv_minor));
        assertEquals("-59dBm", text(rowA, R.id.txt_beacon_ibeacon_ref_power));
        assertEquals("3012", text(rowA, R.id.txt_beacon_adv_battery_level));
        assertEquals("1234", text(rowA, R.id.txt_beacon_adv_count));
        assertEquals("3day 04:05:06", text(rowA, R.id.txt_beacon_adv_time));
        assertEquals("23.5°C", text(rowA, R.id.txt_beacon_adv_temperature));
        assertEquals(View.GONE, visibility(rowA, R.id.beacon_uid_type));
        assertEquals(View.GONE, visibility(rowA, R.id.beacon_url_type));
        assertEquals(View.GONE, visibility(rowA, R.id.beacon_ksensor_type));

        // The same row view, recycled for the other beacon, shows only that beacon's sections.
        View rowB = mList.getAdapter().getView(1, rowA, mList);
        assertEquals("Beacon-B", text(rowB, R.id.txt_beacon_adv_name));
        // The percentage comes from the system packet's 87.
        assertEquals("Battery: 87%", text(rowB, R.id.txt_beacon_adv_battery_percent));
        assertEquals(View.GONE, visibility(rowB, R.id.beacon_ibeacon_type));
        assertEquals(View.GONE, visibility(rowB, R.id.beacon_tlm_type));
        assertEquals("0x00010203040506070809", text(rowB, R.id.txt_beacon_adv_nid).toLowerCase());
        assertEquals("0x0a0b0c0d0e0f", text(rowB, R.id.txt_beacon_adv_sid).toLowerCase());
        assertEquals("-20dBm", text(rowB, R.id.txt_beacon_uid_ref_power));
        assertEquals("https://example.com/", text(rowB, R.id.txt_beacon_adv_url));
        assertEquals("2950", text(rowB, R.id.txt_beacon_adv_sensor_batt_level));
        assertEquals("21.25°C", text(rowB, R.id.txt_beacon_adv_sensor_temperature));
        assertEquals("45.5%", text(rowB, R.id.txt_beacon_adv_sensor_humidity));
        // The three acceleration values from the sensor packet are shown in x, y, z order.
        assertEquals("x:12; y:-3; z:1000", text(rowB, R.id.txt_beacon_adv_sensor_acc));
        assertEquals(View.GONE, visibility(rowB, R.id.beacon_watch_cutoff_lay));
    }

    @Test
    public void tappingABeaconConnectsAndOpensItsSlotTabs() {
        shadowOf(mList).performItemClick(0);
        // idle lets the connection finish before the started activity is checked.
        idle();

        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(BeaconMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MAC_A, next.getStringExtra("INTENT_PARA_MAC_ADDRESS"));

        BeaconMainActivity config = Robolectric.buildActivity(BeaconMainActivity.class, next).setup().get();
        assertEquals("iBeacon", ((TextView) config.findViewById(R.id.txt_slot0_protocol)).getText().toString());
        assertEquals("TLM", ((TextView) config.findViewById(R.id.txt_slot1_protocol)).getText().toString());
        // Beacon A advertised only two packet types, so slot 2 stays empty and its tab shows no
        // protocol.
        assertEquals("", ((TextView) config.findViewById(R.id.txt_slot2_protocol)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndSaid() {
        // The device now expects a different password, so the app's connection attempt fails
        // authentication.
        BeaconDevice.get(MAC_A).setPassword("abcdefgh12345678");
        shadowOf(mList).performItemClick(0);
        idle();

        assertNull(shadowOf(mMain).getNextStartedActivity());
        assertEquals(mMain.getString(R.string.connect_password_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBeaconThatDoesNotAnswerTimesOut() {
        BeaconDevice device = BeaconDevice.get(MAC_A);
        // While powered off, the device gives no answer to a connection attempt.
        device.powerOff();
        shadowOf(mList).performItemClick(0);
        // This advances the clock by 30 seconds, which lets the connection timeout expire, as the
        // toast check confirms.
        BeaconTestSupport.idleFor(30000);

        assertNull(shadowOf(mMain).getNextStartedActivity());
        assertEquals(mMain.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());
    }
}
