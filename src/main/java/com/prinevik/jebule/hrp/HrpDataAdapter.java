/*
 * Feeds a list widget with HrpData rows, each showing the value and a stamp built from month, day,
 * hour and minute. Rows come from addHrpData and are drawn in getView, which recycles inflated
 * rows through a ViewHolder kept in each view's tag.
 */
package com.prinevik.jebule.hrp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinevik.jebule.R;
import com.prinevik.jebule.greendao.HrpData;

import java.util.ArrayList;

public class HrpDataAdapter extends BaseAdapter {

    /**
     * Cached child views of one row, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView value;
        TextView date;
    }

    private LayoutInflater mInflator;

    private ArrayList<HrpData> mHrpData;

    Context mContext;

    public HrpDataAdapter(Context context) {
        super();
        mContext = context;
        mHrpData = new ArrayList<HrpData>();
        mInflator = LayoutInflater.from(mContext);
    }

    public void addHrpData(HrpData hrp) {
        mHrpData.add(hrp);
    }

    /**
     * Replaces the held list with the given one rather than appending, so later add or clear calls
     * act on the caller's own list object.
     */
    public void addHrpData(ArrayList<HrpData> hrps) {
        mHrpData = hrps;
    }

    public void clear() {
        mHrpData.clear();
    }

    @Override
    public int getCount() {
        return mHrpData.size();
    }

    public Object getItem(int i) {
        return mHrpData.get(i);
    }

    /**
     * The position doubles as the row id.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so a new one is inflated and its holder
        // stored in the tag; otherwise the stored holder is reused.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_hrp_data, null);
            viewHolder = new ViewHolder();
            viewHolder.value = (TextView) view.findViewById(R.id.tvHrpValue);
            viewHolder.date = (TextView) view.findViewById(R.id.tvHrpDate);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        HrpData hrpData = mHrpData.get(i);
        // getMinutes() holds minutes of the day, split here into hour and minute. For example,
        // 605 gives 10 and 5.
        int hour = hrpData.getMinutes() / 60;
        int minute = hrpData.getMinutes() % 60;
        String hourStr;
        String minStr;

        // Pads single-digit parts with a leading zero, so 7 becomes "07" and 12 stays "12".
        if (String.valueOf(hour).length() == 1) {
            hourStr = "0" + String.valueOf(hour);
        } else {
            hourStr = String.valueOf(hour);
        }
        if (String.valueOf(minute).length() == 1) {
            minStr = "0" + String.valueOf(minute);
        } else {
            minStr = String.valueOf(minute);
        }

        // The resource format receives four string arguments in order: month, day, padded hour,
        // padded minute.
        String sDate = String.format(mContext.getString(R.string.hrp_date_format_s),
                "" + hrpData.getMonth(), "" + hrpData.getDay(), hourStr, minStr);
        Typeface type = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/american_typewriter.ttf");

        viewHolder.value.setText(String.valueOf(hrpData.getValue()));
        viewHolder.value.setTypeface(type);
        viewHolder.date.setText(sDate);
        return view;
    }
}
