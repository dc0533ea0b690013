/*
 * Drives the firmware upgrade flow end to end against a real Apache FtpServer that is started for
 * each test and serves a temporary folder. Each test opens the band screen, waits for FTPManager
 * to learn the tag of the newest image, opens the upgrade screen and taps Upgrade. The Band object
 * then supplies the reply that decides the outcome: success, a low-battery refusal or an error.
 * The server's address and port come from string resources, so the same port is bound on every
 * test, and the @After method must stop the server before the next test starts it.
 */
package com.prinevik.jebule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevik.jebule.utility.FTPManager;
import com.prinevik.jebule.utility.LoadingDialog;
import com.prinevik.jebule.utility.UpgradeDialog;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The firmware server is a real FTP server on this machine, at the address the ftp_* strings give. */
public class FirmwareUpgradeTest extends AppTestBase {
    /**
     * A fresh folder per test serves as the FTP home directory, so images downloaded or deleted in
     * one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FtpServer server;

    @Before
    public void startFirmwareServer() throws Exception {
        // The files are two days old, one day old and current. notes.txt is the newest, yet the
        // tests expect the tag "new", so only .bin names are candidates and the later of the two
        // .bin files wins.
        long now = System.currentTimeMillis();
        firmware("old.bin", now - 2 * 86400000L);
        firmware("new.bin", now - 86400000L);
        firmware("notes.txt", now);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(text(R.string.ftp_host));
        listener.setPort(Integer.parseInt(text(R.string.ftp_port)));
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(text(R.string.ftp_user));
        // A login with the ftp_user name lands in the temp folder that holds the three files.
        user.setHomeDirectory(folder.getRoot().getPath());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    private void firmware(String name, long time) throws Exception {
        File file = folder.newFile(name);
        // The file gets 100 zero bytes, enough for a non-empty download; its content is never
        // checked.
        Files.write(file.toPath(), new byte[100]);
        // The modification time is set after writing, because the write itself stamps the current
        // time.
        file.setLastModified(time);
    }

    @After
    public void stopFirmwareServer() {
        // Stopping frees the fixed port for the next test's server.
        server.stop();
    }

    /** Opens the upgrade screen from the band's screen and taps Upgrade; returns once downloaded. */
    private FirmwareUpgradeActivity upgrade() throws Exception {
        ConnectedDeviceActivity device = start(ConnectedDeviceActivity.class);
        // The tag is filled from the server listing in the background. Tapping before it exists
        // would open the upgrade screen without a known latest version.
        waitFor(() -> FTPManager.getInstance().getTag() != null);
        device.findViewById(R.id.tvFirmwareUpgrade).performClick();
        // nextStarted() returns the intent the band screen fired, so the upgrade screen gets the
        // same extras it would get in the app.
        FirmwareUpgradeActivity screen = start(FirmwareUpgradeActivity.class, nextStarted());
        idle();
        screen.findViewById(R.id.tvUpgrade).performClick();
        // The LoadingDialog marks the point where the image is in place and the screen waits on
        // the band. Callers then play the band's reply.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        return screen;
    }

    @Test
    public void upgradeDownloadsTheNewestImageSyncsAndSendsIt() throws Exception {
        // The argument to connected is the battery level. The low-battery test formats that same
        // value into the refusal message.
        Band band = new Band().connected(80);
        FirmwareUpgradeActivity screen = upgrade();
        // The tag is the image file name without its .bin extension.
        assertEquals("new", FTPManager.getInstance().getTag());
        assertEquals("Current version: 1.2", ((TextView) screen.findViewById(R.id.tvCurVersion)).getText().toString());
        assertEquals("Latest version: new", ((TextView) screen.findViewById(R.id.tvLastVersion)).getText().toString());
        // The download is saved in the app's files dir under the server's file name.
        assertTrue(new File(screen.getFilesDir(), "new.bin").exists());

        // After this reply, the screen runs the whole transfer and finishes on its own; waitFor
        // polls until it does.
        band.send(0x85);
        waitFor(screen::isFinishing);
        assertTrue(ShadowToast.showedToast(text(R.string.dfu_start_ota_success_msg)));
        // The latest toast is the completion message, shown after the start message checked just
        // above.
        assertEquals(text(R.string.dfu_status_completed_msg), toast());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpgradeDialog));
        Intent next = nextStarted();
        assertEquals(MyDeviceActivity.class.getName(), next.getComponent().getClassName());
        // Because getIntExtra defaults to 0, a missing extra fails this assertion instead of
        // passing it.
        assertEquals(FirmwareUpgradeActivity.FIRMWARE_UPGRADE_SUCCESS, next.getIntExtra("FirmwareUpgrade", 0));

        MyDeviceActivity myDevice = start(MyDeviceActivity.class, next);
        idle();
        shadowOf((ListView) myDevice.findViewById(R.id.lvDevices)).performItemClick(0);
        // The test reconnects and the band answers with a reply carrying the characters '1', '.',
        // '3'. The device list then opens the connected screen again.
        band.acceptConnection();
        band.send(0x81, 80, 1, '1', '.', '3');
        idle();
        assertEquals(ConnectedDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void lowBatteryStopsTheUpgrade() throws Exception {
        // With battery 30, the same reply makes the screen refuse. It stays open and shows no
        // UpgradeDialog.
        Band band = new Band().connected(30);
        FirmwareUpgradeActivity screen = upgrade();
        band.send(0x85);
        idle();
        assertEquals(String.format(text(R.string.dfu_battery_not_enough), 30), toast());
        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpgradeDialog));
    }

    @Test
    public void unreadableImageEndsInTheErrorAndOnlyBinFilesLoad() throws Exception {
        Band band = new Band().connected(80);
        FirmwareUpgradeActivity screen = upgrade();
        File image = new File(screen.getFilesDir(), "new.bin");
        // LoadFileInfo returns false for the .txt path from the server folder.
        assertFalse(screen.LoadFileInfo(new File(folder.getRoot(), "notes.txt").getPath()));
        // Removing the downloaded image makes the transfer fail once the band answers. The screen
        // still finishes, leaving the error toast.
        image.delete();
        band.send(0x85);
        idle();
        waitFor(screen::isFinishing);
        assertEquals(text(R.string.dfu_status_error), toast());
    }
}
