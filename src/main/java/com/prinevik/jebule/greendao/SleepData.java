/*
 * One sleep-phase start for a user and day, as a BmobObject the server day queries can return;
 * minutes marks where the phase starts and mode says which phase it is.
 */
package com.prinevik.jebule.greendao;

import cn.bmob.v3.BmobObject;

/**
 * Where a sleep phase of one user starts, in minutes of the day (MODE_DEEP, MODE_LIGHT, MODE_AWAKE).
 */
public class SleepData extends BmobObject {
    /**
     * The mode values: 1 deep, 2 light, 3 awake.
     */
    public static final int MODE_DEEP = 1;
    public static final int MODE_LIGHT = 2;
    public static final int MODE_AWAKE = 3;

    private String userid;
    private int year;
    private int month;
    private int day;
    private int minutes;
    private int mode;

    public SleepData(String userid, int year, int month, int day, int minutes, int mode) {
        this.userid = userid;
        this.year = year;
        this.month = month;
        this.day = day;
        this.minutes = minutes;
        this.mode = mode;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getMode() {
        return mode;
    }
}
