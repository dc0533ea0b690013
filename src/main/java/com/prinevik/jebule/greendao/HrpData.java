/*
 * One heart-rate reading keyed by user id and calendar day, with a minutes field and the value; as
 * a BmobObject it can be stored on or fetched from the server, where the day queries match its
 * userid, year, month and day.
 */
package com.prinevik.jebule.greendao;

import cn.bmob.v3.BmobObject;

/**
 * A heart-rate reading: on the server one user's, on this phone the band's (userid null).
 */
public class HrpData extends BmobObject {
    private String userid;
    private int year;
    private int month;
    private int day;
    private int minutes;
    private int value;

    public HrpData(String userid, int year, int month, int day, int minutes, int value) {
        this.userid = userid;
        this.year = year;
        this.month = month;
        this.day = day;
        this.minutes = minutes;
        this.value = value;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getValue() {
        return value;
    }
}
