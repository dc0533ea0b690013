/*
 * Stand-in for the SMS SDK server's friend lookup: a number that has signed in to the Bmob
 * stand-in (cn.bmob.v3.StandInServer) belongs to an app user.
 */
package cn.smssdk.net;

import android.content.Context;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class f {
    public static f a(Context context) {
        return new f();
    }

    public ArrayList<HashMap<String, Object>> a(String[] phones) {
        List<String> wanted = Arrays.asList(phones);
        ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
        for (BmobObject object : StandInServer.find(BmobUser.class)) {
            BmobUser user = (BmobUser) object;
            if (wanted.contains(user.getMobilePhoneNumber())) {
                HashMap<String, Object> friend = new HashMap<String, Object>();
                friend.put("phone", user.getMobilePhoneNumber());
                friend.put("uid", user.getObjectId());
                friends.add(friend);
            }
        }
        return friends;
    }
}
