/* Stand-in for the SMS SDK's contact reader: the phone numbers in the contacts provider. */
package cn.smssdk.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class b_2 {
    private final Context context;

    private b_2(Context context) {
        this.context = context;
    }

    public static b_2 a(Context context) {
        return new b_2(context);
    }

    public String[] b() {
        ArrayList<String> phones = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(0);
                phones.add(phone == null ? null : phone.replaceAll("[ -]", ""));
            }
            cursor.close();
        }
        return phones.toArray(new String[0]);
    }
}
