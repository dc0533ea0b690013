/*
 * Talks to the firmware FTP server: loadTag reads, on its own thread, the name of the newest .bin
 * file for later getTag calls, and downloadNewest fetches that file into a folder on the caller's
 * thread. Both open a fresh client, log in with the ftp_* settings, look up the newest .bin and
 * always disconnect in finally. Looking up the newest file also updates the tag, so a download
 * refreshes it too.
 */
package com.prinevik.jebule.utility;

import android.content.Context;
import android.util.Log;

import com.prinevik.jebule.JebuleApplication;
import com.prinevik.jebule.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The firmware server: an FTP folder of .bin images; the newest one is the latest firmware. Its
 * address is a setting (the ftp_* strings).
 */
public class FTPManager {
    private static final String TAG = "FTPManager";
    private static FTPManager mInstance;
    private final Context mContext;
    /**
     * volatile because the background thread of loadTag writes it and the UI thread reads it
     * through getTag.
     */
    private volatile String mTag;

    private FTPManager(Context context) {
        mContext = context;
    }

    public static synchronized FTPManager getInstance() {
        if (mInstance == null || mInstance.mContext != JebuleApplication.getInstance()) {
            mInstance = new FTPManager(JebuleApplication.getInstance());
        }
        return mInstance;
    }

    /** The latest firmware's name without ".bin", once loadTag has read it; else null. */
    public String getTag() {
        return mTag;
    }

    /** Reads the latest firmware's name in the background. */
    public void loadTag() {
        new Thread() {
            public void run() {
                FTPClient client = new FTPClient();
                try {
                    login(client);
                    newestBin(client);
                } catch (IOException e) {
                    // A failure is only logged; the tag keeps its earlier value, null if it was
                    // never read.
                    Log.w(TAG, "can't read the firmware list", e);
                } finally {
                    disconnect(client);
                }
            }
        }.start();
    }

    /** Downloads the latest firmware into the folder; returns its path. Not on the main thread. */
    public String downloadNewest(File folder) throws IOException {
        FTPClient client = new FTPClient();
        try {
            login(client);
            String name = newestBin(client);
            if (name == null) {
                throw new IOException("no firmware on the server");
            }
            File file = new File(folder, name);
            OutputStream out = new FileOutputStream(file);
            boolean done = client.retrieveFile(name, out);
            // Closed before the result is checked so the file is flushed by the time its path is
            // returned.
            out.close();
            if (!done) {
                throw new IOException(client.getReplyString());
            }
            return file.getPath();
        } finally {
            disconnect(client);
        }
    }

    private void login(FTPClient client) throws IOException {
        client.connect(mContext.getString(R.string.ftp_host), Integer.parseInt(mContext.getString(R.string.ftp_port)));
        if (!client.login(mContext.getString(R.string.ftp_user), mContext.getString(R.string.ftp_password))) {
            throw new IOException(client.getReplyString());
        }
        // Passive mode makes the client open the data connection, and binary type keeps the image
        // bytes unchanged during transfer.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    /** The name of the newest .bin file, which also becomes the tag. */
    private String newestBin(FTPClient client) throws IOException {
        FTPFile newest = null;
        for (FTPFile file : client.listFiles()) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".bin")
                    && (newest == null || file.getTimestamp().after(newest.getTimestamp()))) {
                newest = file;
            }
        }
        if (newest == null) {
            // With no .bin file, mTag is left unchanged.
            return null;
        }
        String name = newest.getName();
        // Cuts the last four characters, so band.bin and band.BIN both give band.
        mTag = name.substring(0, name.length() - ".bin".length());
        return name;
    }

    private void disconnect(FTPClient client) {
        try {
            if (client.isConnected()) {
                // Errors here are only logged so a finally block never replaces the exception
                // already in flight.
                client.disconnect();
            }
        } catch (IOException e) {
            Log.w(TAG, "disconnect", e);
        }
    }
}
