/*
 * Fetches one user's records for one calendar day from the Bmob server, and sends feedback through
 * a cloud function. The day fetch runs three queries one after another, each started from the
 * previous one's callback, and reports to its listener exactly once: at the first failed sport or
 * sleep query, or after the heart-rate query with its lists and error.
 */
package com.prinevik.jebule.bmob;

import android.content.Context;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.FindListener;

import com.prinevik.jebule.bmob.bean.MyUser;
import com.prinevik.jebule.greendao.HrpData;
import com.prinevik.jebule.greendao.SleepData;
import com.prinevik.jebule.greendao.SportData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BmobDataSyncManager {

    /**
     * onSyncDone gets all three lists null with the error when the sport or sleep query fails;
     * otherwise the first two lists are set and the last query's error, if any, comes with them.
     */
    public interface SyncDataListen {
        void onSyncDone(List<SportData> sportDataList, List<SleepData> sleepDataList, List<HrpData> hrpDataList, BmobException e);
    }

    /**
     * Reads one user's sport, sleep and heart-rate records of one day from the server, then calls
     * the listener once with all three lists, or with the first error.
     */
    public static void syncDataFromServerV2ByObjectId(final String objectId, Date date, Context context, final SyncDataListen listen) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        // Calendar.MONTH counts from zero, so a date in March is queried as month 3.
        final int day = calendar.get(Calendar.DATE);
        BmobDataSyncManager.<SportData>dayQuery(objectId, year, month, day).findObjects(new FindListener<SportData>() {
            @Override
            public void done(final List<SportData> sportDataList, BmobException e) {
                // Returns here so the later queries never run after a failure.
                if (e != null) {
                    listen.onSyncDone(null, null, null, e);
                    return;
                }
                BmobDataSyncManager.<SleepData>dayQuery(objectId, year, month, day).findObjects(new FindListener<SleepData>() {
                    @Override
                    public void done(final List<SleepData> sleepDataList, BmobException e) {
                        if (e != null) {
                            listen.onSyncDone(null, null, null, e);
                            return;
                        }
                        BmobDataSyncManager.<HrpData>dayQuery(objectId, year, month, day).findObjects(new FindListener<HrpData>() {
                            @Override
                            public void done(List<HrpData> hrpDataList, BmobException e) {
                                // Called whether or not this query failed, so hrpDataList may come
                                // with a non-null e.
                                listen.onSyncDone(sportDataList, sleepDataList, hrpDataList, e);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * All four conditions must hold, so a record matches only this user on this exact day.
     */
    private static <T> BmobQuery<T> dayQuery(String objectId, int year, int month, int day) {
        return new BmobQuery<T>().addWhereEqualTo("userid", objectId).addWhereEqualTo("year", year)
                .addWhereEqualTo("month", month).addWhereEqualTo("day", day);
    }

    /**
     * Sends feedback with the signed-in user's id to the server's feedback cloud function.
     */
    public static void syncAdviceDatatoServer(Context context, String content, CloudCodeListener listener) {
        JSONObject params = new JSONObject();
        try {
            // Needs a signed-in user, whose object id is sent as userid.
            params.put("userid", BmobUser.getCurrentUser(MyUser.class).getObjectId());
            params.put("content", content);
        } catch (JSONException e) {
            // Rethrown unchecked so callers need not handle JSONException.
            throw new IllegalArgumentException(e);
        }
        new AsyncCustomEndpoints().callEndpoint("feedback", params, listener);
    }
}
