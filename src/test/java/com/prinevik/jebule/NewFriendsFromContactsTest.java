/*
 * Checks how b_2 counts phone contacts who are registered users, reading their numbers through a
 * ContentProvider registered under the contacts authority. CONTACTS is static because Robolectric
 * creates the provider instance itself. A copy-on-write list lets the test change it while queries
 * iterate over it.
 */
package com.prinevik.jebule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import cn.smssdk.a.a_2;
import cn.smssdk.a.b_2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class NewFriendsFromContactsTest extends AppTestBase {
    static final List<String> CONTACTS = new CopyOnWriteArrayList<>();

    /** The phone's contacts. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : CONTACTS) {
                cursor.addRow(new Object[] {number});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The queue holds 10 entries; add throws once it is full.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(10);

    /**
     * Each reply is recorded as what:arg1, and the 7 passed in comes back as what. Idling the main
     * looper for five seconds runs posted and delayed work, and the poll then waits up to five
     * real seconds.
     */
    private String run(b_2 finder) throws Exception {
        finder.a(7, msg -> results.add(msg.what + ":" + msg.arg1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void countsContactsWhoUseTheAppOnceAfterTheLastQuickCall() throws Exception {
        signIn("13800000001");
        signIn("13800000003");
        CONTACTS.clear();
        // The spaced number matches the first signed-in user, and the repeated number counts once.
        // The 139 number is not a user yet, so 2 is expected.
        CONTACTS.addAll(List.of("138 0000 0001", "13900000002", "13800000003", "13800000003"));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        b_2 finder = new b_2(RuntimeEnvironment.getApplication(), new a_2());

        // This is an earlier call with another first argument. The empty queue after the next run
        // shows its callback never fired.
        finder.a(1, msg -> results.add("dropped"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("7:2", run(finder));
        assertTrue(results.isEmpty());
        // A second run over the same contacts reports 0.
        assertEquals("7:0", run(finder));

        signIn("13900000002");
        CONTACTS.add("13900000002");
        // Even after a new matching user and contact appear, the next run still reports 0.
        assertEquals("7:0", run(finder));
    }
}
