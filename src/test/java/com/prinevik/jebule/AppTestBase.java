package com.prinevik.jebule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.StandInServer;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;

import com.prinevik.jebule.bmob.bean.MyUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Shared set-up: a clean stand-in server, and helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetServer() {
        StandInServer.reset();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views exist when
        // the test uses them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void idle() {
        // Runs every task queued on the main looper; posted work does not run until this is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work reports back. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Tries up to 500 times with 10 ms between tries, about five seconds; it returns quietly
        // if the condition never holds, so the caller still has to assert.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The code the stand-in "sent" by SMS to this number: the last one it logged. */
    static String smsCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BmobSMS");
        // An empty log gives "", and so null below.
        String sms = logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
        // A message like "SMS to 13800000001: 123456" gives its last six characters, "123456"; a
        // message for another number gives null.
        return sms.startsWith("SMS to " + phone + ": ") ? sms.substring(sms.length() - 6) : null;
    }

    /** Signs a user in on the stand-in, as that user's phone would have done. */
    static MyUser signIn(String phone) {
        // The code request is logged under the tag BmobSMS, where smsCode reads it.
        BmobSMS.requestSMSCode(phone, "sad", new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException e) {
            }
        });
        BmobUser.signOrLoginByMobilePhone(phone, smsCode(phone), new LogInListener<MyUser>() {
            @Override
            public void done(MyUser user, BmobException e) {
            }
        });
        // Lets the login listeners run before reading the current user, which is null if login did
        // not finish.
        idle();
        return BmobUser.getCurrentUser(MyUser.class);
    }
}
