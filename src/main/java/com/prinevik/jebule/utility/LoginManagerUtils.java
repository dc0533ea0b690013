/*
 * Checks the login state held by the Bmob SDK.
 */
package com.prinevik.jebule.utility;

import android.content.Context;

import cn.bmob.v3.BmobUser;

import com.prinevik.jebule.bmob.bean.MyUser;

public class LoginManagerUtils {

    public static boolean isLogin(Context context) {
        // Logged in exactly when Bmob holds a current user read as MyUser.
        return BmobUser.getCurrentUser(MyUser.class) != null;
    }
}
