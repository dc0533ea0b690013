/*
 * Sets the window's status bar colour where the platform supports it.
 */
package com.prinevik.jebule.utility;

import android.app.Activity;
import android.os.Build;

public class StatusBarUtils {

    /**
     * Colours the status bar where the system allows it (Lollipop and later).
     */
    public static void setWindowStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // colorId is a colour resource id, resolved to a colour value before it is applied; on
            // older systems the call does nothing.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }
}
