/*
 * Robolectric tests of the humidity and temperature history screen, reached from the last row of
 * the sensor settings screen. Each test pins the default time zone to UTC so record times format
 * the same on any machine, then discovers and connects one beacon. Records are added to its
 * BeaconDevice before the history screen opens and reads them. The tests cover a filled list in
 * time order, the empty notice, and a read that fails because the link dropped between building
 * the intent and opening the screen.
 */
package com.weltaria.kbeaconsetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.beacondevice.BeaconDevice;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CfgHTBeaconHistoryActivityTest {
    private static final String MAC = "DD:33:0A:11:22:33";
    /**
     * Default zone before the test, restored in tearDown so later tests keep their own.
     */
    private TimeZone mSavedZone;

    @Before
    public void setUp() {
        mSavedZone = TimeZone.getDefault();
        // Set before anything formats a time, since the expected row texts are UTC times.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        BeaconTestSupport.setUp();
        BeaconTestSupport.discover(MAC, -60, BeaconTestSupport.iBeaconAdv("HT_1",
                "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 2, -59));
        BeaconTestSupport.connect(MAC);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mSavedZone);
    }

    /** The intent the sensor screen starts from its history row. */
    private Intent historyIntent() {
        Intent intent = new Intent().putExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS, MAC);
        // The sensor screen needs only the beacon address; it reads its settings on open, hence
        // the idle before its list is used.
        CfgBeaconHTSensorActivity sensor = Robolectric.buildActivity(CfgBeaconHTSensorActivity.class, intent).setup().get();
        BeaconTestSupport.idle();
        ListView lv = sensor.findViewById(R.id.triggerListView);
        // The history entry is the list's last row, at position count - 1; the click goes to the
        // ListView directly with no row view.
        int last = lv.getAdapter().getCount() - 1;
        lv.performItemClick(null, last, last);
        Intent started = shadowOf(sensor).getNextStartedActivityForResult().intent;
        assertEquals(CfgHTBeaconHistoryActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private CfgHTBeaconHistoryActivity open(Intent intent) {
        // Idling lets the screen's read of the records finish before the caller checks it.
        CfgHTBeaconHistoryActivity activity = Robolectric.buildActivity(CfgHTBeaconHistoryActivity.class, intent).setup().get();
        BeaconTestSupport.idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecordsInOrder() {
        BeaconDevice device = BeaconDevice.get(MAC);
        // Records are 600 seconds apart and the rows keep that order. 23.25 shows in full, so
        // temperatures are not rounded to one decimal.
        device.addHumidityRecord(1700000000L, 21.5f, 40.0f);
        device.addHumidityRecord(1700000600L, 22.0f, 45.5f);
        device.addHumidityRecord(1700001200L, 23.25f, 50.0f);

        CfgHTBeaconHistoryActivity activity = open(historyIntent());

        // The latest dialog shown must no longer be showing once the records are listed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.ht_history_empty).getVisibility());
        ListView lv = activity.findViewById(R.id.ht_history_list);
        // Without this layout pass getChildAt would find no rows.
        shadowOf(lv).populateItems();
        assertEquals(3, lv.getCount());
        String[][] expected = {
                {"2023-11-14 22:13:20", "21.5°C", "40.0%"},
                {"2023-11-14 22:23:20", "22.0°C", "45.5%"},
                {"2023-11-14 22:33:20", "23.25°C", "50.0%"}};
        for (int i = 0; i < 3; i++) {
            View row = lv.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.ht_record_time));
            assertEquals(expected[i][1], text(row, R.id.ht_record_temperature));
            assertEquals(expected[i][2], text(row, R.id.ht_record_humidity));
        }
    }

    @Test
    public void noRecordsShowsEmptyNotice() {
        // With no records the empty notice is visible and the list has no rows.
        CfgHTBeaconHistoryActivity activity = open(historyIntent());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ht_history_empty).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.ht_history_list)).getCount());
    }

    @Test
    public void readFailsWhenLinkLost() {
        BeaconDevice.get(MAC).addHumidityRecord(1700000000L, 21.5f, 40.0f);
        // The intent is built while connected, then the link is dropped before the history screen
        // opens, so only the history screen's own read fails. The empty notice stays hidden
        // because a failed read is not shown as an empty history.
        Intent intent = historyIntent();
        BeaconDevice.get(MAC).dropLink();
        BeaconTestSupport.idle();

        CfgHTBeaconHistoryActivity activity = open(intent);

        // the only toast: the sensor screen's own read went through before the link dropped
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.LOAD_MOVING_DATA_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.ht_history_list)).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ht_history_empty).getVisibility());
    }
}
