/*
 * Keeps one GATT connection per band address and fans each connection event out to the callbacks
 * registered for that address. Every connection uses the single mGattCallback, which looks up the
 * address's callbacks at event time, so registering or dropping callbacks takes effect on the next
 * event. connect registers the caller's callback before connecting so the first state change
 * already reaches it.
 */
package com.prinevik.jebule.utility;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.prinevik.jebule.JebuleApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GATT connection of each band address and the callbacks registered for it, so that another
 * user (the DFU) can take the band over once the callbacks are dropped.
 */
public class GlobalGatt {
    private static GlobalGatt mInstance;
    private final Context mContext;
    private final Map<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
    /**
     * Per address, the callbacks in registration order; an address with no entry gets no events.
     */
    private final Map<String, List<BluetoothGattCallback>> mCallbacks = new HashMap<String, List<BluetoothGattCallback>>();

    private GlobalGatt(Context context) {
        mContext = context;
    }

    public static synchronized GlobalGatt getInstance() {
        if (mInstance == null || mInstance.mContext != JebuleApplication.getInstance()) {
            mInstance = new GlobalGatt(JebuleApplication.getInstance());
        }
        return mInstance;
    }

    public boolean connect(String address, BluetoothGattCallback callback) {
        registerCallback(address, callback);
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // autoConnect false asks for a direct connection attempt to the address.
        BluetoothGatt gatt = manager.getAdapter().getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
        if (gatt == null) {
            return false;
        }
        // A repeated connect to the same address closes the older connection, so one stays open
        // per address.
        BluetoothGatt replaced = mGatts.put(address, gatt);
        if (replaced != null) {
            replaced.close();
        }
        return true;
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        return mGatts.get(address);
    }

    private synchronized void registerCallback(String address, BluetoothGattCallback callback) {
        if (!mCallbacks.containsKey(address)) {
            mCallbacks.put(address, new ArrayList<BluetoothGattCallback>());
        }
        // A callback registered twice is kept once, so it is not called twice per event.
        if (!mCallbacks.get(address).contains(callback)) {
            mCallbacks.get(address).add(callback);
        }
    }

    public synchronized void unRegisterAllCallback(String address) {
        // Drops every callback for the address while the connection stays in mGatts, so its events
        // still arrive but go nowhere.
        mCallbacks.remove(address);
    }

    private synchronized List<BluetoothGattCallback> callbacks(BluetoothGatt gatt) {
        List<BluetoothGattCallback> list = mCallbacks.get(gatt.getDevice().getAddress());
        // A copy, taken under the lock shared with register and unregister because GATT events
        // arrive on a Bluetooth thread, so a callback may change registrations during dispatch
        // without disturbing the loop.
        return list == null ? new ArrayList<BluetoothGattCallback>() : new ArrayList<BluetoothGattCallback>(list);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }
    };
}
