/*
 * Turns heart-rate samples into a six-column chart, one column per calendar week over a month. The
 * constructor finds the Sunday on or before the 1st of the month, walks 42 days from it, and
 * stores each week's integer average in a map keyed 1 to 6. getHrpColumnData reads that map and
 * labels each column with the week's first and last day of month, using the same stored Sunday.
 */
package com.prinevik.jebule.hrp;

import com.prinevik.jebule.greendao.HrpData;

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

public class HrpMonthUiManager {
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
     * Year, 1-based month and day of the Sunday that starts the first charted week; set once in
     * the constructor and reused to rebuild the axis labels.
     */
    private int mFirstSundayMonth;
    private int mFirstSundayYear;
    private int mFirstSundayDate;

    /**
     * Week number 1 to 6 mapped to the average of that week's samples, 0 when the week has none.
     */
    private HashMap<Integer, Integer> mMonthHrpDataMap;
    
    public HrpMonthUiManager(List<HrpData> list, int currentYear, int currentMonth, int currentDay) {
        Calendar calendar1 = Calendar.getInstance();
        // Calendar months are zero-based, hence currentMonth - 1; the day is fixed to the 1st.
        calendar1.set(currentYear, currentMonth - 1, 1);  
        
        mMonthHrpDataMap = new HashMap<Integer, Integer>();
        //set the date of last Sunday
        calendar1.add(Calendar.DATE,(calendar1.get(Calendar.DAY_OF_WEEK)-Calendar.SUNDAY)*(-1));
        // After the step back of DAY_OF_WEEK - SUNDAY days, the calendar sits on the Sunday on or
        // before the 1st: a Wednesday 1st (value 4) moves back 3 days into the previous month,
        // while a Sunday 1st stays put.
        mFirstSundayMonth = calendar1.get(Calendar.MONTH)+1;
        mFirstSundayYear = calendar1.get(Calendar.YEAR);
        mFirstSundayDate= calendar1.get(Calendar.DATE);
        
        Calendar calendar = Calendar.getInstance();
        calendar.set(mFirstSundayYear, mFirstSundayMonth - 1, mFirstSundayDate);        
        // Six weeks of seven days span 42 days, enough to cover any month however its 1st falls.
        for (int i = 1; i <= 6; i++) {
            
            int sum=0;
            int count = 0;
            int ave_hrp=0;
            for (int j = 1; j <= 7; j++) {
                int tmp_month = calendar.get(Calendar.MONTH)+1;
                int tmp_year = calendar.get(Calendar.YEAR);
                int tmp_day = calendar.get(Calendar.DATE);
                if (list != null && !list.isEmpty()) {
                    // Every sample is checked against every day by year, month and day, so several
                    // samples on one day all add to the sum, and samples outside the 42 days are
                    // ignored.
                    for (int k = 0; k < list.size(); k++) {
                        if (list.get(k).getYear() == tmp_year
                                && list.get(k).getMonth() == tmp_month
                                && list.get(k).getDay() == tmp_day) {
                            sum += list.get(k).getValue();
                            count++;

                        }
                    }
                }
                calendar.add(Calendar.DATE, 1);
            }
            // Integer division truncates, e.g. values 70, 71 and 72 give 213 / 3 = 71; a week with
            // no samples keeps 0.
            if (count !=0)
                ave_hrp = sum/count;
            
            mMonthHrpDataMap.put(i, ave_hrp);        }
    }

    public ColumnChartData getHrpColumnData() {

        List<Column> columns = new ArrayList<Column>();
       
        for (int i = 1; i <= 6; ++i) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            SubcolumnValue value;
            if (mMonthHrpDataMap.get(i) == null)
                value = new SubcolumnValue(0, ChartUtils.COLOR_BLUE);
            else
                value = new SubcolumnValue(mMonthHrpDataMap.get(i), ChartUtils.COLOR_BLUE);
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
                destDate.set(mFirstSundayYear, mFirstSundayMonth - 1, mFirstSundayDate);
                int tmpFirstDay = 0;
                int tmpSecondDay = 0;
                // Each label reads the day of month at the Sunday, then six days later, then steps
                // one more day to the next Sunday, so a week from the 28th to the 4th reads
                // "28-4".
                for (int j = 0; j < 6; j++) {
                    tmpFirstDay = destDate.get(Calendar.DATE);
                    destDate.add(Calendar.DATE, 6);
                    tmpSecondDay = destDate.get(Calendar.DATE);
                    axisValues.add(new AxisValue(j).setLabel(tmpFirstDay + "-" + tmpSecondDay));
                    destDate.add(Calendar.DATE, 1);
                }
                axisX.setValues(axisValues);
            }

            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
            // A fill ratio of 1 makes each column take its full slot width.
            data.setFillRatio(1);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        return data;
    }
}
