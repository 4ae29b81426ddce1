/*
 * Hosts the configuration screen for one beacon, looked up by the MAC address passed in the
 * intent: a view pager holding a common page and five slot pages, each paired with a tab. Each
 * page reports its pending change through FragmentCfgInterface, and the upload action collects
 * these changes and writes them to the beacon two at a time. When every batch succeeds, each
 * changed page is told the upload finished. Leaving the screen or destroying it disconnects the
 * beacon and clears its delegate, and a drop from Connected to Disconnected shows a dialog that
 * closes the activity. onCreate runs initViews before initEvents and initDatas, because both later
 * steps use the tab arrays and the pager that initViews sets up.
 */
package com.weltaria.kbeaconsetpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgAdvBase;
import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgBase;
import com.weltaria.kbeaconlib2.KBConnState;
import com.weltaria.kbeaconlib2.KBException;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBool;

import java.util.ArrayList;
import java.util.List;

public class BeaconMainActivity extends AppBaseActivity implements View.OnClickListener{
    /**
     * Six tabs and pages: index 0 is the common page and indices 1 to 5 are the slot pages, so the
     * beacon's slot n is shown at index n + 1.
     */
    private static final int MAX_SLOT_NUM = 0x06;
    private ViewPager mViewPager;
    /**
     * Filled in step with mCfgInterfaces, so index i of both lists is the same page;
     * onActivityResult also uses a request code as this index.
     */
    private List<Fragment> mFragments;
    private List<FragmentCfgInterface> mCfgInterfaces;
    private FragmentPagerAdapter mAdapter;

    //tab views: common tab plus one tab for each slot
    private LinearLayout[] mTabSlot;
    private TextView[] mTabSlotTitle;
    private TextView[] mTabSlotProtocol;
    private View[] mTabLine;

    KBeacon mBlePerp;                     //the beacon which is been connecting
    private KBeaconsMgr mBluetoothMgr;              //the BLE beacon connection manager
    private SharePreferenceMgr mPrefCfg;

    private String mDeviceAddress;
    private KBConnState mConnectionState;
    private ProgressDialog mProgressDialog;

    /**
     * Receives state changes for any beacon, so events whose MAC differs from mDeviceAddress are
     * dropped. Only a change from Connected to Disconnected is handled: any upload spinner is
     * closed first so it does not stay over the disconnect dialog.
     */
    final KBeacon.ConnStateDelegate mBeaconConnEvtCallback = new KBeacon.ConnStateDelegate() {
        @Override
        public void onConnStateChange(KBeacon beacon, KBConnState state, int nReason) {
            String macAddress = beacon.getMac();
            if(!mDeviceAddress.equals(macAddress)){
                return;
            }

            if(mConnectionState == KBConnState.Connected && state == KBConnState.Disconnected) {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                showDisconnectDlg();
            }
        }
    };

