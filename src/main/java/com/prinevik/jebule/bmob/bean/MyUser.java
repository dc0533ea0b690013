/*
 * Extends the Bmob user with a nickname, which BmobControlManager fills from the name stored on
 * the phone, and a head image file.
 */
package com.prinevik.jebule.bmob.bean;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

/**
 * The app's user on the server: the Bmob user with a nickname and a head image.
 */
public class MyUser extends BmobUser {
    private String nickName;
    private BmobFile image;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public BmobFile getImage() {
        return image;
    }
}
