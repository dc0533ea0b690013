/*
 * Stand-in for the Bmob SDK's BmobQuery (see StandInServer): finds the objects of the listener's
 * class whose fields equal every value given to addWhereEqualTo.
 */
package cn.bmob.v3;

import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BmobQuery<T> {
    private final Map<String, Object> where = new HashMap<>();

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        final List<T> result = new ArrayList<>();
        for (BmobObject object : StandInServer.find(StandInServer.typeOf(listener))) {
            boolean match = true;
            for (Map.Entry<String, Object> entry : where.entrySet()) {
                match &= Objects.equals(StandInServer.valueOf(object, entry.getKey()), entry.getValue());
            }
            if (match) {
                result.add((T) object);
            }
        }
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                // The error is always null here, whereas the Bmob SDK's queries go over the
                // network and can report a failure.
                listener.done(result, null);
            }
        });
    }
}
