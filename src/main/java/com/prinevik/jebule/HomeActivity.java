/*
 * Loads all heart-rate readings saved on this phone each time the screen resumes, gives a copy to
 * the list adapter and draws them as a column chart for the week or month around today. The radio
 * group picks the chart kind; changing it redraws from the same loaded list without reading the
 * database again. Taps on the three entries open the friends, feedback and band screens.
 */
package com.prinevik.jebule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.prinevik.jebule.greendao.HrpData;
import com.prinevik.jebule.hrp.HrpDataAdapter;
import com.prinevik.jebule.hrp.HrpMonthUiManager;
import com.prinevik.jebule.hrp.HrpWeekUiManager;
import com.prinevik.jebule.utility.GlobalGreenDAO;
import com.prinevik.jebule.utility.StatusBarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Home: the heart-rate readings saved on this phone as a week or month chart and a list, and the
 * entries to friends, feedback and the band.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    private ColumnChartView mChart;
    private RadioGroup mRgHrp;
    private HrpDataAdapter mAdapter;
    /**
     * Set in onResume and read by updateChart; the chart managers get this list, while the adapter
     * gets its own copy.
     */
    private List<HrpData> mHrpData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
        setContentView(R.layout.activity_home);
        findViewById(R.id.tvFriends).setOnClickListener(this);
        findViewById(R.id.tvAdvice).setOnClickListener(this);
        findViewById(R.id.tvMyDevice).setOnClickListener(this);
        mChart = (ColumnChartView) findViewById(R.id.chartHrp);
        mAdapter = new HrpDataAdapter(this);
        ((ListView) findViewById(R.id.lvHrp)).setAdapter(mAdapter);
        mRgHrp = (RadioGroup) findViewById(R.id.rgHrp);
        // Switching between week and month only rebuilds the chart; the list keeps showing all
        // readings.
        mRgHrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateChart();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a band sync made meanwhile shows.
        mHrpData = GlobalGreenDAO.getInstance().loadAllHrpData();
        mAdapter.addHrpData(new ArrayList<HrpData>(mHrpData));
        mAdapter.notifyDataSetChanged();
        updateChart();
    }

    /**
     * Builds the chart from mHrpData and today's date. Calendar.MONTH counts from zero, so March
     * gives 2 and is passed on as 3. Any checked id other than rbMonth, including none, draws the
     * week chart.
     */
    private void updateChart() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DATE);
        if (mRgHrp.getCheckedRadioButtonId() == R.id.rbMonth) {
            mChart.setColumnChartData(new HrpMonthUiManager(mHrpData, year, month, day).getHrpColumnData());
        } else {
            mChart.setColumnChartData(new HrpWeekUiManager(mHrpData, year, month, day).getHrpColumnData());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFriends:
                startActivity(new Intent(this, FriendsActivity.class));
                break;
            case R.id.tvAdvice:
                startActivity(new Intent(this, AdviceActivity.class));
                break;
            case R.id.tvMyDevice:
                startActivity(new Intent(this, MyDeviceActivity.class));
                break;
            default:
                break;
        }
    }
}
