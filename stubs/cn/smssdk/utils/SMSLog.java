/* Stand-in for the SMS SDK's SMSLog: writes to the Android log. */
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {
    private static final SMSLog INSTANCE = new SMSLog();

    public static SMSLog getInstance() {
        return INSTANCE;
    }

    public void w(Throwable t) {
        Log.w("SMSSDK", t);
    }
}
