/* Stand-in for the Bmob SDK's CloudCodeListener (see cn.bmob.v3.StandInServer). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class CloudCodeListener {
    public abstract void done(Object result, BmobException e);
}
