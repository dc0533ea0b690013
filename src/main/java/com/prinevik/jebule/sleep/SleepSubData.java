/*
 * An immutable pair of deep and light sleep minutes for a day; the total is their sum, computed on
 * each call, so 90 deep and 300 light give 390.
 */
package com.prinevik.jebule.sleep;

/**
 * A day's sleep in minutes: deep, light and both together.
 */
public class SleepSubData {
    private final int deepSleepTime;
    private final int lightSleepTime;

    public SleepSubData(int deepSleepTime, int lightSleepTime) {
        this.deepSleepTime = deepSleepTime;
        this.lightSleepTime = lightSleepTime;
    }

    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public int getLightSleepTime() {
        return lightSleepTime;
    }

    public int getTotalSleepTime() {
        return deepSleepTime + lightSleepTime;
    }
}
