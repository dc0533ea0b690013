/* Stand-in for the Bmob SDK's BmobSMS (see StandInServer): issues a random code and logs it as the SMS. */
package cn.bmob.v3;

import android.util.Log;

import cn.bmob.v3.listener.QueryListener;

import java.util.Random;

public class BmobSMS {
    private static int smsId;

    /**
     * The template argument is ignored here, while the Bmob SDK uses it to pick the SMS template.
     */
    public static void requestSMSCode(String phone, String template, final QueryListener<Integer> listener) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        final int id;
        synchronized (StandInServer.class) {
            StandInServer.SMS_CODES.put(phone, code);
            id = ++smsId;
        }
        Log.i("BmobSMS", "SMS to " + phone + ": " + code);
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                listener.done(id, null);
            }
        });
    }
}
