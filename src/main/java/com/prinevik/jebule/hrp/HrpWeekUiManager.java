/*
 * Builds a seven-column chart of daily average heart-rate values for the week containing a given
 * date, running from its Sunday through Saturday. The constructor finds that Sunday, averages the
 * matching samples for each of the seven days into a map keyed 1 to 7, and keeps the Sunday's
 * date; getHrpColumnData turns the map into columns and labels them month/day from the same
 * Sunday.
 */
package com.prinevik.jebule.hrp;

import android.util.Log;

import com.prinevik.jebule.greendao.HrpData;
import com.prinevik.jebule.greendao.SportData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;

public class HrpWeekUiManager {
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasAxesLabelNames = false;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = true;
    private boolean isCubic = false;
    private boolean pointsHaveDifferentColor;
    private boolean hasLabelForSelected = false;

    /**
     * Year, 1-based month and day of the Sunday on or before the requested date, shared by both
     * methods.
     */
    private int mSundayMonth;
    private int mSundayYear;
    private int mSundayDate;
    private ArrayList<SportData> mSports;
    /**
     * Day index 1 (Sunday) to 7 (Saturday) mapped to that day's integer average.
     */
    private HashMap<Integer, Integer> mWeekAveDataMap;

    public HrpWeekUiManager(List<HrpData> list, int currentYear, int currentMonth, int currentDay) {
        Log.d("osatman", " current time = year = " + currentYear + ", month = " + currentMonth
                + ", day = " + currentDay);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(currentYear, currentMonth - 1, currentDay);
        mWeekAveDataMap = new HashMap<Integer, Integer>();
        // set the date of last Sunday
        calendar1.add(Calendar.DATE, (calendar1.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * (-1));
        // Stepping back DAY_OF_WEEK - SUNDAY days lands on the Sunday on or before the date,
        // crossing month or year bounds as needed: a Thursday (5) moves back 4 days, a Sunday
        // stays.
        mSundayMonth = calendar1.get(Calendar.MONTH) + 1;
        mSundayYear = calendar1.get(Calendar.YEAR);
        mSundayDate = calendar1.get(Calendar.DATE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(mSundayYear, mSundayMonth - 1, mSundayDate);
        for (int i = 1; i <= 7; i++) {
            int tmp_month = calendar.get(Calendar.MONTH) + 1;
            int tmp_year = calendar.get(Calendar.YEAR);
            int tmp_day = calendar.get(Calendar.DATE);
            int sum = 0;
            int ave_hrp = 0;
            int count = 0;
            // With a null or empty list no key is put, so the map stays empty and every column
            // later falls back to 0.
            if (list != null && !list.isEmpty()) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getYear() == tmp_year && list.get(j).getMonth() == tmp_month
                            && list.get(j).getDay() == tmp_day) {
                        sum += list.get(j).getValue();
                        count++;
                    }
                }

                // Integer average, e.g. samples 80 and 85 give 165 / 2 = 82; when the list has
                // entries, a day without samples still gets its key with 0.
                if (count != 0)
                    ave_hrp = sum / count;
                mWeekAveDataMap.put(i, ave_hrp);
            }
            // Adding one day rolls over month ends, e.g. from the 31st to the 1st.
            calendar.add(Calendar.DATE, 1);
        }
    }

    public ColumnChartData getHrpColumnData() {

        List<Column> columns = new ArrayList<Column>();
        for (int i = 1; i <= 7; ++i) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            SubcolumnValue value;
            // A missing key occurs when the list was null or empty, and the column then shows 0.
            if (mWeekAveDataMap.get(i) == null)
                value = new SubcolumnValue(0, ChartUtils.COLOR_BLUE);
            else
                value = new SubcolumnValue(mWeekAveDataMap.get(i), ChartUtils.COLOR_BLUE);

            values.add(value);

            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);

            columns.add(column);
        }
        ColumnChartData data = new ColumnChartData(columns);
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            if (hasAxesNames) {
                if (hasAxesLabelNames) {
                    axisX.setName("Time");
                    axisY.setName("Step Count");
                }
                List<AxisValue> axisValues = new ArrayList<AxisValue>();
                Calendar destDate = Calendar.getInstance();
                destDate.set(mSundayYear, mSundayMonth - 1, mSundayDate);
                // Labels start from the same Sunday, one per day as month/day, so positions 0 to 6
                // line up with the columns built from keys 1 to 7.
                for (int i = 0; i < 7; ++i) {
                    int tmpMonth = destDate.get(Calendar.MONTH) + 1;
                    int tmpDay = destDate.get(Calendar.DATE);
                    axisValues.add(new AxisValue(i).setLabel(tmpMonth + "/" + tmpDay));
                    destDate.add(Calendar.DATE, 1);
                }
                axisX.setValues(axisValues);
            }

            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
            data.setFillRatio(1);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        return data;
    }
}
