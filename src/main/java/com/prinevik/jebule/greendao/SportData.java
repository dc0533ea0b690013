/*
 * One user's sport totals for one day, namely steps, distance and calory, as a BmobObject matched
 * by the server day query on userid, year, month and day.
 */
package com.prinevik.jebule.greendao;

import cn.bmob.v3.BmobObject;

/**
 * A day's sport summary of one user on the server.
 */
public class SportData extends BmobObject {
    private String userid;
    private int year;
    private int month;
    private int day;
    private int stepCount;
    private int distance;
    private int calory;

    /**
     * Values are kept as given, with no unit conversion.
     */
    public SportData(String userid, int year, int month, int day, int stepCount, int distance, int calory) {
        this.userid = userid;
        this.year = year;
        this.month = month;
        this.day = day;
        this.stepCount = stepCount;
        this.distance = distance;
        this.calory = calory;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalory() {
        return calory;
    }
}
