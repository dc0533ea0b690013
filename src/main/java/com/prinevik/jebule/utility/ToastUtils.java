/*
 * Keeps a single Toast for the app, cancelling the previous one before each new message, so
 * messages never queue up behind each other.
 */
package com.prinevik.jebule.utility;

import android.widget.Toast;

import com.prinevik.jebule.JebuleApplication;

/**
 * One toast for the whole app, so a new message replaces the one shown.
 */
public class ToastUtils {
    private static ToastUtils mInstance;
    /**
     * The toast shown last, or null before the first message.
     */
    private Toast mToast;

    public static synchronized ToastUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ToastUtils();
        }
        return mInstance;
    }

    public void showToast(int message) {
        // Resolves the string resource through the application, so callers need no context.
        showToast(JebuleApplication.getInstance().getString(message));
    }

    public void showToast(String message) {
        if (mToast != null) {
            // Cancelling hides the current toast at once instead of letting it finish first.
            mToast.cancel();
        }
        // Built on the application context, so the toast holds no activity.
        mToast = Toast.makeText(JebuleApplication.getInstance(), message, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
