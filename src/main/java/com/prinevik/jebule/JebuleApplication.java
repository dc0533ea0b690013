/*
 * Holds the running Application in a static field so singletons can get a context, and offers two
 * navigation helpers: starting home in a fresh task and closing the registered screens of one
 * class.
 */
package com.prinevik.jebule;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.prinevik.jebule.utility.ActivityUtils;

/**
 * Keeps itself for the singletons, which take their context from here.
 */
public class JebuleApplication extends Application {
    private static JebuleApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static JebuleApplication getInstance() {
        return mInstance;
    }

    /**
     * Opens the home screen as a new task, so Back does not return to the sign-in screens.
     */
    public void startHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Closes the open screens of this class that added themselves to ActivityUtils.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : ActivityUtils.getInstance().getActivities()) {
            // An exact class match: subclasses of cls are left open.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
