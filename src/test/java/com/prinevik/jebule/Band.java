/*
 * Plays the wristband for tests through Robolectric's Bluetooth shadows. The constructor turns on
 * the adapter and puts an advertising scan result in place. It also installs an interceptor that
 * gives each new GATT connection the band's service with write and notify characteristics.
 * connected() performs the full handshake with WristbandManager, and send() delivers a packet as a
 * notification.
 */
package com.prinevik.jebule;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.prinevik.jebule.utility.WristbandManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/** Plays the wristband through Robolectric's Bluetooth shadows. */
final class Band {
    /**
     * The address the scan finds and connected() passes to WristbandManager.Connect.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    final BluetoothDevice device;
    /**
     * The GATT object of the latest connection, set by the interceptor; null before any
     * connection.
     */
    BluetoothGatt gatt;
    /**
     * One notify characteristic shared by every connection, so send() updates the object the
     * manager subscribed to.
     */
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
            WristbandManager.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    /** A band in reach that advertises its service, so a scan finds it. */
    Band() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Jebule band");
        UUID uuid = WristbandManager.SERVICE_UUID;
        // One AD structure of 18 bytes: length 17, type 0x07 (complete list of 128-bit service
        // UUIDs), then the UUID's 16 bytes in little-endian order, which is why the low 64 bits
        // come first.
        byte[] advertising = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 0x07)
                .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array();
        // parseFromBytes is not public API, so it is called by reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advertising));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0));
        // Runs each time the phone opens GATT, giving the connection the band's service before
        // discovery.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            BluetoothGattService service = new BluetoothGattService(WristbandManager.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WristbandManager.WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            shadowOf(gatt).addDiscoverableService(service);
            // Without this, enabling notifications fails and the manager never sends its
            // device-info request.
            shadowOf(gatt).allowCharacteristicNotification(notify);
        });
    }

    /** The phone asked to connect: the band accepts. */
    void acceptConnection() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** Connects the manager to this band, which answers with its device info. */
    Band connected(int battery) {
        // Connect must come first, because it resets the connection flag that the device-info
        // packet sets.
        WristbandManager.getInstance().Connect(ADDRESS);
        acceptConnection();
        // Device info with flags 1 (extend flash) and version "1.2"; the manager answers it with a
        // data request.
        send(0x81, battery, 1, '1', '.', '2');
        return this;
    }

    byte[] lastWritten() {
        // After connected(), this is the data request command 0x03.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** Sends a packet from the band to the phone. */
    void send(int... bytes) {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Values over 127 wrap, so 0x81 becomes -127, which the manager reads back with &
            // 0xff.
            packet[i] = (byte) bytes[i];
        }
        notify.setValue(packet);
        // The value is set on the characteristic as well, which is where WristbandManager reads it
        // with getValue.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, packet);
    }
}
