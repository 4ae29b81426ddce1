/*
 * Robolectric tests of each field editor activity on its own. A BeaconField subclass is built with
 * its limits, packed as a bundle into the launch intent, and the editor is started with that
 * intent. Text is typed into the editor's EditText. refused() then clicks save, expects the editor
 * to stay open and returns the latest alert dialog's message. saved() expects the editor to finish
 * with EDIT_RESULT_OK and returns the value unpacked from the result bundle. pick() taps a list
 * row whose view was recycled from another row.
 */
package com.weltaria.kbeaconsetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBool;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldFloat;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldInt;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldPassword;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldString;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconSingleSelection;
import com.weltaria.kbeaconsetpro.BeaconField.FieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The editor screens: each checks its input, refuses with a message and stays, or returns the
 * field.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    private <T extends Activity> T open(Class<T> cls, BeaconFieldBase field, Intent intent) {
        // setClass keeps any extras already on the intent, such as the selection options in the
        // period test. The field itself travels as a bundle under CFG_BEACON_FIELD.
        intent.setClass(RuntimeEnvironment.getApplication(), cls).putExtra(BeaconFieldBase.CFG_BEACON_FIELD, field.toBundle());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private <T extends Activity> T open(Class<T> cls, BeaconFieldBase field) {
        return open(cls, field, new Intent());
    }

    private void type(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private String refused(Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertFalse(editor.isFinishing());
        // Every editor tested here reports a refusal through an alert dialog, so the message is
        // read from the most recent one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Object saved(Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(editor.isFinishing());
        assertEquals(BeaconFieldBase.EDIT_RESULT_OK, shadowOf(editor).getResultCode());
        // objectFromBundle rebuilds the field from the result, and getFieldValue keeps its boxed
        // type. Comparisons with literals therefore also check that type, for example Integer -100
        // or Float 400.0f.
        return BeaconFieldBase.objectFromBundle(shadowOf(editor).getResultIntent().getBundleExtra(BeaconFieldBase.CFG_BEACON_FIELD)).getFieldValue();
    }

    /** Presses the radio button of row i, drawn into another row's view as a scrolled list does. */
    private void pick(Activity editor, int listId, int buttonId, int i) {
        ListView list = editor.findViewById(listId);
        // For i of 0 row 1 is rendered first, and otherwise row 0, so the convertView always
        // belongs to a different row. The button in the rebound view must act for row i.
        View recycled = list.getAdapter().getView(i == 0 ? 1 : 0, null, list);
        list.getAdapter().getView(i, recycled, list).findViewById(buttonId).performClick();
    }

    @Test
    public void integerEditorChecksNumberAndRange() {
        BeaconFieldInt field = new BeaconFieldInt("Measured power", FieldType.FieldMeasurePwr, -59);
        field.setMinValue(-100);
        field.setMaxValue(10);
        CfgBeaconEditIntActivity editor = open(CfgBeaconEditIntActivity.class, field);
        String rangeError = editor.getString(R.string.field_value_range_error_error);

        // "-5x" does not parse, and it gets the same range message as an out-of-range number.
        type(editor, R.id.integer_input_value, "-5x");
        assertEquals(rangeError, refused(editor));
        // 11 is one above the maximum of 10.
        type(editor, R.id.integer_input_value, "11");
        assertEquals(rangeError, refused(editor));
        type(editor, R.id.integer_input_value, "-100");
        // -100 equals the minimum and is accepted, so both limits are inclusive.
        assertEquals(-100, saved(editor));
    }

    @Test
    public void stringEditorChecksLengthWithTheFieldsOwnMessage() {
        BeaconFieldString name = new BeaconFieldString("Name", FieldType.FieldName, "Desk");
        name.setMinLength(1);
        CfgBeaconEditStringActivity editor = open(CfgBeaconEditStringActivity.class, name);
        type(editor, R.id.string_input_value, "");
        // No error notes are set on this field, so the generic length message is shown.
        assertEquals(editor.getString(R.string.field_string_length_error), refused(editor));

        BeaconFieldString nid = new BeaconFieldString("Namespace", FieldType.FieldEddyNid, "0x00000000000000000001");
        nid.setMinLength(22);
        // Error notes replace the generic length message for this field.
        nid.setErrorNotes("namespace must be 0x and 20 hex digits");
        editor = open(CfgBeaconEditStringActivity.class, nid);
        // "0x12" has 4 characters, below the minimum of 22 ("0x" plus 20 digits).
        type(editor, R.id.string_input_value, "0x12");
        assertEquals("namespace must be 0x and 20 hex digits", refused(editor));
        type(editor, R.id.string_input_value, "0x0102030405060708090A");
        assertEquals("0x0102030405060708090A", saved(editor));

        // The hex editor checks the digits as well as the length. "...090G" has the full 22
        // characters but is refused for its last character.
        CfgBeaconEditHexStringActivity hex = open(CfgBeaconEditHexStringActivity.class, nid);
        type(hex, R.id.string_input_value, "0x0102030405060708090G");
        assertEquals(hex.getString(R.string.field_hex_error), refused(hex));
        type(hex, R.id.string_input_value, "0x0102030405060708090A");
        assertEquals("0x0102030405060708090A", saved(hex));
    }

    @Test
    public void uuidEditorChecksTheFormAndOffersPresets() {
        BeaconFieldString uuid = new BeaconFieldString("UUID", FieldType.FieldBeaconUUID, "7777772E-6B6B-6D63-6E2E-636F6D000001");
        CfgBeaconEditUUIDActivity editor = open(CfgBeaconEditUUIDActivity.class, uuid);
        // The UUID is cut off after four groups, so it fails the format check.
        type(editor, R.id.beacon_edit_uuid, "7777772E-6B6B-6D63-6E2E");
        assertEquals(editor.getString(R.string.IBEACON_UUID_FMT_ERROR), refused(editor));

        // Preset row 0 is picked through a recycled view, and its UUID becomes the saved value.
        pick(editor, R.id.beaconUuidList, R.id.radio_uuid_btn, 0);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", saved(editor));
    }

    @Test
    public void passwordEditorChecksLengthThenConfirmation() {
        BeaconFieldPassword password = new BeaconFieldPassword("Password", FieldType.FieldPassword, "0000000000000000");
        password.setMinLength(8);
        password.setMaxLength(16);
        CfgBeaconEditPasswordActivity editor = open(CfgBeaconEditPasswordActivity.class, password);

        type(editor, R.id.beacon_new_pwd, "short");
        type(editor, R.id.beacon_new_confirm_pwd, "other");
        // Both the length and the confirmation are wrong here, but the length message wins, so
        // length is checked first.
        assertEquals(editor.getString(R.string.password_length_error), refused(editor));
        type(editor, R.id.beacon_new_pwd, "12345678");
        // With 8 characters the length now passes, so the mismatch with the confirmation is
        // reported.
        assertEquals(editor.getString(R.string.password_not_equal), refused(editor));
        type(editor, R.id.beacon_new_confirm_pwd, "12345678");
        assertEquals("12345678", saved(editor));
    }

    @Test
    public void txPowerEditorOffersTheBeaconsLevelsAndChecksItsRange() {
        BeaconFieldInt txPower = new BeaconFieldInt("Tx power", FieldType.FieldTxPower, 0);
        txPower.setMinValue(-40);
        txPower.setMaxValue(4);
        CfgBeaconEditTxPwrActivity editor = open(CfgBeaconEditTxPwrActivity.class, txPower);
        // With the range -40..4 the editor offers 8 levels, and the eighth (index 7) is the
        // minimum, -40.
        assertEquals(8, editor.PowerLstValue.size());
        assertEquals(-40, editor.PowerLstValue.get(7).mTxPower);

        // The range message is formatted with the field's minimum and maximum, here -40 and 4.
        String rangeError = String.format(editor.getString(R.string.BEACON_ADV_Pwr_lvls_ERROR), -40, 4);
        type(editor, R.id.beacon_edit_tx_pwr, "8");
        assertEquals(rangeError, refused(editor));
        type(editor, R.id.beacon_edit_tx_pwr, "-");
        // A lone "-" does not parse, and it gets the same range message as 8.
        assertEquals(rangeError, refused(editor));
        // Picking row 7 puts its level into the box, so -40 is saved.
        pick(editor, R.id.beaconTxPowerList, R.id.radio_uuid_btn, 7);
        assertEquals(-40, saved(editor));
    }

    @Test
    public void periodPickerFillsTheBoxAndChecksRange() {
        BeaconFieldFloat period = new BeaconFieldFloat("Period", FieldType.FieldAdvPeriod, 1000.0f);
        period.setMinValue(100.0f);
        period.setMaxValue(10000.0f);
        BeaconSingleSelection options = new BeaconSingleSelection();
        options.addOption(100, "100ms");
        // The options become picker rows in the order they are added, so row 1 stands for 400.
        options.addOption(400, "400ms");
        CfgBeaconEditSingleSelectionActivity editor = open(CfgBeaconEditSingleSelectionActivity.class, period,
                new Intent().putExtra(BeaconSingleSelection.CFG_BEACON_SINGLE_SELECT, options.toBundle()));

        String rangeError = editor.getString(R.string.field_value_range_error_error);
        // 50 is below the minimum of 100.
        type(editor, R.id.beacon_edit_input, "50");
        assertEquals(rangeError, refused(editor));
        type(editor, R.id.beacon_edit_input, "");
        // An empty box also gets the range message.
        assertEquals(rangeError, refused(editor));
        pick(editor, R.id.beacon_list_selection, R.id.radio_single_ele_btn, 1);
        // The float field returns a Float, so 400.0f is expected rather than 400.
        assertEquals(400.0f, saved(editor));

        BeaconFieldInt count = new BeaconFieldInt("Count", FieldType.FieldTriggerPara, 100);
        editor = open(CfgBeaconEditSingleSelectionActivity.class, count,
                new Intent().putExtra(BeaconSingleSelection.CFG_BEACON_SINGLE_SELECT, options.toBundle()));
        // The same picker holding an integer field refuses the fraction "1.5" with the range
        // message.
        type(editor, R.id.beacon_edit_input, "1.5");
        assertEquals(rangeError, refused(editor));
    }

    @Test
    public void boolEditorReturnsTheChoiceAndUpGoesBackWithout() {
        BeaconFieldBool connectable = new BeaconFieldBool("Connectable", FieldType.FieldAdvConnectable, false);
        CfgBeaconEditBoolActivity editor = open(CfgBeaconEditBoolActivity.class, connectable);
        // Row 1 of the bool list stands for true.
        pick(editor, R.id.beaconListView, R.id.radio_single_ele_btn, 1);
        assertEquals(true, saved(editor));

        editor = open(CfgBeaconEditBoolActivity.class, connectable);
        assertTrue((editor.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The up button finishes with RESULT_CANCELED, so no field is returned.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
