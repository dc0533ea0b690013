/*
 * Checks the heart-rate part of the home screen and the week and month column builders behind its
 * chart. The home test saves readings through GlobalGreenDAO and reads the list rows and chart
 * columns. The other tests give HrpWeekUiManager and HrpMonthUiManager fixed dates around a year
 * end and compare the values and labels, each joined into one comma-separated string.
 */
package com.prinevik.jebule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevik.jebule.greendao.HrpData;
import com.prinevik.jebule.hrp.HrpMonthUiManager;
import com.prinevik.jebule.hrp.HrpWeekUiManager;
import com.prinevik.jebule.utility.GlobalGreenDAO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

public class HeartRateTest extends AppTestBase {

    /**
     * Takes the first value of each column, cut to int, so a whole chart compares as one string.
     */
    private static String values(ColumnChartData data) {
        List<String> values = new ArrayList<>();
        for (Column column : data.getColumns()) {
            values.add(String.valueOf((int) column.getValues().get(0).getValue()));
        }
        return String.join(",", values);
    }

    private static String labels(ColumnChartData data) {
        List<String> labels = new ArrayList<>();
        for (AxisValue value : data.getAxisXBottom().getValues()) {
            labels.add(new String(value.getLabelAsChars()));
        }
        return String.join(",", labels);
    }

    @Test
    public void homeShowsTheSavedReadingsInChartsAndList() {
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR);
        int m = today.get(Calendar.MONTH) + 1;
        int d = today.get(Calendar.DATE);
        // Minute 545 of the day is 9*60+5, which the row shows as 09:05.
        GlobalGreenDAO.getInstance().saveHrpData(new HrpData(null, y, m, d, 545, 70));
        GlobalGreenDAO.getInstance().saveHrpData(new HrpData(null, y, m, d, 600, 81));
        HomeActivity home = start(HomeActivity.class);

        ListView list = (ListView) home.findViewById(R.id.lvHrp);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        View row = list.getChildAt(0);
        TextView value = (TextView) row.findViewById(R.id.tvHrpValue);
        assertEquals("70", value.getText().toString());
        // A typeface must be set on the value text.
        assertNotNull(value.getTypeface());
        assertEquals(m + "-" + d + " 09:05", ((TextView) row.findViewById(R.id.tvHrpDate)).getText().toString());

        ColumnChartView chart = (ColumnChartView) home.findViewById(R.id.chartHrp);
        String[] week = values(chart.getColumnChartData()).split(",");
        assertEquals(7, week.length);
        // Today's column holds (70+81)/2 = 75.5, cut to 75. Columns start on Sunday, hence
        // DAY_OF_WEEK - 1 as the index.
        assertEquals("75", week[today.get(Calendar.DAY_OF_WEEK) - 1]);
        home.findViewById(R.id.rbMonth).performClick();
        // The month view has six week columns.
        assertEquals(6, chart.getColumnChartData().getColumns().size());

        home.findViewById(R.id.tvFriends).performClick();
        assertEquals(FriendsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void weekAveragesEachDayAcrossAMonthEnd() {
        List<HrpData> list = Arrays.asList(new HrpData(null, 2026, 12, 31, 60, 60), new HrpData(null, 2026, 12, 31, 70, 61),
                new HrpData(null, 2027, 1, 2, 60, 90), new HrpData(null, 2026, 12, 20, 60, 100));
        // The week of 2026-12-31 runs from Sunday 12/27 to Saturday 1/2, across the year end.
        // 12/31 averages 60 and 61 to 60, 1/2 gives 90, and the 12/20 reading falls outside the
        // week.
        ColumnChartData week = new HrpWeekUiManager(list, 2026, 12, 31).getHrpColumnData();
        assertEquals("0,0,0,0,60,0,90", values(week));
        assertEquals("12/27,12/28,12/29,12/30,12/31,1/1,1/2", labels(week));
        // With no readings, the week still has seven columns, all zero.
        assertEquals("0,0,0,0,0,0,0", values(new HrpWeekUiManager(new ArrayList<HrpData>(), 2026, 12, 31).getHrpColumnData()));
    }

    @Test
    public void monthStartsOnTheSundayOnOrBeforeTheFirst() {
        List<HrpData> list = Arrays.asList(new HrpData(null, 2026, 11, 30, 60, 50), new HrpData(null, 2027, 1, 9, 60, 80));
        // December 2026 begins on a Tuesday, so the first column starts on Sunday 11/29 and six
        // columns reach 1/9. The 11/30 reading lands in the first column and the 1/9 reading in
        // the last.
        ColumnChartData december = new HrpMonthUiManager(list, 2026, 12, 16).getHrpColumnData();
        assertEquals("29-5,6-12,13-19,20-26,27-2,3-9", labels(december));
        assertEquals("50,0,0,0,0,80", values(december));
        // November 2026 begins on a Sunday, so its first column starts on the 1st.
        assertEquals("1-7", labels(new HrpMonthUiManager(list, 2026, 11, 1).getHrpColumnData()).split(",")[0]);
    }
}
