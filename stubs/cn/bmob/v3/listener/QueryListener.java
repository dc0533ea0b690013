/* Stand-in for the Bmob SDK's QueryListener (see cn.bmob.v3.StandInServer). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
    public abstract void done(T result, BmobException e);
}
