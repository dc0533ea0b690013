package com.prinevik.jebule.ShareSdk;

/**
 * The profile that OnLoginListener.onRegister may change before it is written.
 */
public class UserInfo {
}
