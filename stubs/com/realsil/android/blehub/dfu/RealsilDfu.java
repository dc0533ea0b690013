/*
 * Stand-in for the Realtek DFU library: the transfer of an image to the band is the device's part.
 * It reads the image file and reports as the library does: the DFU service connection, state 261
 * when sending starts, progress by bytes of the file, then success, or an error when the file
 * cannot be read or there is no band address.
 */
package com.realsil.android.blehub.dfu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RealsilDfu {
    public static final int STATE_SENDING = 261;
    public static final int ERROR_NO_ADDRESS = 1;
    public static final int ERROR_FILE = 2;
    private static final int PACKET_SIZE = 20;

    private final RealsilDfuCallback mCallback;
    private int mWorkMode;

    private RealsilDfu(RealsilDfuCallback callback) {
        mCallback = callback;
    }

    public static boolean getDfuProxy(Context context, final RealsilDfuCallback callback) {
        final RealsilDfu dfu = new RealsilDfu(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceConnectionStateChange(true, dfu);
            }
        });
        return true;
    }

    public void setSpeedControl(boolean enable, int speed) {
    }

    public void setWorkMode(int mode) {
        mWorkMode = mode;
    }

    public boolean start(final String address, final String filePath) {
        new Thread() {
            public void run() {
                if (address == null) {
                    mCallback.onError(ERROR_NO_ADDRESS);
                    return;
                }
                long size = new File(filePath).length();
                try (InputStream in = new FileInputStream(filePath)) {
                    mCallback.onProcessStateChanged(STATE_SENDING);
                    byte[] packet = new byte[PACKET_SIZE];
                    long sent = 0;
                    int read;
                    while ((read = in.read(packet)) > 0) {
                        sent += read;
                        mCallback.onProgressChanged((int) (sent * 100 / size));
                    }
                } catch (IOException e) {
                    mCallback.onError(ERROR_FILE);
                    return;
                }
                mCallback.onSucess(mWorkMode);
            }
        }.start();
        return true;
    }

    public void close() {
    }
}
