package com.weltaria.kbeaconsetpro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltaria.kbeaconlib2.KBCfgPackage.KBCfgCommon;
import com.weltaria.kbeaconlib2.KBeacon;
import com.weltaria.kbeaconlib2.KBeaconsMgr;
import com.weltaria.kbeaconsetpro.BeaconField.BeaconFieldBase;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Firmware update of the beacon whose MAC comes in "DEVICE_MAC_ADDRESS": shows its versions, lets
 * the user pick a firmware package (.zip) and runs the update through DfuService.
 */
public class CfgBeaconDFUActivity extends AppBaseActivity implements View.OnClickListener {
    private static final int REQUEST_SELECT_FILE = 1;

    private String mMacAddress;
    private TextView mStatusView;
    private ProgressBar mProgressBar;
    private Button mSelectButton;

    // Events of the library's service for this MAC, delivered on the main thread.
    private final DfuProgressListener mDfuListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                                      int currentPart, int partsTotal) {
            mProgressBar.setProgress(percent);
            mStatusView.setText(getString(R.string.dfu_progress_percent, percent));
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            mProgressBar.setProgress(100);
            mStatusView.setText(R.string.dfu_completed);
            toastShow(R.string.dfu_completed);
            finish();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            String text = getString(R.string.dfu_failed, message);
            mStatusView.setText(text);
            toastShow(text);
            mSelectButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMacAddress = getIntent().getStringExtra(BeaconFieldBase.DEVICE_MAC_ADDRESS);
        KBeacon beacon = mMacAddress == null ? null : KBeaconsMgr.sharedBeaconManager(this).getBeacon(mMacAddress);
        KBCfgCommon commonCfg = beacon == null ? null : beacon.getCommonCfg();
        // Only a known beacon with its common config read can be updated.
        if (commonCfg == null) {
            finish();
            return;
        }
        setTitle(R.string.DEVICE_DFU_TITLE);
        setContentView(R.layout.activity_cfg_beacon_dfu);

        ((TextView) findViewById(R.id.dfu_model)).setText(commonCfg.getModel());
        ((TextView) findViewById(R.id.dfu_hardware_version)).setText(commonCfg.getHardwareVersion());
        ((TextView) findViewById(R.id.dfu_firmware_version)).setText(commonCfg.getVersion());
        mStatusView = findViewById(R.id.dfu_status);
        mProgressBar = findViewById(R.id.dfu_progress);
        mSelectButton = findViewById(R.id.dfu_select_file);
        mSelectButton.setOnClickListener(this);

        DfuServiceListenerHelper.registerProgressListener(this, mDfuListener, mMacAddress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStatusView != null) {
            DfuServiceListenerHelper.unregisterProgressListener(this, mDfuListener);
        }
    }

    @Override
    public void onClick(View v) {
        // The platform's document picker, limited to zip packages.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        startActivityForResult(intent, REQUEST_SELECT_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri fileUri = data == null ? null : data.getData();
        if (requestCode != REQUEST_SELECT_FILE || resultCode != Activity.RESULT_OK || fileUri == null) {
            return;
        }
        startDfu(fileUri);
    }

    private void startDfu(Uri fileUri) {
        mSelectButton.setEnabled(false);
        mProgressBar.setProgress(0);
        mStatusView.setText(R.string.dfu_starting);

        // The service runs in the foreground, which needs the library's notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        new DfuServiceInitiator(mMacAddress)
                .setZip(fileUri)
                .setKeepBond(false)
                .start(this, DfuService.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu on this screen.
        return false;
    }
}
