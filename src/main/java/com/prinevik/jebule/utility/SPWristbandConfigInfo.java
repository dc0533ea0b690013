/*
 * Reads and writes the app's settings in one private SharedPreferences file. Each getter returns a
 * fixed default until its key has been written, and each setter saves asynchronously with apply.
 */
package com.prinevik.jebule.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class SPWristbandConfigInfo {
    /**
     * Preference file name and keys; renaming one loses values already saved under it.
     */
    private static final String FILE = "wristband_config";
    private static final String FIRST_SPLASH_START = "first_splash_start";
    private static final String NAME = "name";
    private static final String UNIT_METRIC = "unit_metric";
    private static final String DEBUG_LOG_STEP = "debug_log_step";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getFirstSplashStartFlag(Context context) {
        // true until something stores false, so a fresh install counts as a first start.
        return sp(context).getBoolean(FIRST_SPLASH_START, true);
    }

    public static void setFirstSplashStartFlag(Context context, boolean first) {
        // apply writes in the background; a read right after still sees the new value from memory.
        sp(context).edit().putBoolean(FIRST_SPLASH_START, first).apply();
    }

    public static String getName(Context context) {
        // null until a name has been set.
        return sp(context).getString(NAME, null);
    }

    public static void setName(Context context, String name) {
        sp(context).edit().putString(NAME, name).apply();
    }

    /** true: metric units, false: imperial. */
    public static boolean getUnitType(Context context) {
        // Nothing in this class writes this key, so the default true (metric) applies until it is
        // stored elsewhere.
        return sp(context).getBoolean(UNIT_METRIC, true);
    }

    public static void setDebugLogTypeStep(Context context, boolean on) {
        sp(context).edit().putBoolean(DEBUG_LOG_STEP, on).apply();
    }
}
