/* Stand-in for the Bmob SDK's BmobObject (see StandInServer): a stored object with its id. */
package cn.bmob.v3;

import cn.bmob.v3.listener.UpdateListener;

import java.io.Serializable;

public class BmobObject implements Serializable {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** The stand-in keeps objects themselves, so an update only has to be acknowledged. */
    public void update(final UpdateListener listener) {
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                listener.done(null);
            }
        });
    }
}
