/*
 * Robolectric tests that drive the trigger setup flow from end to end. setUp discovers and
 * connects a simulated beacon, opens the trigger list and follows its first row into the trigger
 * screen. From there, openEditor opens an editor for one row of the trigger screen, tap presses
 * one option in it, and save clicks the editor's save item. save then hands the editor's result
 * back to the trigger screen through receiveResult, because separately built Robolectric
 * activities do not pass results to each other. The first test uploads the trigger, checks what
 * the simulated BeaconDevice stored, and checks how the list and the slot tab show it.
 */
package com.weltaria.kbeaconsetpro;

import static com.weltaria.kbeaconsetpro.BeaconTestSupport.connect;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.discover;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.iBeaconAdv;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.idle;
import static com.weltaria.kbeaconsetpro.BeaconTestSupport.uidAdv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.beacondevice.BeaconDevice;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.weltaria.kbeaconlib2.KBTriggerAction;
import com.weltaria.kbeaconlib2.KBTriggerType;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Trigger list row, trigger screen, its editors, upload. */
@RunWith(RobolectricTestRunner.class)
public class CfgTriggerActivityTest {
    static final String MAC = "DD:33:0A:11:16:01";

    private ActivityController<CfgTriggerListActivity> mListCtl;
    private CfgTriggerActivity mTrigger;
    private Intent mRequest;

    @Before
    public void setUp() {
        BeaconTestSupport.setUp();
        //slot 0 iBeacon, slot 1 UID
        discover(MAC, -60, iBeaconAdv("Trig", "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 2, -59),
                uidAdv("Trig", -20, new byte[10], new byte[6]));
        // This bit mask allows only button press and temperature-above, so the type editor later
        // offers exactly three options: disabled plus these two.
        BeaconDevice.get(MAC).setTrigCapability((1 << KBTriggerType.BtnPress) | (1 << KBTriggerType.HTTempAbove));
        connect(MAC);

        mListCtl = Robolectric.buildActivity(CfgTriggerListActivity.class,
                new Intent().putExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS, MAC)).setup();
        // Clicking row 0 starts the trigger screen. Building it from that same started intent
        // keeps whatever extras the list put in it.
        shadowOf((ListView) mListCtl.get().findViewById(R.id.beaconDetailList)).performItemClick(0);
        Intent started = shadowOf(mListCtl.get()).getNextStartedActivity();
        assertEquals(CfgTriggerActivity.class.getName(), started.getComponent().getClassName());
        mTrigger = Robolectric.buildActivity(CfgTriggerActivity.class, started).setup().get();
    }

