/* Stand-in for the SMS SDK's SPHelper: its cache of contacts and new friends in SharedPreferences. */
package cn.smssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

public class SPHelper {
    private final SharedPreferences sp;

    private SPHelper(Context context) {
        sp = context.getSharedPreferences("smssdk", Context.MODE_PRIVATE);
    }

    public static SPHelper getInstance(Context context) {
        return new SPHelper(context);
    }

    public String[] getBufferedContactPhones() {
        String phones = sp.getString("contact_phones", "");
        return phones.isEmpty() ? new String[0] : phones.split(",");
    }

    public void setBufferedContactPhones(String[] phones) {
        sp.edit().putString("contact_phones", TextUtils.join(",", phones)).apply();
    }

    public void setBufferedNewFriends(ArrayList<HashMap<String, Object>> friends) {
        sp.edit().putString("new_friends", new JSONArray(friends).toString()).apply();
    }

    public void setRequestNewFriendsTime() {
        sp.edit().putLong("new_friends_time", System.currentTimeMillis()).apply();
    }
}
