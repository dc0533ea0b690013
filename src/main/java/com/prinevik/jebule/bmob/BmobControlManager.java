/*
 * Gives access to the network state and to the server profile of the signed-in user, through a
 * singleton tied to the current Application.
 */
package com.prinevik.jebule.bmob;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.prinevik.jebule.JebuleApplication;
import com.prinevik.jebule.bmob.bean.MyUser;
import com.prinevik.jebule.utility.SPWristbandConfigInfo;

public class BmobControlManager {
    private static BmobControlManager mInstance;
    private Context mContext;

    public static synchronized BmobControlManager getInstance() {
        // Rebuilt whenever the held context is not the current Application, so mContext always
        // matches it.
        if (mInstance == null || mInstance.mContext != JebuleApplication.getInstance()) {
            mInstance = new BmobControlManager();
            mInstance.mContext = JebuleApplication.getInstance();
        }
        return mInstance;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network at all counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Sends the signed-in user's profile to the server: the nickname is the name kept on this phone.
     */
    public void syncUserInfo(UpdateListener listener) {
        // Requires a signed-in user; the update result goes to listener.
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        user.setNickName(SPWristbandConfigInfo.getName(mContext));
        user.update(listener);
    }
}
