/*
 * Scans over Bluetooth LE for devices advertising the band's service, lists each new address once,
 * and on a tap stops the scan and asks WristbandManager to connect to that address. A
 * WristbandManagerCallback, registered from onCreate to onDestroy, waits for the connection; when
 * it reports connected, the band's screen opens and this one closes. The scan runs from onResume
 * until onPause or a tap.
 */
package com.prinevik.jebule;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prinevik.jebule.utility.StatusBarUtils;
import com.prinevik.jebule.utility.WristbandManager;
import com.prinevik.jebule.utility.WristbandManagerCallback;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Scans for bands and connects to the one tapped; once it is connected, its screen opens.
 */
public class MyDeviceActivity extends FragmentActivity {
    /**
     * Addresses in the order rows were added; index i here belongs to row i of mAdapter, which is
     * how a tapped position maps back to an address.
     */
    private final ArrayList<String> mAddresses = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Null when no scan is running or Bluetooth gave no scanner.
     */
    private BluetoothLeScanner mScanner;
    private WristbandManager mWristbandManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
        setContentView(R.layout.activity_my_device);
        mWristbandManager = WristbandManager.getInstance();
        mWristbandManager.registerCallback(mWristbandCallback);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.lvDevices);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopScan();
                // Only starts the connection; the result arrives through mWristbandCallback.
                mWristbandManager.Connect(mAddresses.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getBluetoothLeScanner returns null while Bluetooth is off, in which case nothing is
        // scanned.
        mScanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        if (mScanner != null) {
            // Only devices advertising WristbandManager.SERVICE_UUID are reported.
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(WristbandManager.SERVICE_UUID)).build();
            mScanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), mScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWristbandManager.unRegisterCallback(mWristbandCallback);
    }

    /**
     * Nulling mScanner makes a second call, such as onPause after a tap, do nothing.
     */
    private void stopScan() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String address = result.getDevice().getAddress();
                    // A device is reported many times while scanning; the contains check keeps one
                    // row per address and keeps both lists aligned.
                    if (!mAddresses.contains(address)) {
                        mAddresses.add(address);
                        String name = result.getDevice().getName();
                        // An unnamed device shows only its address; a named one shows the name
                        // above the address.
                        mAdapter.add(name == null ? address : name + "\n" + address);
                    }
                }
            });
        }
    };

    private final WristbandManagerCallback mWristbandCallback = new WristbandManagerCallback() {
        @Override
        public void onConnectionStateChange(final boolean connected) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A disconnect report is ignored, leaving the list open.
                    if (connected) {
                        startActivity(new Intent(MyDeviceActivity.this, ConnectedDeviceActivity.class));
                        finish();
                    }
                }
            });
        }
    };
}
