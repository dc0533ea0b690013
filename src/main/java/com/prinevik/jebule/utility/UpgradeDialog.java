/*
 * A non-cancelable dialog whose bar and percentage text are updated as the firmware upgrade
 * advances.
 */
package com.prinevik.jebule.utility;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinevik.jebule.R;

/**
 * Shows the firmware upgrade's progress in percent.
 */
public class UpgradeDialog extends Dialog {

    private UpgradeDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Not cancelable, so the user cannot close it mid-upgrade; the caller dismisses it.
     */
    public static UpgradeDialog createDialog(Context context) {
        UpgradeDialog dialog = new UpgradeDialog(context);
        dialog.setContentView(R.layout.dialog_upgrade);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Both views show the same number: 42 sets the bar to 42 and the text to "42%". The bar's
     * range comes from the layout.
     */
    public void updateProgress(int progress) {
        ((ProgressBar) findViewById(R.id.pbUpgrade)).setProgress(progress);
        ((TextView) findViewById(R.id.tvProgress)).setText(progress + "%");
    }
}