    /**
     * Configs waiting to be written, removed from the front two at a time by uploadDataToDevice.
     */
    private ArrayList<KBCfgBase> mModifyCfgData = new ArrayList<>(5);
    /**
     * Page indices whose changes were queued, used to notify those pages once every batch has been
     * written.
     */
    private ArrayList<Integer> mModifySlotArray = new ArrayList<>(5);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beacon_main);
        mDeviceAddress = intent.getStringExtra("INTENT_PARA_MAC_ADDRESS");

        mBluetoothMgr = KBeaconsMgr.sharedBeaconManager(this);
        mPrefCfg = SharePreferenceMgr.shareInstance(this);
        mBlePerp = mBluetoothMgr.getBeacon(mDeviceAddress);
        // Starts as Connected so that the first Disconnected event passed to the delegate brings
        // up the disconnect dialog.
        mConnectionState = KBConnState.Connected;
        mBlePerp.setConnStateDelegate(mBeaconConnEvtCallback);


        // These are static fields, so every BeaconFieldBool shares the on/off text taken from this
        // activity's string resources.
        BeaconFieldBool.FEATURE_GLOBAL_ON_STRING = getString(R.string.FEATURE_ON);
        BeaconFieldBool.FEATURE_GLOBAL_OFF_STRING = getString(R.string.FEATURE_OFF);

        initViews();
        initEvents();
        initDatas();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return true;
    }

    /**
     * Takes up to two configs from the front of mModifyCfgData and writes them with modifyConfig.
     * On success the callback calls this method again, so the queue drains batch by batch.
     * Example: three pending configs go out as a batch of two, then a batch of one, and the third
     * call finds the list empty and reports success. Any failure ends the chain, leaves the
     * remaining configs in the queue unsent, closes the spinner and shows a toast.
     */
    public void uploadDataToDevice(){
        ArrayList<KBCfgBase> modifyList = new ArrayList<>(2);
        while(mModifyCfgData.size() > 0 && modifyList.size() < 2) {
            modifyList.add(mModifyCfgData.remove(0));
        }

        //upload data to beacon
        if(modifyList.size() == 0){
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            //返回配置成功
            for(Integer slotIndex : mModifySlotArray){
                mCfgInterfaces.get(slotIndex).onUploadCfgDataComplete(true);
            }

            //show upload success
            new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle(R.string.upload_data_title)
                    .setMessage(R.string.upload_data_success)
                    .setPositiveButton(R.string.Dialog_OK, null)
                    .show();
        }

        //write parameter to beacon
        else {
            mBlePerp.modifyConfig(modifyList, new KBeacon.ActionCallback() {
                @Override
                public void onActionComplete(boolean bConfigSuccess, KBException error) {
                    if (bConfigSuccess) {
                        uploadDataToDevice();
                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        //error returned by the beacon
                        if (error.errorCode == 2) {
                            if (error.subErrorCode == 272) {
                                toastShow(getString(R.string.adv_type_duplicate));
                            }
                            else if( error.subErrorCode == 265){
                                toastShow(getString(R.string.advertisement_slot_used_by_trigger));
                            }
                            else if( error.subErrorCode == 264){
                                toastShow(getString(R.string.advertisement_slot_not_exist));
                            }
                            else{
                                toastShow("config failed for error:" + error.errorCode + ", suberror:" + error.subErrorCode);
                            }
                        } else {
                            toastShow("config failed for error:" + error.errorCode + ", suberror:" + error.subErrorCode);
                        }
                    }
                }
            });
        }
    }

    //handler of the toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == android.R.id.home) {

            // The home button goes through the unsaved-change check instead of leaving directly.
            checkModifyDataDuringBack();

        } else if (id == R.id.menu_upload) {
            // Both lists are cleared so that nothing left over from an earlier upload is sent
            // again.
            mModifyCfgData.clear();
            mModifySlotArray.clear();
            for(int i = 0; i < mFragments.size(); i++){
                KBCfgBase cfgData = mCfgInterfaces.get(i).getModifyCfgData();
                // A null result counts as no pending change, here and in
                // checkModifyDataDuringBack; non-null configs are queued in page order alongside
                // their page index.
                if(cfgData != null){
                    mModifyCfgData.add(cfgData);
                    mModifySlotArray.add(i);
                }
            }

            //上传配置数据
            if(mModifyCfgData.size() == 0){
                toastShow(R.string.upload_config_no_needed);
            }
            else{
                //upload data to beacon
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setTitle(getString(R.string.upload_write_parameters));
                mProgressDialog.setIndeterminate(false);
                // Not cancelable, so the user cannot interact while batches are in flight. It is
                // dismissed by uploadDataToDevice when the upload finishes or fails, or by the
                // disconnect callback.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                uploadDataToDevice();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is treated as a page index; codes past the last page are handled only
        // by the superclass.
        if(requestCode < mCfgInterfaces.size()){
            mCfgInterfaces.get(requestCode).onActivityResult(resultCode, data);
        }
    }

    private void showDisconnectDlg(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        builder.setTitle(getString(R.string.disconnect_notice));
        builder.setMessage(getString(R.string.disconnection_description));
        builder.setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // After a disconnect the screen cannot keep editing, so confirming the dialog
                // closes it.
                finish();
            }
        });

        builder.show();
    }

    private void initDatas(){
        mFragments = new ArrayList<>();
        mCfgInterfaces = new ArrayList<>();

        // The common page takes index 0, and the loop adds slot pages constructed with i = 1 to 5,
        // matching the tab indices.
        CfgCommonFragment common = new CfgCommonFragment(mBlePerp,this);
        mFragments.add(common);
        mCfgInterfaces.add(common);

        for(int i = 1; i < MAX_SLOT_NUM;i++){
            CfgSlotFragment slot = new CfgSlotFragment(mBlePerp,this,i);
            mFragments.add(slot);
            mCfgInterfaces.add(slot);
        }

        // With this behavior only the visible page is resumed; the adapter just hands back the
        // fragments built above.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

        };
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

                mViewPager.setCurrentItem(position);
                // Swiping changes the highlighted tab: every tab is reset first so only the new
                // one ends up in the selected color.
                resetImgs();
                selectTab(position);

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initEvents(){
        for(int i=0;i < MAX_SLOT_NUM; i++)
        {
            // Every tab, common included, is routed to onClick below.
            mTabSlot[i].setOnClickListener(this);
        }
    }

    private void initViews(){
        mViewPager = findViewById(R.id.id_viewpager);

        mTabSlot = new LinearLayout[MAX_SLOT_NUM];
        mTabLine = new View[MAX_SLOT_NUM];
        mTabSlotTitle = new TextView[MAX_SLOT_NUM];
        mTabSlotProtocol = new TextView[MAX_SLOT_NUM];

        // Index 0 holds the common tab's views; the slot0 to slot4 ids sit at indices 1 to 5.
        mTabSlot[0] = findViewById(R.id.id_tab_common);
        mTabLine[0] = findViewById(R.id.tab_line_common);
        mTabSlotTitle[0] = findViewById(R.id.txt_common_title);
        mTabSlotProtocol[0] = findViewById(R.id.txt_common_protocol);

        mTabSlot[1] = findViewById(R.id.id_tab_slot0);
        mTabLine[1] = findViewById(R.id.tab_line_slot0);
        mTabSlotTitle[1] = findViewById(R.id.txt_slot0_title);
        mTabSlotProtocol[1] = findViewById(R.id.txt_slot0_protocol);

        mTabSlot[2] = findViewById(R.id.id_tab_slot1);
        mTabLine[2] = findViewById(R.id.tab_line_slot1);
        mTabSlotTitle[2] = findViewById(R.id.txt_slot1_title);
        mTabSlotProtocol[2] = findViewById(R.id.txt_slot1_protocol);

        mTabSlot[3] = findViewById(R.id.id_tab_slot2);
        mTabLine[3] = findViewById(R.id.tab_line_slot2);
        mTabSlotTitle[3] = findViewById(R.id.txt_slot2_title);
        mTabSlotProtocol[3] = findViewById(R.id.txt_slot2_protocol);

        mTabSlot[4] = findViewById(R.id.id_tab_slot3);
        mTabLine[4] = findViewById(R.id.tab_line_slot3);
        mTabSlotTitle[4] = findViewById(R.id.txt_slot3_title);
        mTabSlotProtocol[4] = findViewById(R.id.txt_slot3_protocol);

        mTabSlot[5] = findViewById(R.id.id_tab_slot4);
        mTabLine[5] = findViewById(R.id.tab_line_slot4);
        mTabSlotTitle[5] = findViewById(R.id.txt_slot4_title);
        mTabSlotProtocol[5] = findViewById(R.id.txt_slot4_protocol);

        //set the slot title
        List<KBCfgAdvBase> advCfgList = mBlePerp.getSlotCfgList();
        // Each configured slot's advertisement type becomes the protocol text of tab slotIndex +
        // 1; slots with no config keep the text from the layout.
        for(KBCfgAdvBase slotData:advCfgList){
            setSlotTitle(slotData.getSlotIndex() + 1, slotData.getAdvType());
        }
    }

    /**
     * Asks every page for a pending change. With none, it disconnects and goes back right away.
     * Otherwise it warns first and only leaves if the user confirms, discarding the changes;
     * cancel keeps the screen open.
     */
    private void checkModifyDataDuringBack(){
        //check whether there is have modify data
        boolean haveModifyData = false;
        for(int i = 0; i < mFragments.size(); i++){
            if(mCfgInterfaces.get(i).getModifyCfgData() != null){
                haveModifyData = true;
                break;
            }
        }

        //call back to scan parent
        if(!haveModifyData){
            mBlePerp.disconnect();
            // Clearing the delegate stops later state events from reaching this activity after it
            // has chosen to leave.
            mBlePerp.setConnStateDelegate(null);
            this.onBackPressed();
        }
        else{
            new AlertDialog.Builder(this,R.style.AlertDialogStyle).setTitle(R.string.setting_warnning)
                    .setMessage(R.string.modify_data_change_saved)
                    .setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mBlePerp.disconnect();
                            mBlePerp.setConnStateDelegate(null);
                            BeaconMainActivity.this.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.Dialog_Cancel,null)
                    .show();
        }
    }

    @Override
    public void onClick(View view) {
        // Every tab is reset first, because selectTab only applies the selected color to one tab.
        resetImgs();
        switch (view.getId()) {
            case R.id.id_tab_common:
                selectTab(0);
                break;

            case R.id.id_tab_slot0:
                selectTab(1);
                break;

            case R.id.id_tab_slot1:
                selectTab(2);
                break;

            case R.id.id_tab_slot2:
                selectTab(3);
                break;

            case R.id.id_tab_slot3:
                selectTab(4);
                break;

            case R.id.id_tab_slot4:
                selectTab(5);
                break;
        }
    }

    /**
     * Colors the tab's line and both texts in the selected color and moves the pager to the
     * matching page. Callers run resetImgs first so that the previous tab loses its highlight.
     */
    private void selectTab(int tabIndex) {
        int color = getResources().getColor(R.color.tab_txt_color_selected);

        mTabLine[tabIndex].setBackgroundColor(color);
        mTabSlotTitle[tabIndex].setTextColor(color);
        mTabSlotProtocol[tabIndex].setTextColor(color);

        mViewPager.setCurrentItem(tabIndex);
    }

    public void setSlotTitle(int screenIndex,Integer advType){
        // screenIndex is a tab index (slot index + 1); values of MAX_SLOT_NUM or more are ignored.
        if(screenIndex < MAX_SLOT_NUM){
            mTabSlotProtocol[screenIndex].setText(getToolBarString(advType));
        }
    }

    private void resetImgs() {
        int color = getResources().getColor(R.color.tab_txt_color_unselected);
        for(int i=0;i < MAX_SLOT_NUM;i++)
        {
            mTabLine[i].setBackgroundColor(getResources().getColor(R.color.tab_line_color_unselected));
            mTabSlotTitle[i].setTextColor(color);
            mTabSlotProtocol[i].setTextColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //disconnect from beacon
        mBlePerp.disconnect();
        mBlePerp.setConnStateDelegate(null);

    }

    //map the advertisement type to the tab title
    private String getToolBarString(int advType){
        String title = "";

        switch (advType) {
            case 1:
                title = "KSensor";
                break;

            case 2:
                title = "UID";
                break;

            case 3:
                title = "TLM";
                break;

            case 4:
                title = "URL";
                break;

            case 5:
                title = "iBeacon";
                break;
            case 6:
                title = "System";
                break;
            default:
                break;
        }

        return title;
    }

}
