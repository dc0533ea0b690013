/*
 * Shows the connected band's address, battery level and firmware version, read from
 * WristbandManager each time the screen becomes visible, and opens the firmware upgrade or
 * debug-log screen on tap. The screen registers itself with ActivityUtils in onCreate and removes
 * itself in onDestroy, so it can be closed from elsewhere only while it is alive. onCreate also
 * starts a background read of the latest firmware name through FTPManager.
 */
package com.prinevik.jebule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.prinevik.jebule.utility.ActivityUtils;
import com.prinevik.jebule.utility.FTPManager;
import com.prinevik.jebule.utility.StatusBarUtils;
import com.prinevik.jebule.utility.WristbandManager;

/**
 * The connected band: address, battery and firmware version, with entries to the firmware upgrade
 * and the debug log.
 */
public class ConnectedDeviceActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
        setContentView(R.layout.activity_connected_device);
        // Registered so that JebuleApplication.finishActivity can close this screen; onDestroy
        // removes it again.
        ActivityUtils.getInstance().addActivity(this);
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.tvFirmwareUpgrade).setOnClickListener(this);
        findViewById(R.id.tvDebugRawData).setOnClickListener(this);
        // The upgrade screen shows the latest firmware's name, so it is read from here on.
        FTPManager.getInstance().loadTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate so the values are read again on coming back, for
        // example from the upgrade screen.
        WristbandManager manager = WristbandManager.getInstance();
        ((TextView) findViewById(R.id.tvAddress)).setText(getString(R.string.device_address, manager.getBluetoothAddress()));
        ((TextView) findViewById(R.id.tvBattery)).setText(getString(R.string.device_battery, manager.getBatteryLevel()));
        ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.device_version, manager.getFirmwareVersionName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvFirmwareUpgrade:
                startActivity(new Intent(this, FirmwareUpgradeActivity.class));
                break;
            case R.id.tvDebugRawData:
                startActivity(new Intent(this, DebugRawDataActivity.class));
                break;
            default:
                break;
        }
    }
}
