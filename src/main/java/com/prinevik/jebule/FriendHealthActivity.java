/*
 * Shows one friend's daily steps, distance, calories, heart rate and sleep for a day the user can
 * change. The Friend comes from the launching intent. Every change of day, and every resume, goes
 * through updateUI. updateUI resets the day totals, shows a loading dialog and asks
 * BmobDataSyncManager for that friend's records on mDate. The sync callback closes the dialog,
 * sums each returned list into the int fields through the load methods, and updateUIHealth writes
 * them to the text views. The loading dialog and its 30-second timeout task share one Handler, so
 * each show is paired with a cancelProgressBar call.
 */
package com.prinevik.jebule;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;

import com.prinevik.jebule.bmob.BmobDataSyncManager;
import com.prinevik.jebule.greendao.HrpData;
import com.prinevik.jebule.greendao.SleepData;
import com.prinevik.jebule.greendao.SportData;
import com.prinevik.jebule.sleep.SleepSubData;
import com.prinevik.jebule.utility.Friend;
import com.prinevik.jebule.utility.LoadingDialog;
import com.prinevik.jebule.utility.SPWristbandConfigInfo;
import com.prinevik.jebule.utility.StatusBarUtils;
import com.prinevik.jebule.utility.WristbandCalculator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FriendHealthActivity extends FragmentActivity implements View.OnClickListener {
    private String TAG = FriendHealthActivity.class.getSimpleName();

    // Top Bar
    private LinearLayout mLlBack;
    private LinearLayout mLlDateLeft;
    private LinearLayout mLlDateSelect;
    private LinearLayout mLlDateRight;
    private TextView mTvDate;

    // Sport Data
    private int mCurDayStepCount;
    /**
     * Together with mCurDayStepCount, these are sums over all sport records of the shown day;
     * updateUIHealth divides calory and distance by 1000 before display.
     */
    private int mCurDayCalory;
    private int mCurDayDistance;
    private TextView mTvStepCount;
    private TextView mTvDistance;
    private TextView mTvCalory;

    // HRP Data
    private int mCurDayMaxHr;
    /**
     * Maximum, integer mean and minimum of the day's heart-rate readings, as computed in
     * loadHrpData.
     */
    private int mCurDayAveHr;
    private int mCurDayMinHr;
    private TextView mTvHrpMax;
    private TextView mTvHrpAve;
    private TextView mTvHrpMin;

    // Sleep Data
    private int mCurDaySleepTime;
    /**
     * Sleep minutes as returned by WristbandCalculator.sumOfSleepDataByMinutes, shown as total,
     * deep and light.
     */
    private int mCurDayDeepSleepTime;
    private int mCurDayLightSleepTime;
    private TextView mTvSleep;
    private TextView mTvDeep;
    private TextView mTvLight;

    // Bmob data
    private Friend mFriend;
    /**
     * Formats the shown day only for the top bar label; the sync call receives the Date itself.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Read again from SPWristbandConfigInfo on every resume; it only changes how distance is
     * formatted.
     */
    private boolean mIsMetric;
    /**
     * Day being shown. It is null until the first onResume sets it to the current time, and later
     * resumes keep the day already chosen.
     */
    private Date mDate;
    /**
     * Shared scratch calendar for day arithmetic and the date picker. The picker overwrites only
     * year, month and day, so the time of day from the previous mDate carries over.
     */
    private Calendar mCalendar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
        setContentView(R.layout.activity_friend_health);

        // Expects the Friend under the key "user", as put by the friends list screen; its object
        // id drives every sync.
        mFriend = (Friend) getIntent().getExtras().get("user");

        setUI();
        // Created after setUI but before onResume, which is the earliest point that reads it.
        mCalendar = Calendar.getInstance();
    }

    private void setUI() {
        mLlBack = (LinearLayout) findViewById(R.id.llBack);
        mLlDateLeft =  (LinearLayout) findViewById(R.id.llLeft);
        mLlDateSelect  = (LinearLayout) findViewById(R.id.llDate);
        mLlDateRight = (LinearLayout) findViewById(R.id.llRight);
        mTvDate = (TextView) findViewById(R.id.tvDate);

        mTvStepCount = (TextView) findViewById(R.id.tvSportStep);
        mTvDistance = (TextView) findViewById(R.id.tvSportInstance);
        mTvCalory = (TextView) findViewById(R.id.tvSportCal);

        mTvHrpMax = (TextView) findViewById(R.id.tvMax);
        mTvHrpAve = (TextView) findViewById(R.id.tvAve);
        mTvHrpMin = (TextView) findViewById(R.id.tvMin);

        mTvSleep = (TextView) findViewById(R.id.tvSleep);
        mTvDeep = (TextView) findViewById(R.id.tvDeep);
        mTvLight = (TextView) findViewById(R.id.tvLight);

        mLlBack.setOnClickListener(this);
        mLlDateLeft.setOnClickListener(this);
        mLlDateSelect.setOnClickListener(this);
        mLlDateRight.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDate == null) {
            mDate = new Date();
        }
        mIsMetric = SPWristbandConfigInfo.getUnitType(this);
        // Refetches on every resume, so returning from another screen reloads the friend's data
        // for the shown day.
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open loading dialog and removes the pending timeout so its Runnable cannot
        // run after the Activity is gone.
        cancelProgressBar();
    }

    @Override
    public void onClick (View v) {
        int id = v.getId();
        switch (id) {
            case R.id.llBack:
                finish();
                break;
            case R.id.llLeft:
                // Calendar is lenient, so subtracting one from the first day of a month rolls back
                // to the last day of the previous month, and of the previous year if needed.
                mCalendar.setTime(mDate);
                mCalendar.set(Calendar.DATE, mCalendar.get(Calendar.DATE) - 1);
                mDate = mCalendar.getTime();
                updateUI();
                break;
            case R.id.llDate: {
                // The picker opens on the current date rather than on mDate.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                        System.out.println("年-->" + year + "月-->" + monthOfYear + "日-->" + dayOfMonth);
                        mCalendar.set(Calendar.YEAR, year);
                        // DatePicker and Calendar both count months from zero, so monthOfYear is
                        // stored without adjustment.
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DATE, dayOfMonth);
                        mDate = mCalendar.getTime();
                        updateUI();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dialog.show();
                break;
            }
            case R.id.llRight:
                Date currentDay = new Date();
                // Stops at today: when the shown day is the current day or later, the right arrow
                // does nothing.
                if (afterOrEqual(currentDay)) {
                    break;
                }
                mCalendar.setTime(mDate);
                // Adding one day rolls over month and year ends the same way the left arrow rolls
                // back.
                mCalendar.set(Calendar.DATE, mCalendar.get(Calendar.DATE) + 1);
                mDate = mCalendar.getTime();
                updateUI();
                break;
            default:
                break;
        }
    }

    /**
     * Works in a fixed order: reset the totals and the date label, show the dialog, then request
     * data. The callback replaces the zeros with loaded totals only on success.
     */
    private void updateUI() {
        updateUIDate();
        showProgressBar(R.string.data_loading);
        BmobDataSyncManager.syncDataFromServerV2ByObjectId(mFriend.getObjectId(), mDate, this, new BmobDataSyncManager.SyncDataListen() {
            @Override
            public void onSyncDone(List<SportData> sportDataList, List<SleepData> sleepDataList, List<HrpData> hrpDataList, BmobException e) {
                cancelProgressBar();
                // On error the totals stay at the zeros set by updateUIDate, so the previous day's
                // values are never left on screen.
                if (e == null) {
                    loadSportData(sportDataList);
                    loadSleepData(sleepDataList);
                    loadHrpData(hrpDataList);
                    updateUIHealth();
                } else {
                    updateUIHealth();
                }
            }
        });
    }

    /**
     * Returns the formatted day, or null without touching anything when mDate is null; updateUI
     * ignores the result.
     */
    private String updateUIDate() {
        String dateStr = null;
        if (mDate == null) {
            return null;
        }
        dateStr = mDateFormat.format(mDate);
        mTvDate.setText(dateStr);
        // Zeroing here is what clears the previous day's totals, because the load methods return
        // early on a null or empty list without resetting anything.
        mCurDayStepCount = 0;
        mCurDayCalory = 0;
        mCurDayDistance = 0;
        mCurDayMaxHr = 0;
        mCurDayAveHr = 0;
        mCurDayMinHr = 0;
        mCurDaySleepTime = 0;
        mCurDayDeepSleepTime = 0;
        mCurDayLightSleepTime = 0;
        return dateStr;
    }

    private void updateUIHealth() {
        mTvStepCount.setText(getResources().getString(R.string.friend_step_count) + String.valueOf(mCurDayStepCount));
        if (mIsMetric) {
            // Example: a mCurDayDistance of 5000 becomes 5.0 before formatting with
            // distance_value.
            mTvDistance.setText(getResources().getString(R.string.friend_distance) + String.format(getResources().getString(R.string.distance_value), (float)mCurDayDistance / 1000));
        } else {
            // The same value scaled by 0.6214, the kilometre-to-mile factor: 5000 becomes about
            // 3.107.
            mTvDistance.setText(getResources().getString(R.string.friend_distance) + String.format(getResources().getString(R.string.distance_mile_value), (float)mCurDayDistance / 1000 * 0.6214));
        }
        // Calory is also divided by 1000 before formatting, so 250000 shows as 250.0.
        mTvCalory.setText(getResources().getString(R.string.friend_cal) + String.format(getResources().getString(R.string.calorie_value), (float)mCurDayCalory / 1000));
        mTvHrpMax.setText(getResources().getString(R.string.friend_hr_max) + String.valueOf(mCurDayMaxHr) + getResources().getString(R.string.bpm));
        mTvHrpAve.setText(getResources().getString(R.string.friend_hr_ave) + String.valueOf(mCurDayAveHr) + getResources().getString(R.string.bpm));
        mTvHrpMin.setText(getResources().getString(R.string.friend_hr_min) + String.valueOf(mCurDayMinHr) + getResources().getString(R.string.bpm));
        mTvSleep.setText(getResources().getString(R.string.friend_sleep) + String.valueOf(mCurDaySleepTime) + getResources().getString(R.string.minutes));
        mTvDeep.setText(getResources().getString(R.string.friend_deep) + String.valueOf(mCurDayDeepSleepTime) + getResources().getString(R.string.minutes));
        mTvLight.setText(getResources().getString(R.string.friend_light) + String.valueOf(mCurDayLightSleepTime) + getResources().getString(R.string.minutes));
    }

    // Returns false only if the shown date lies before the given date
    private boolean afterOrEqual(Date data) {
        boolean bRet = true;
        if (data != null) {
            // Compares year, then month, then day of month, so the time of day in either date is
            // ignored; a null argument gives true.
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(mDate);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(data);

            if (calendar2.get(Calendar.YEAR) > calendar1.get(Calendar.YEAR)) {
                bRet = false;
            } else if (calendar2.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)) {
                if (calendar2.get(Calendar.MONTH) > calendar1.get(Calendar.MONTH)) {
                    bRet = false;
                } else if (calendar2.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH)) {
                    // Example: with both dates in the same year and month, a shown day of 14
                    // against a given day of 15 returns false, while 15 against 15 returns true.
                    if (calendar2.get(Calendar.DAY_OF_MONTH) > calendar1.get(Calendar.DAY_OF_MONTH)) {
                        bRet = false;
                    }
                }
            }
        }
        return bRet;
    }

    /////////////////////////////////////////////////////////////////////
    //////////////////    Progress Bar    // ///////////////////////
    /////////////////////////////////////////////////////////////////////
    Handler mProgressBarSuperHandler = new Handler();
    /**
     * Runs 30 seconds after a show if nothing cancelled it first, telling the user the load timed
     * out and closing the dialog. A sync callback that arrives later still fills and shows the
     * totals.
     */
    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(FriendHealthActivity.this, R.string.progress_bar_timeout, Toast.LENGTH_SHORT).show();
            cancelProgressBar();
        }
    };

    /**
     * The dialog currently shown, or null; only cancelProgressBar sets it back to null.
     */
    private LoadingDialog mLoadingDialog = null;

    // 显示
    private void showProgressBar(int tips) {
        // Clears any earlier dialog and its pending timeout first, so quick changes of day do not
        // stack dialogs or leave an old timer that would close the new one.
        cancelProgressBar();
        mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        mLoadingDialog.show(tips);
        // The back key cannot dismiss the dialog. Only cancelProgressBar, from the sync callback,
        // the timeout, the next show or onDestroy, closes it.
        mLoadingDialog.setCancelable(false);

        // 30000 milliseconds is 30 seconds.
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    // 显示
    private void showProgressBar(String tips) {
        mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        mLoadingDialog.show(tips);
        mLoadingDialog.setCancelable(false);

        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    // 隐藏
    private void cancelProgressBar() {
        if (mLoadingDialog != null) {
            // Cancels only if the dialog is still on screen; the reference is dropped either way.
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.cancel();
            }
            mLoadingDialog = null;
        }
        // Removing the Runnable when nothing is pending has no effect, so this can be called at
        // any time.
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }

    private void loadSportData(List<SportData> Data) {
        // A null or empty list leaves the zeros set by updateUIDate.
        if (Data == null || Data.isEmpty()) {
            return;
        }
        mCurDayStepCount = 0;
        mCurDayDistance = 0;
        mCurDayCalory = 0;


        // Null records are skipped; each remaining record's steps, distance and calory add to the
        // day totals.
        for (int i = 0; i < Data.size(); i++) {
            SportData sportData = Data.get(i);
            if (sportData != null) {
                mCurDayStepCount += sportData.getStepCount();
                mCurDayDistance += sportData.getDistance();
                mCurDayCalory += sportData.getCalory();
            }
        }
    }

    private void loadSleepData(List<SleepData> Data) {
        if (Data == null || Data.isEmpty()) {
            return;
        }
        mCurDayDeepSleepTime = 0;
        mCurDayLightSleepTime = 0;
        mCurDaySleepTime = 0;
        // Summing the records into minutes is delegated. The try keeps a failure while reading the
        // result, such as a null subData, from crashing the screen, and any total not yet read
        // stays at zero.
        SleepSubData subData = WristbandCalculator.sumOfSleepDataByMinutes(Data);
        try {
            mCurDayDeepSleepTime = subData.getDeepSleepTime();
            mCurDayLightSleepTime = subData.getLightSleepTime();
            mCurDaySleepTime = subData.getTotalSleepTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadHrpData(List<HrpData> Data) {
        if (Data == null || Data.isEmpty()) {
            return;
        }
        mCurDayMaxHr = 0;
        mCurDayAveHr = 0;
        mCurDayMinHr = 0;
        int MaxHeart = 0, NormalHeart = 0, MinHeart = 0, HeartSum = 0;


        final int size = Data.size();
        for (int i=0; i<size; i ++) {
            HrpData hrpData= Data.get(i);
            NormalHeart = hrpData.getValue();
            HeartSum += NormalHeart;
            MaxHeart = (NormalHeart > MaxHeart) ? NormalHeart : MaxHeart;
            // The minimum is seeded from the first reading so the initial zero cannot win; the
            // maximum starts at zero.
            if (i == 0) {
                MinHeart =  hrpData.getValue();
            } else {
                MinHeart = (NormalHeart < MinHeart) ? NormalHeart : MinHeart;
            }
        }
        // Integer division truncates: readings 70, 75 and 81 sum to 226 and average 75. size is at
        // least 1 here because of the empty check.
        mCurDayAveHr = (HeartSum / size);

        mCurDayMaxHr = MaxHeart;
        mCurDayMinHr = MinHeart;


    }
}
