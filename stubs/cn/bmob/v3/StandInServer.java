/*
 * Stand-in for the Bmob cloud (not served by any registry): an in-process server that keeps each
 * class's objects in memory, the SMS codes it issued and what its cloud functions received.
 * Results reach the callers on the main thread, as the real SDK delivers them.
 */
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInServer {
    private static final Map<String, List<BmobObject>> TABLES = new HashMap<>();
    private static final Map<String, List<JSONObject>> RECEIVED = new HashMap<>();
    static final Map<String, String> SMS_CODES = new HashMap<>();

    private StandInServer() {
    }

    /** Stores an object as its owner's phone would have uploaded it; gives it an id if it has none. */
    public static synchronized void put(BmobObject object) {
        if (object.getObjectId() == null) {
            object.setObjectId(UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        }
        table(object.getClass()).add(object);
    }

    /** A copy of the table that keeps objects of this class (all users share one table). */
    public static synchronized List<BmobObject> find(Class<?> type) {
        return new ArrayList<>(table(type));
    }

    /** What the named cloud function has received, oldest first. */
    public static synchronized List<JSONObject> received(String endpoint) {
        List<JSONObject> list = RECEIVED.get(endpoint);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    public static synchronized void reset() {
        TABLES.clear();
        RECEIVED.clear();
        SMS_CODES.clear();
        BmobUser.current = null;
    }

    static synchronized int receive(String endpoint, JSONObject params) {
        if (!RECEIVED.containsKey(endpoint)) {
            RECEIVED.put(endpoint, new ArrayList<JSONObject>());
        }
        RECEIVED.get(endpoint).add(params);
        return RECEIVED.get(endpoint).size();
    }

    private static List<BmobObject> table(Class<?> type) {
        String name = BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
        if (!TABLES.containsKey(name)) {
            TABLES.put(name, new ArrayList<BmobObject>());
        }
        return TABLES.get(name);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The class a listener was declared for, as in new FindListener&lt;MyUser&gt;() { ... }. */
    static Class<?> typeOf(Object listener) {
        ParameterizedType type = (ParameterizedType) listener.getClass().getGenericSuperclass();
        return (Class<?>) type.getActualTypeArguments()[0];
    }

    static Object valueOf(Object object, String key) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(key);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
