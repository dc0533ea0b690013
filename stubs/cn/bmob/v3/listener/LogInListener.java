/* Stand-in for the Bmob SDK's LogInListener (see cn.bmob.v3.StandInServer). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
