/*
 * Runs the app under Robolectric against a scripted band, covering pairing from the home screen, a
 * heart-rate sync into the greenDAO store, and the step debug log written to a file. Each test
 * checks the bytes the app last wrote to the band and feeds it byte packets as if the band had
 * sent them. It then asserts on screens, stored records, broadcasts, preferences or the file.
 */
package com.prinevik.jebule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevik.jebule.greendao.HrpData;
import com.prinevik.jebule.utility.ActivityUtils;
import com.prinevik.jebule.utility.GlobalGreenDAO;
import com.prinevik.jebule.utility.WristbandManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class WristbandTest extends AppTestBase {

    @Test
    public void findConnectAndShowTheBand() {
        Band band = new Band();
        start(HomeActivity.class).findViewById(R.id.tvMyDevice).performClick();
        // Clicking My Device only records the intent under Robolectric, so the test then starts
        // the device list screen itself.
        assertEquals(MyDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
        MyDeviceActivity myDevice = start(MyDeviceActivity.class);
        idle();
        ListView list = (ListView) myDevice.findViewById(R.id.lvDevices);
        // The band must be the only row, and item 0 is then clicked to connect to it.
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        band.acceptConnection();
        // Connecting makes the app write the single byte 0x01 to the band.
        assertArrayEquals(new byte[] {0x01}, band.lastWritten());
        // The assertions below expect this reply to show as Battery: 80% and Firmware: 1.2, and
        // the app answers it with 0x03 and opens the connected-device screen.
        band.send(0x81, 80, 1, '1', '.', '2');
        idle();
        assertArrayEquals(new byte[] {0x03}, band.lastWritten());
        Intent connected = nextStarted();
        assertEquals(ConnectedDeviceActivity.class.getName(), connected.getComponent().getClassName());
        assertTrue(WristbandManager.getInstance().checkSupportedExtendFlash());

        ActivityController<ConnectedDeviceActivity> controller = Robolectric.buildActivity(ConnectedDeviceActivity.class, connected).setup();
        ConnectedDeviceActivity device = controller.get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_address, Band.ADDRESS),
                ((TextView) device.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("Battery: 80%", ((TextView) device.findViewById(R.id.tvBattery)).getText().toString());
        assertEquals("Firmware: 1.2", ((TextView) device.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(ActivityUtils.getInstance().getActivities().contains(device));
        // Destroying the screen must take it off the ActivityUtils list it joined while alive.
        controller.destroy();
        assertFalse(ActivityUtils.getInstance().getActivities().contains(device));
    }

    @Test
    public void syncSavesHeartRateRecordsAndBroadcastsTheEnd() {
        Band band = new Band().connected(80);
        WristbandManager.getInstance().SendDataRequest();
        assertArrayEquals(new byte[] {0x03}, band.lastWritten());
        // The fields are year less 2000, month, day, minutes as a big-endian pair, then the value:
        // 26,12,31 gives 2026-12-31, 0x02,0x5D gives 2*256+93 = 605, and the value is 72.
        band.send(0x84, 26, 12, 31, 0x02, 0x5D, 72);
        band.send(0x84, 27, 1, 2, 0x00, 0x05, 180);
        // 0x85 ends the sync and must leave ACTION_SYNC_DATA_OK as the last broadcast.
        band.send(0x85);
        List<HrpData> saved = GlobalGreenDAO.getInstance().loadAllHrpData();
        assertEquals(2, saved.size());
        HrpData first = saved.get(0);
        assertEquals("2026-12-31 605 72", first.getYear() + "-" + first.getMonth() + "-" + first.getDay() + " "
                + first.getMinutes() + " " + first.getValue());
        assertEquals(180, saved.get(1).getValue());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ACTION_SYNC_DATA_OK", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void debugStepLogIsWrittenToTheFile() throws Exception {
        Band band = new Band().connected(80).connected(80);
        File file = new File("/sdcard/STEP_DEBUG.txt");
        file.getParentFile().mkdirs();
        // The file is deleted first so that only lines written in this run are read back.
        file.delete();
        ActivityController<DebugRawDataActivity> controller = Robolectric.buildActivity(DebugRawDataActivity.class).setup();
        DebugRawDataActivity debug = controller.get();
        ((CheckBox) debug.findViewById(R.id.cbStep)).setChecked(true);
        // The 0x02 write is polled for with waitFor rather than checked at once.
        waitFor(() -> band.lastWritten()[0] == 0x02);
        assertArrayEquals(new byte[] {0x02}, band.lastWritten());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("wristband_config", 0)
                .getBoolean("debug_log_step", false));

        // The data comes as big-endian pairs, each logged as one XAccel line: 0x012C = 300 and
        // 0x0007 = 7, while a dialog shows.
        band.send(0x82, 0x01, 0x2C, 0x00, 0x07);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // This pair is logged as 65535, so pairs are read unsigned.
        band.send(0x82, 0xFF, 0xFF);
        // 0x83 ends the log and must close the dialog.
        band.send(0x83);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("XAccel = 300 YAccel = 0 ZAccel = 0\nXAccel = 7 YAccel = 0 ZAccel = 0\nXAccel = 65535 YAccel = 0 ZAccel = 0\n",
                new String(Files.readAllBytes(file.toPath())));

        controller.destroy();
        // After destroy, a further packet adds no line, so the file keeps its three.
        band.send(0x82, 0x00, 0x01);
        assertEquals(3, Files.readAllLines(file.toPath()).size());
    }
}
