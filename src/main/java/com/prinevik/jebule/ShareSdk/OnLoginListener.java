package com.prinevik.jebule.ShareSdk;

import java.util.HashMap;

/**
 * Returning false from either method stops the sign-in or registration from completing.
 */
public interface OnLoginListener {
    /**
     * 在授权登录完成之前，允许开发者对即将写入的UserInfo执行修改操作。返回true表示账户信息有效，
     * false表示账户信息无效(例如注册过程不完整)，用户不会被写入数据库
     * @param account 用户的平台账号
     * @param res 用户信息
     * @return
     */
    boolean onLogin(String account, HashMap<String, Object> res);
    /**
     * 在注册完成之前，允许开发者对即将写入的UserInfo执行修改操作。
     * @param info 用于录入的用户资料
     * @return 返回true表示通过，false表示终止本次注册
     */
    boolean onRegister(UserInfo info);
}
