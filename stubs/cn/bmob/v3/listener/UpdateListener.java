/* Stand-in for the Bmob SDK's UpdateListener (see cn.bmob.v3.StandInServer). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
