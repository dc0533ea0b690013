/*
 * Keeps a process-wide list of screens that added themselves, which
 * JebuleApplication.finishActivity walks to close all screens of one class.
 */
package com.prinevik.jebule.utility;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that registered themselves, so another screen can close them.
 */
public class ActivityUtils {
    private static ActivityUtils mInstance;
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static synchronized ActivityUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityUtils();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        // No duplicate check: adding a screen twice lists it twice, and removeActivity takes out
        // only one occurrence.
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** A copy, so a screen may remove itself while the list is walked. */
    public List<Activity> getActivities() {
        return new ArrayList<Activity>(mActivities);
    }
}
