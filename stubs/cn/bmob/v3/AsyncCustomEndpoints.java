/*
 * Stand-in for the Bmob SDK's cloud functions (see StandInServer): the server keeps what each
 * function received and answers with how many calls it has kept.
 */
package cn.bmob.v3;

import cn.bmob.v3.listener.CloudCodeListener;

import org.json.JSONObject;

public class AsyncCustomEndpoints {
    public void callEndpoint(String name, JSONObject params, final CloudCodeListener listener) {
        final int count = StandInServer.receive(name, params);
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                listener.done(count, null);
            }
        });
    }
}
