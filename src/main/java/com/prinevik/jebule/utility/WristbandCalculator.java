/*
 * Adds up deep and light sleep minutes from a night's sleep records.
 */
package com.prinevik.jebule.utility;

import com.prinevik.jebule.greendao.SleepData;
import com.prinevik.jebule.sleep.SleepSubData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WristbandCalculator {

    /**
     * Each record marks where a phase starts; the phase lasts until the next record. The last
     * record has no end and so adds nothing, and awake time is not sleep.
     */
    public static SleepSubData sumOfSleepDataByMinutes(List<SleepData> data) {
        // Sorting a copy leaves the caller's list in its own order.
        List<SleepData> sorted = new ArrayList<SleepData>(data);
        Collections.sort(sorted, new Comparator<SleepData>() {
            @Override
            public int compare(SleepData a, SleepData b) {
                // Orders records by their start minute, earliest first.
                return a.getMinutes() - b.getMinutes();
            }
        });
        int deep = 0;
        int light = 0;
        // Each record's phase runs until the next one starts. Example: light at 0, deep at 30,
        // awake at 90, light at 120 gives light 30 and deep 60. The record at 120 is last and adds
        // nothing, and an empty or one-item list gives 0 and 0.
        for (int i = 0; i + 1 < sorted.size(); i++) {
            int minutes = sorted.get(i + 1).getMinutes() - sorted.get(i).getMinutes();
            if (sorted.get(i).getMode() == SleepData.MODE_DEEP) {
                deep += minutes;
            } else if (sorted.get(i).getMode() == SleepData.MODE_LIGHT) {
                light += minutes;
            }
        }
        // Deep minutes come first, then light, matching the constructor's argument order.
        return new SleepSubData(deep, light);
    }
}
