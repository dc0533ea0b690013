/*
 * A dialog with a spinner layout and a text line, filled in just before it shows.
 */
package com.prinevik.jebule.utility;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.prinevik.jebule.R;

/**
 * A spinner with a message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // The layout is set in the constructor so that the text view exists when either show
        // method looks it up.
        setContentView(R.layout.dialog_loading);
    }

    public void show(int message) {
        // The resource id is resolved through the dialog's context before delegating to
        // show(String).
        show(getContext().getString(message));
    }

    public void show(String message) {
        ((TextView) findViewById(R.id.tvLoading)).setText(message);
        show();
    }
}
