/* Stand-in for the Bmob SDK's FindListener (see cn.bmob.v3.StandInServer). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {
    public abstract void done(java.util.List<T> list, BmobException e);
}
