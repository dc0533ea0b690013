/*
 * Stand-in for the Bmob SDK's BmobUser (see StandInServer): signs in by phone number with the code
 * that BmobSMS issued for it, creating the user on first sign-in.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

public class BmobUser extends BmobObject {
    /**
     * The signed-in user is held only in memory and is lost with the process, while the Bmob SDK
     * caches it on the device.
     */
    static BmobUser current;

    private String username;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public static <T> T getCurrentUser(Class<T> type) {
        return type.isInstance(current) ? type.cast(current) : null;
    }

    public static <T> void signOrLoginByMobilePhone(final String phone, String code, final LogInListener<T> listener) {
        final T user;
        synchronized (StandInServer.class) {
            user = code.equals(StandInServer.SMS_CODES.get(phone)) ? findOrCreate(phone, StandInServer.typeOf(listener)) : null;
        }
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                listener.done(user, user == null ? new BmobException(207, "wrong SMS code") : null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T findOrCreate(String phone, Class<?> type) {
        for (BmobObject object : StandInServer.find(type)) {
            if (phone.equals(((BmobUser) object).mobilePhoneNumber)) {
                current = (BmobUser) object;
                return (T) object;
            }
        }
        try {
            BmobUser user = (BmobUser) type.newInstance();
            user.username = phone;
            user.mobilePhoneNumber = phone;
            StandInServer.put(user);
            current = user;
            return (T) user;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
