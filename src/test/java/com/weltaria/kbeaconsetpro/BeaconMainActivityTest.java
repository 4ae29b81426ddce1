/*
 * Robolectric tests for the configuration screen of one connected beacon, driven the way a user
 * would drive it. Before each test, the support class registers a beacon from two raw
 * advertisements, connects it with the stored password and builds the screen. A test then shows a
 * tab, clicks a field row, builds the editor that row started for a result, feeds the saved result
 * back and presses the upload item. Results are read from the latest dialog or toast and from the
 * shared BeaconDevice and KBeacon objects. The main looper is idled after each step so queued
 * replies have landed before any assertion.
 */
package com.weltaria.kbeaconsetpro;

import static com.weltaria.kbeaconsetpro.BeaconTestSupport.clickField;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.connect;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.discover;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.iBeaconAdv;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.idle;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.openConfig;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.openEditor;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.save;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.tab;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.tlmAdv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltaria.beacondevice.BeaconDevice;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvEddyURL;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.weltaria.kbeaconlib2.KBTriggerAction;
import com.weltaria.kbeaconlib2.KBTriggerType;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The configuration screen of a connected beacon: common and slot settings, system info, HT
 * sensor settings, power off, reset and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconMainActivityTest {
    /**
     * The one beacon every test talks to; discovery, connection, the screen's intent and the
     * device lookup all key on this address.
     */
    static final String MAC = "DD:33:0A:11:17:01";

    /**
     * The library's connection object; tests read uploaded settings back from it and also call
     * modifyConfig on it directly to set beacon state the screen has not touched.
     */
    private KBeacon mBeacon;
    /**
     * The device record for the address, read to check what the beacon holds after an upload.
     */
    private BeaconDevice mDevice;
    private BeaconMainActivity mConfig;

    /**
     * Order matters: connect fetches the beacon from the scan manager, so discover must run first,
     * and the screen is opened only once connect has run.
     */
    @Before
    public void setUp() {
        BeaconTestSupport.setUp();
        // An iBeacon frame and a telemetry frame under the name "Desk", which the reset test later
        // expects back as the name.
        discover(MAC, -60, iBeaconAdv("Desk", "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 2, -59),
                tlmAdv("Desk", 3000, 22f, 1, 10));
        mDevice = BeaconDevice.get(MAC);
        mBeacon = connect(MAC);
        mConfig = openConfig(MAC);
    }

    /**
     * Text of a dialog's message, read through its Robolectric shadow.
     */
    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void setText(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    /** Picks an option by its title in an enum editor. */
    private void choose(Activity editor, String title) {
        // Each row is rendered from the adapter without a recycled view just to read its title.
        // The match is passed by index to the editor's check listener, as a tap on that row would
        // be. An unknown title fails the test rather than picking nothing.
        ListView list = editor.findViewById(R.id.beaconListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.single_ele_value);
            if (title.equals(row.getText().toString())) {
                ((CfgSingleElementAdapter.OnItemCheckListener) editor).onItemCheck(i);
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    /**
     * Slot n lives on tab n + 1 because tab 0 holds the common settings; for slot 1 the type row
     * is clicked on tab 2. The change is saved back to the screen but not uploaded.
     */
    private void setSlotType(int slot, String type) {
        Fragment slotTab = tab(mConfig, slot + 1);
        clickField(slotTab, FieldType.FieldBeaconType);
        Activity editor = openEditor(mConfig);
        choose(editor, type);
        save(mConfig, editor);
    }

    /**
     * The upload completes through queued replies, so the looper is idled before any result dialog
     * or toast can be checked.
     */
    private void upload() {
        shadowOf(mConfig).clickMenuItem(R.id.menu_upload);
        idle();
    }

    /**
     * Checks the success dialog, the device record and the library's copy of the common settings,
     * so a name that only changed on screen would fail.
     */
    @Test
    public void commonSettingsAreEditedAndUploaded() {
        clickField(tab(mConfig, 0), FieldType.FieldName);
        Activity editor = openEditor(mConfig);
        setText(editor, R.id.string_input_value, "Office-1");
        save(mConfig, editor);
        upload();

        assertEquals(mConfig.getString(R.string.upload_data_success), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("Office-1", mDevice.getName());
        assertEquals("Office-1", mBeacon.getCommonCfg().getName());
    }

    /**
     * The new password must reach the device record after upload and then serve for a fresh
     * connection started from the start screen.
     */
    @Test
    public void aNewPasswordIsUploadedAndRememberedForTheNextConnection() {
        clickField(tab(mConfig, 0), FieldType.FieldPassword);
        Activity editor = openEditor(mConfig);
        setText(editor, R.id.beacon_new_pwd, "secret-pass-01");
        setText(editor, R.id.beacon_new_confirm_pwd, "secret-pass-01");
        save(mConfig, editor);
        upload();
        assertEquals("secret-pass-01", mDevice.getPassword());

        // Leave, start the app again and connect: the stored password is the new one.
        shadowOf(mConfig).clickMenuItem(android.R.id.home);
        idle();
        assertFalse(mDevice.isConnected());
        // A fresh start screen needs the beacon to advertise again before its list has a row to
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        discover(MAC, -60, tlmAdv("Desk", 3000, 22f, 2, 20));
        shadowOf((ListView) main.findViewById(R.id.beacon_list)).performItemClick(0);
        idle();
        // The test counts the config screen being started from the list click as the connection
        // having worked with the stored password.
        assertEquals(BeaconMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The password and a refused slot change go up in the same upload, so neither the device
     * record nor the saved preference may switch to the new password.
     */
    @Test
    public void aNewPasswordIsKeptOnlyWhenTheBeaconTookIt() {
        // Captured before editing so both stores can be compared against it afterwards.
        String oldPassword = mDevice.getPassword();
        clickField(tab(mConfig, 0), FieldType.FieldPassword);
        Activity editor = openEditor(mConfig);
        setText(editor, R.id.beacon_new_pwd, "secret-pass-01");
        setText(editor, R.id.beacon_new_confirm_pwd, "secret-pass-01");
        save(mConfig, editor);
        setSlotType(1, "iBeacon"); //refused: slot 0 already advertises iBeacon
        upload();

        assertEquals(mConfig.getString(R.string.adv_type_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(oldPassword, mDevice.getPassword());
        assertEquals(oldPassword, SharePreferenceMgr.shareInstance(mConfig).getSingleBeaconPassword(MAC));
    }

    /**
     * The tab label follows the saved slot type before any upload, and one upload carries both
     * slot changes and the name.
     */
    @Test
    public void slotChangesAreUploadedInBatchesAndRetitleTheTabs() {
        setSlotType(1, "URL");
        setSlotType(2, "UID");
        clickField(tab(mConfig, 0), FieldType.FieldName);
        Activity editor = openEditor(mConfig);
        setText(editor, R.id.string_input_value, "Hall");
        save(mConfig, editor);
        // The slot 1 protocol label already reads URL right after saving, before anything is sent.
        assertEquals("URL", ((TextView) mConfig.findViewById(R.id.txt_slot1_protocol)).getText().toString());

        upload();

        assertEquals(mConfig.getString(R.string.upload_data_success), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("Hall", mDevice.getName());
        assertEquals(4, mDevice.getSlot(1).getAdvType());
        // A URL slot chosen without typing an address carries this URL.
        assertEquals("https://www.beacon-vendor.example/", ((KBCfgAdvEddyURL) mDevice.getSlot(1)).getUrl());
        assertEquals(2, mDevice.getSlot(2).getAdvType());
        // Nothing is left to upload once all tabs were told of the success.
        upload();
        assertEquals(mConfig.getString(R.string.upload_config_no_needed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each refusal is shown as a toast, and slot 1 keeps type 3 both times.
     */
    @Test
    public void refusalsOfTheBeaconAreShownAndChangeNothing() {
        setSlotType(1, "iBeacon");
        upload();
        assertEquals(mConfig.getString(R.string.adv_type_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(3, mDevice.getSlot(1).getAdvType());

        // A button-press trigger that advertises on slot 1 is written straight to the beacon, so
        // the screen's later attempt to disable that slot collides with it.
        KBCfgTrigger trigger = new KBCfgTrigger(0, KBTriggerType.BtnPress);
        trigger.setTriggerAction(KBTriggerAction.Advertisement);
        trigger.setTriggerAdvSlot(1);
        trigger.setTriggerPara(0);
        mBeacon.modifyConfig(trigger, null);
        idle();
        setSlotType(1, "Disable");
        upload();
        assertEquals(mConfig.getString(R.string.advertisement_slot_used_by_trigger), ShadowToast.getTextOfLatestToast());
        assertEquals(3, mDevice.getSlot(1).getAdvType());
    }

    /**
     * The system info screen lists address, model, hardware version and firmware version as rows 0
     * to 3, compared against the device's common settings.
     */
    @Test
    public void systemInfoShowsTheBeaconsVersions() {
        clickField(tab(mConfig, 0), FieldType.FieldSystemInfo);
        Intent intent = shadowOf(mConfig).getNextStartedActivity();
        CfgSystemInfoActivity info = Robolectric.buildActivity(CfgSystemInfoActivity.class, intent).setup().get();

        KBCfgCommon common = mDevice.getCommonCfg();
        String[] expected = {MAC, common.getModel(), common.getHardwareVersion(), common.getVersion()};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase) info.getField(i)).getFieldUIString());
        }
    }

    /**
     * The sensor screen reads its settings when it opens, hence the idle before the interval of 3
     * is checked. The edit to 10 is then uploaded, and sending the same values again is answered
     * as not needed.
     */
    @Test
    public void htSensorSettingsAreReadEditedAndUploadedOnce() {
        clickField(tab(mConfig, 0), FieldType.FieldHTSensor);
        CfgBeaconHTSensorActivity sensor = Robolectric.buildActivity(CfgBeaconHTSensorActivity.class,
                shadowOf(mConfig).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("3", sensor.getAttributeByType(FieldType.FieldHTMeasureInterval).getFieldUIString());

        // The sensor screen lists its fields in its own list view, so that list is passed
        // explicitly instead of a tab fragment.
        clickField(sensor, sensor.findViewById(R.id.triggerListView), FieldType.FieldHTMeasureInterval);
        Activity editor = openEditor(sensor);
        setText(editor, R.id.integer_input_value, "10");
        save(sensor, editor);
        shadowOf(sensor).clickMenuItem(R.id.menu_upload);
        idle();
        assertEquals(Integer.valueOf(10), mDevice.getSensorHT().getSensorHtMeasureInterval());
        assertEquals(sensor.getString(R.string.upload_data_success), message(ShadowAlertDialog.getLatestAlertDialog()));

        // The same settings again: the beacon answers that nothing changed.
        shadowOf(sensor).clickMenuItem(R.id.menu_upload);
        idle();
        assertEquals(sensor.getString(R.string.upload_config_no_needed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The link is dropped after the row click but before the sensor screen is built, so its first
     * read fails and the later upload has no connection behind it.
     */
    @Test
    public void htSensorUploadAfterAFailedReadIsReported() {
        clickField(tab(mConfig, 0), FieldType.FieldHTSensor);
        mDevice.dropLink();
        CfgBeaconHTSensorActivity sensor = Robolectric.buildActivity(CfgBeaconHTSensorActivity.class,
                shadowOf(mConfig).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(sensor.getString(R.string.LOAD_MOVING_DATA_FAILED), ShadowToast.getTextOfLatestToast());

        shadowOf(sensor).clickMenuItem(R.id.menu_upload);
        idle();
        assertEquals("config failed for error:1", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a row that asks first, confirms it, and returns the newest dialog after the command's
     * reply, which is the result dialog when the command went through.
     */
    private AlertDialog confirmRow(FieldType row) {
        clickField(tab(mConfig, 0), row);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * After power off, the result dialog's negative button closes the screen.
     */
    @Test
    public void powerOffIsConfirmedSentAndReported() {
        AlertDialog result = confirmRow(FieldType.FieldBeaconPwrOff);

        assertEquals(mConfig.getString(R.string.power_off_deivce_success), message(result));
        assertFalse(mDevice.isPoweredOn());
        result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(mConfig.isFinishing());
    }

    /**
     * The name is changed on the beacon first so the reset has something to undo; afterwards the
     * device reports "Desk" again.
     */
    @Test
    public void resetRestoresTheFactoryConfiguration() {
        KBCfgCommon rename = new KBCfgCommon();
        rename.setName("Renamed");
        mBeacon.modifyConfig(rename, null);
        idle();

        AlertDialog result = confirmRow(FieldType.FieldBeaconReset);

        assertEquals(mConfig.getString(R.string.reset_device_success), message(result));
        assertEquals("Desk", mDevice.getName());
    }

    /**
     * A saved but not uploaded slot change makes the back item ask before leaving. Confirming
     * finishes the screen and disconnects, after which the library holds no common settings.
     */
    @Test
    public void backWithUnsavedEditsAsksThenDisconnectsQuietly() {
        setSlotType(1, "UID");
        shadowOf(mConfig).clickMenuItem(android.R.id.home);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mConfig.getString(R.string.modify_data_change_saved), message(ask));
        assertFalse(mConfig.isFinishing());

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mConfig.isFinishing());
        assertFalse(mDevice.isConnected());
        assertNull(mBeacon.getCommonCfg());
        // Leaving on purpose raises no disconnect notice.
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A link lost from the beacon side, not left from the screen, brings up the disconnect notice,
     * and acknowledging it closes the screen.
     */
    @Test
    public void theBeaconDroppingTheLinkShowsTheDisconnectNotice() {
        mDevice.dropLink();
        idle();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mConfig.getString(R.string.disconnection_description), message(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mConfig.isFinishing());
    }
}
