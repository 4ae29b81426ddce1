/*
 * Robolectric tests of the firmware update screen. setUp reaches the screen the way a user does,
 * through the DFU row of the common tab on a connected beacon's config screen, and builds it from
 * the intent that row started. File picking is answered with a fixed document Uri, after which the
 * tests check the intent of the started DfuService. Progress, completion and error events are then
 * pushed through LocalBroadcastManager, and the tests check the status text, progress bar, toasts
 * and whether the screen closes.
 */
package com.weltaria.kbeaconsetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.error.GattError;

/**
 * Firmware update screen: opened from the common tab's DFU row; the library's service is only
 * started, its events are the library's own broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class CfgBeaconDFUActivityTest {
    /**
     * Address of the beacon under update, also attached to every broadcast event.
     */
    static final String MAC = "DD:33:0A:11:15:31";
    /**
     * Returned from the document picker and expected back in the service's file Uri extra.
     */
    static final Uri FILE = Uri.parse("content://com.example.docs/document/fw.zip");

    private Application mApp;
    private KBeacon mBeacon;
    private CfgBeaconDFUActivity mDfu;

    @Before
    public void setUp() {
        BeaconTestSupport.setUp();
        mApp = RuntimeEnvironment.getApplication();
        BeaconTestSupport.discover(MAC, -60, BeaconTestSupport.iBeaconAdv("Beacon-D",
                "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 2, -59));
        mBeacon = BeaconTestSupport.connect(MAC);

        // The common tab's DFU row opens the screen.
        BeaconMainActivity main = Robolectric.buildActivity(BeaconMainActivity.class,
                new Intent().putExtra("INTENT_PARA_MAC_ADDRESS", MAC)).setup().get();
        ListView list = null;
        // The screen's fragments are searched by type and the CfgCommonFragment's list is kept; if
        // there were several, the last match wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CfgCommonFragment) {
                list = f.getView().findViewById(R.id.beaconDetailList);
            }
        }
        // Lays out the list's rows so their items can be read and clicked.
        shadowOf(list).populateItems();
        // Every row whose field has the DFU type is clicked; the loop does not stop at the first.
        for (int i = 0; i < list.getCount(); i++) {
            if (((BeaconFieldBase) list.getItemAtPosition(i)).getFieldType() == FieldType.FieldBeaconDFU) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The row must have started the DFU screen for a result, and that intent is what the
        // screen is built with.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CfgBeaconDFUActivity.class.getName(), open.getComponent().getClassName());
        mDfu = Robolectric.buildActivity(CfgBeaconDFUActivity.class, open).setup().get();
    }

    private String text(int id) {
        return ((TextView) mDfu.findViewById(id)).getText().toString();
    }

    private void pickFileAndStart() {
        // The picker must ask for an openable zip document; answering it with RESULT_OK and FILE
        // is what leads to the service start.
        mDfu.findViewById(R.id.dfu_select_file).performClick();
        Intent picker = shadowOf(mDfu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("application/zip", picker.getType());
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
        shadowOf(mDfu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FILE));
        BeaconTestSupport.idle();
    }

    private void broadcast(Intent event) {
        // Each event carries the beacon's address in the library's device address extra, alongside
        // its own data.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(
                event.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC));
        BeaconTestSupport.idle();
    }

    private Intent progress(int value) {
        // A progress event with the percentage in EXTRA_DATA.
        return new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, value);
    }

    @Test
    public void showsTheThreeVersions() {
        KBCfgCommon common = mBeacon.getCommonCfg();
        assertEquals(mApp.getString(R.string.DEVICE_DFU_TITLE), mDfu.getTitle().toString());
        assertEquals(common.getModel(), text(R.id.dfu_model));
        assertEquals(common.getHardwareVersion(), text(R.id.dfu_hardware_version));
        assertEquals(common.getVersion(), text(R.id.dfu_firmware_version));
    }

    @Test
    public void pickingAFileStartsTheServiceAndShowsProgress() {
        pickFileAndStart();
        Intent service = shadowOf(mApp).getNextStartedService();
        assertNotNull(service);
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(MAC, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(FILE, service.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI));

        broadcast(progress(42));
        assertEquals(mApp.getString(R.string.dfu_progress_percent, 42), text(R.id.dfu_status));
        assertEquals(42, ((ProgressBar) mDfu.findViewById(R.id.dfu_progress)).getProgress());
        assertFalse(mDfu.isFinishing());
    }

    @Test
    public void completionSaysDoneAndCloses() {
        pickFileAndStart();
        // Completion arrives as a progress event carrying PROGRESS_COMPLETED, not as a separate
        // action, and it leads to a toast and the screen finishing.
        broadcast(progress(DfuBaseService.PROGRESS_COMPLETED));
        assertEquals(mApp.getString(R.string.dfu_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(mDfu.isFinishing());
    }

    @Test
    public void errorShowsTheLibrarysMessageAndStays() {
        pickFileAndStart();
        broadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_FILE_INVALID)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER));
        // The expected text wraps the library's own GattError text for the code. The select button
        // being enabled again lets another file be tried.
        String shown = mApp.getString(R.string.dfu_failed, GattError.parse(DfuBaseService.ERROR_FILE_INVALID));
        assertEquals(shown, text(R.id.dfu_status));
        assertEquals(shown, ShadowToast.getTextOfLatestToast());
        assertTrue(mDfu.findViewById(R.id.dfu_select_file).isEnabled());
        assertFalse(mDfu.isFinishing());
    }
}
