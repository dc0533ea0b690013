/*
 * Downloads the newest firmware via FTPManager when shown, then reports on the main thread.
 * createDialog builds a non-cancelable dialog and keeps the listener. Each show starts a
 * background download, and its result dismisses the dialog. It then either shows a failure toast
 * or passes the file path to the listener.
 */
package com.prinevik.jebule.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.prinevik.jebule.R;

import java.io.IOException;

/**
 * Downloads the latest firmware from the firmware server into the app's files while it shows,
 * then hands the file's path on.
 */
public class OtaFtpDialog extends Dialog {
    /**
     * Set only by createDialog; called on the main thread after a successful download.
     */
    private OnDownloadListener mListener;

    public interface OnDownloadListener {
        void onDownloadSuccess(String filePath);
    }

    private OtaFtpDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Not cancelable, so the dialog stays up until the download finishes and dismisses it.
     */
    public static OtaFtpDialog createDialog(Context context, OnDownloadListener listener) {
        OtaFtpDialog dialog = new OtaFtpDialog(context);
        dialog.setContentView(R.layout.dialog_ota_ftp);
        dialog.setCancelable(false);
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public void show() {
        super.show();
        // The main-looper handler lets the result dismiss the dialog, toast and call the listener
        // on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                // Stays null when downloadNewest throws; null then means failure.
                String path = null;
                try {
                    path = FTPManager.getInstance().downloadNewest(getContext().getFilesDir());
                } catch (IOException e) {
                    Log.w("OtaFtpDialog", "download failed", e);
                }
                final String filePath = path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (filePath == null) {
                            Toast.makeText(getContext(), R.string.ftp_download_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            mListener.onDownloadSuccess(filePath);
                        }
                    }
                });
            }
        }.start();
    }
}
