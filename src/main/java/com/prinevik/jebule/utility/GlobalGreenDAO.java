/*
 * Stores friends and the band's heart-rate readings in a local SQLite database with two tables.
 * WristbandManager writes one reading per packet through saveHrpData, and the friend screens save
 * and list friends. All access goes through the getInstance singleton, which opens readable or
 * writable handles on demand. Reads open a cursor, copy every row into a new list and close the
 * cursor, so callers never hold a cursor themselves.
 */
package com.prinevik.jebule.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinevik.jebule.JebuleApplication;
import com.prinevik.jebule.greendao.FriendData;
import com.prinevik.jebule.greendao.HrpData;

import java.util.ArrayList;
import java.util.List;

/**
 * The data kept on this phone: friends and the band's heart-rate readings.
 */
public class GlobalGreenDAO extends SQLiteOpenHelper {
    /**
     * Shared helper, rebuilt when the application object changes; guarded by the synchronized
     * getInstance.
     */
    private static GlobalGreenDAO mInstance;
    private final Context mContext;

    private GlobalGreenDAO(Context context) {
        // Database file "jebule.db" at schema version 1; the cursor factory is null, so Android's
        // default cursors are used.
        super(context, "jebule.db", null, 1);
        mContext = context;
    }

    public static synchronized GlobalGreenDAO getInstance() {
        // Compares by identity, so a new JebuleApplication object (for example a fresh one per
        // test) gets a helper bound to it instead of one tied to an old context.
        if (mInstance == null || mInstance.mContext != JebuleApplication.getInstance()) {
            mInstance = new GlobalGreenDAO(JebuleApplication.getInstance());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // objectid is the primary key, so a second insert with the same objectid fails and the
        // first row stays.
        db.execSQL("CREATE TABLE friend (objectid TEXT PRIMARY KEY, name TEXT, head TEXT)");
        // A reading the band sends again on a later sync replaces the one kept.
        db.execSQL("CREATE TABLE hrp (year INTEGER, month INTEGER, day INTEGER, minutes INTEGER, value INTEGER,"
                + " UNIQUE (year, month, day, minutes) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns true when at least one row has this objectid; the query selects a constant, so only
     * the row's presence is read.
     */
    public boolean isExistFriend(FriendData data) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM friend WHERE objectid = ?",
                new String[] {data.getObjectid()});
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    public void saveFriendData(FriendData data) {
        ContentValues values = new ContentValues();
        values.put("objectid", data.getObjectid());
        values.put("name", data.getName());
        values.put("head", data.getHead());
        // insert returns -1 and leaves the table unchanged when the objectid is already stored;
        // callers can check isExistFriend first.
        getWritableDatabase().insert("friend", null, values);
    }

    public List<FriendData> loadAllFriendData() {
        List<FriendData> list = new ArrayList<FriendData>();
        // rowid order follows insertion order here, since nothing in this class deletes rows.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT objectid, name, head FROM friend ORDER BY rowid", null);
        while (cursor.moveToNext()) {
            FriendData data = new FriendData();
            data.setObjectid(cursor.getString(0));
            data.setName(cursor.getString(1));
            data.setHead(cursor.getString(2));
            list.add(data);
        }
        cursor.close();
        return list;
    }

    public void saveHrpData(HrpData data) {
        ContentValues values = new ContentValues();
        values.put("year", data.getYear());
        values.put("month", data.getMonth());
        values.put("day", data.getDay());
        values.put("minutes", data.getMinutes());
        values.put("value", data.getValue());
        // Thanks to the table's UNIQUE clause, a reading with an existing year, month, day and
        // minutes replaces the old row, while other minutes of the same day add new rows.
        getWritableDatabase().insert("hrp", null, values);
    }

    public List<HrpData> loadAllHrpData() {
        List<HrpData> list = new ArrayList<HrpData>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT year, month, day, minutes, value FROM hrp ORDER BY year, month, day, minutes", null);
        while (cursor.moveToNext()) {
            // Column indexes follow the SELECT list above, so the order of the two must stay
            // matched.
            list.add(new HrpData(null, cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)));
        }
        cursor.close();
        return list;
    }
}