    /**
     * openEditor keeps the editor's request intent in mRequest so that save can answer that exact
     * request. Each save must therefore follow the openEditor call for the same editor, before the
     * next editor is opened.
     */
    private <T extends Activity> T openEditor(int row, Class<T> cls) {
        shadowOf((ListView) mTrigger.findViewById(R.id.beaconDetailList)).performItemClick(row);
        mRequest = shadowOf(mTrigger).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), mRequest.getComponent().getClassName());
        return Robolectric.buildActivity(cls, mRequest).setup().get();
    }

    /** Presses the radio button or checkbox of the editor's option with this title. */
    private void tap(Activity editor, String title) {
        ListView lv = editor.findViewById(R.id.beaconListView);
        // The ListView has no child views in Robolectric until populateItems lays them out, so
        // getChildAt would find no rows without this call.
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) lv.getChildAt(i);
            // Each row holds the title TextView as child 0 and its button as child 1. Rows are
            // matched by displayed text, so callers pass titles built from the same string
            // resources the screen uses.
            if (title.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                View button = row.getChildAt(1);
                // The pressed state is held around the click, as it is during a real touch.
                button.setPressed(true);
                button.performClick();
                button.setPressed(false);
                return;
            }
        }
        fail("no option " + title);
    }

    private void save(Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // This delivers the editor's result code and intent to the trigger screen's
        // onActivityResult for the request stored by openEditor.
        shadowOf(mTrigger).receiveResult(mRequest, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void buttonPressOnSlot1IsUploadedAndShown() {
        String buttonPress = mTrigger.getString(R.string.trigger_type_button);
        // Row 0 of the trigger screen edits the type, row 1 the action set and row 2 the
        // advertising slot.
        Activity type = openEditor(0, CfgBeaconEditEnumActivity.class);
        assertEquals(3, //disabled plus the two supported types
                ((ListView) type.findViewById(R.id.beaconListView)).getAdapter().getCount());
        tap(type, buttonPress);
        save(type);
        // The action editor is saved unchanged, keeping its preselected Advertisement.
        save(openEditor(1, CfgBeaconMultSelectionActivity.class)); //advertise is preselected
        Activity slot = openEditor(2, CfgBeaconEditEnumActivity.class);
        // Formatting the slot item string with 1 gives the title of slot 1, which is the UID slot
        // created in setUp.
        tap(slot, mTrigger.getString(R.string.trigger_adv_slot_item, 1));
        save(slot);

        shadowOf(mTrigger).clickMenuItem(R.id.menu_upload);
        // idle runs the posted tasks so the upload completes and its result dialog is shown before
        // the checks.
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // getTrigger returns a copy of the stored trigger, or null when nothing is stored at index
        // 0.
        KBCfgTrigger stored = BeaconDevice.get(MAC).getTrigger(0);
        assertEquals(Integer.valueOf(KBTriggerType.BtnPress), stored.getTriggerType());
        assertEquals(Integer.valueOf(KBTriggerAction.Advertisement), stored.getTriggerAction());
        assertEquals(Integer.valueOf(1), stored.getTriggerAdvSlot());

        //back on the list
        mListCtl.pause().resume();
        ListView list = mListCtl.get().findViewById(R.id.beaconDetailList);
        shadowOf(list).populateItems();
        assertEquals(buttonPress, ((TextView) list.getChildAt(0).findViewById(R.id.fieldValue)).getText().toString());

        //the slot 1 tab
        BeaconMainActivity main = Robolectric.buildActivity(BeaconMainActivity.class,
                new Intent().putExtra("INTENT_PARA_MAC_ADDRESS", MAC)).setup().get();
        main.findViewById(R.id.id_tab_slot1).performClick();
        idle();
        CfgSlotFragment slot1 = (CfgSlotFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":2");
        // The trigger is expected as the last field of that slot page, and it is read-only there.
        BeaconFieldBase trigger = slot1.getField(slot1.getFieldCount() - 1);
        assertEquals(buttonPress, trigger.getFieldUIString());
        assertTrue(trigger.isFieldReadOnly());
    }

    @Test
    public void aRecycledRowTicksItsOwnOption() {
        CfgBeaconMultSelectionActivity action = openEditor(1, CfgBeaconMultSelectionActivity.class);
        ListView lv = action.findViewById(R.id.beaconListView);
        // Row 0 is rendered first, and its view is then reused as convertView for row 1. The
        // adapter must rebind the checkbox to Alert rather than leave it on Advertisement.
        View advertiseRow = lv.getAdapter().getView(0, null, lv);
        View alert = lv.getAdapter().getView(1, advertiseRow, lv).findViewById(R.id.checkbox_multiple_ele);
        alert.setPressed(true);
        alert.performClick();
        save(action);
        // The actions form a bit set, so keeping Advertisement and adding Alert gives both bits
        // ORed together.
        assertEquals(KBTriggerAction.Advertisement | KBTriggerAction.Alert, ((BeaconFieldBase) mTrigger.getField(1)).getFieldValue());
    }

    @Test
    public void noActionIsRefused() {
        CfgBeaconMultSelectionActivity action = openEditor(1, CfgBeaconMultSelectionActivity.class);
        // Advertisement is the only preselected action, so unchecking it leaves no action at all.
        tap(action, mTrigger.getString(R.string.trigger_action_advertise)); //the only checked one
        // Save is clicked without the save helper, because a refused editor does not finish and
        // has no result to deliver.
        shadowOf(action).clickMenuItem(R.id.menu_save);

        assertEquals(mTrigger.getString(R.string.DEVICE_SENSOR_INPUT_INVALID), ShadowToast.getTextOfLatestToast());
        assertFalse(action.isFinishing());
        assertEquals(KBTriggerAction.Advertisement, ((BeaconFieldBase) mTrigger.getField(1)).getFieldValue());
        // Nothing was uploaded, so the device still holds no trigger at index 0.
        assertNull(BeaconDevice.get(MAC).getTrigger(0));
    }
}
