/*
 * Drives the band over GATT and dispatches what it sends. Connect starts the link; once connected,
 * the callback discovers services, enables notifications and sends the device-info command. The
 * first device-info answer marks the band as connected, notifies the registered callbacks and
 * starts a data sync. Heart-rate packets go straight into GlobalGreenDAO, the sync end is
 * broadcast, and log packets go to the callbacks. State such as battery, firmware and connection
 * is updated from the GATT callback thread and read by callers.
 */
package com.prinevik.jebule.utility;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinevik.jebule.JebuleApplication;
import com.prinevik.jebule.applicationlayer.ApplicationLayerLogResponsePacket;
import com.prinevik.jebule.greendao.HrpData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Talks to the band over its GATT service: commands go to the write characteristic, packets come
 * from the notify one. The first byte of a packet is its command.
 */
public class WristbandManager {
    private static final String TAG = "WristbandManager";
    /**
     * Service and characteristic UUIDs; Band in the tests builds its fake GATT service from these
     * same values.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    /**
     * Commands sent as a one-byte write; packets from the band use 0x81 and up, and 0x81 answers
     * the 0x01 device-info request.
     */
    private static final int CMD_DEVICE_INFO = 0x01;
    private static final int CMD_LOG_ENABLE = 0x02;
    private static final int CMD_DATA_REQUEST = 0x03;
    private static final int RSP_DEVICE_INFO = 0x81;
    private static final int RSP_LOG_DATA = 0x82;
    private static final int RSP_LOG_END = 0x83;
    private static final int RSP_HRP_DATA = 0x84;
    private static final int RSP_SYNC_END = 0x85;

    private static WristbandManager mInstance;
    private final Context mContext;
    /**
     * Copy-on-write lets the GATT thread walk the listeners while the UI registers or removes
     * them, without a ConcurrentModificationException.
     */
    private final List<WristbandManagerCallback> mCallbacks = new CopyOnWriteArrayList<WristbandManagerCallback>();
    private String mAddress;
    private boolean mConnected;
    private int mBatteryLevel = -1;
    private String mFirmwareVersion;
    /**
     * Set from bit 0 of the device-info flags byte.
     */
    private boolean mExtendFlash;

    private WristbandManager(Context context) {
        mContext = context;
    }

    public static synchronized WristbandManager getInstance() {
        // Rebuilt when the application object changes, the same way as GlobalGreenDAO.
        if (mInstance == null || mInstance.mContext != JebuleApplication.getInstance()) {
            mInstance = new WristbandManager(JebuleApplication.getInstance());
        }
        return mInstance;
    }

    public void registerCallback(WristbandManagerCallback callback) {
        mCallbacks.add(callback);
    }

    public void unRegisterCallback(WristbandManagerCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Resets the connection flag, so callers see connected only after this band's device info
     * arrives; the return value reports just whether GlobalGatt started the attempt.
     */
    public boolean Connect(String address) {
        mAddress = address;
        mConnected = false;
        return GlobalGatt.getInstance().connect(address, mGattCallback);
    }

    public boolean isConnect() {
        return mConnected;
    }

    public String getBluetoothAddress() {
        return mAddress;
    }

    /** -1 until the band has reported it. */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public String getFirmwareVersionName() {
        return mFirmwareVersion;
    }

    public boolean checkSupportedExtendFlash() {
        return mExtendFlash;
    }

    public boolean SendLogEnableCommand() {
        return send(CMD_LOG_ENABLE);
    }

    public boolean SendDataRequest() {
        return send(CMD_DATA_REQUEST);
    }

    /**
     * Writes a single-byte command; returns false when no GATT link or service has been found yet
     * for mAddress.
     */
    private boolean send(int command) {
        BluetoothGattCharacteristic characteristic = characteristic(WRITE_UUID);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(new byte[] {(byte) command});
        return GlobalGatt.getInstance().getBluetoothGatt(mAddress).writeCharacteristic(characteristic);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGatt gatt = GlobalGatt.getInstance().getBluetoothGatt(mAddress);
        // Null at any step gives null, so callers test only the result.
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "connection state " + newState + ", status " + status);
            // Services are discovered only after the link is up; the band counts as connected
            // later, once its device info arrives.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (mConnected) {
                mConnected = false;
                for (WristbandManagerCallback callback : mCallbacks) {
                    callback.onConnectionStateChange(false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic notify = characteristic(NOTIFY_UUID);
            // Device info is requested only once notifications are on, since its answer comes back
            // through them; if enabling fails, the band never becomes connected.
            if (notify != null && gatt.setCharacteristicNotification(notify, true)) {
                send(CMD_DEVICE_INFO);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            receive(characteristic.getValue());
        }
    };

    /** Handles one packet from the band. */
    void receive(byte[] packet) {
        // Masking with 0xff reads the byte as unsigned, because 0x81 as a Java byte is -127. Each
        // case needs the packet to hold at least the bytes it reads.
        switch (packet[0] & 0xff) {
            case RSP_DEVICE_INFO:
                // [battery %, flags (bit 0: extend flash), firmware version in ASCII]
                mBatteryLevel = packet[1] & 0xff;
                mExtendFlash = (packet[2] & 0x01) != 0;
                // Everything after byte 2 is the version text: the test packet 0x81, battery, 1,
                // '1', '.', '2' gives extend flash true and version "1.2".
                mFirmwareVersion = new String(packet, 3, packet.length - 3, StandardCharsets.US_ASCII);
                // Only the first device info after Connect reports the connection and starts a
                // sync; later ones just refresh battery, flags and version.
                if (!mConnected) {
                    mConnected = true;
                    for (WristbandManagerCallback callback : mCallbacks) {
                        callback.onConnectionStateChange(true);
                    }
                    // Asks the band for its stored data, which arrives as RSP_HRP_DATA packets and
                    // ends with RSP_SYNC_END.
                    SendDataRequest();
                }
                break;
            case RSP_LOG_DATA:
                // The log packet gets the payload without the command byte.
                ApplicationLayerLogResponsePacket log = new ApplicationLayerLogResponsePacket(Arrays.copyOfRange(packet, 1, packet.length));
                for (WristbandManagerCallback callback : mCallbacks) {
                    callback.onLogCmdRsp(log);
                }
                break;
            case RSP_LOG_END:
                for (WristbandManagerCallback callback : mCallbacks) {
                    callback.onLogCmdEnd();
                }
                break;
            case RSP_HRP_DATA:
                // [year - 2000, month, day, minutes of day (2 bytes, big-endian), value]
                GlobalGreenDAO.getInstance().saveHrpData(new HrpData(null, 2000 + (packet[1] & 0xff), packet[2] & 0xff,
                        packet[3] & 0xff, (packet[4] & 0xff) << 8 | (packet[5] & 0xff), packet[6] & 0xff));
                break;
            case RSP_SYNC_END:
                // Broadcast so any receiver can pick up the end of the sync, with or without a
                // registered callback.
                mContext.sendBroadcast(new Intent("ACTION_SYNC_DATA_OK"));
                break;
            default:
                Log.w(TAG, "unknown packet " + Arrays.toString(packet));
                break;
        }
    }
}
