/*
 * Checks ContactUtil.getContactNameByPhoneNumber against a fake contacts provider that Robolectric
 * registers under the contacts authority. The provider keeps three phone rows in an in-memory
 * SQLite table and answers every query from that table whatever the URI, so the lookup's own
 * projection and selection do the filtering. Two rows share a number, which shows which name wins.
 */
package com.norravo.wangluodianhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.norravo.wangluodianhua.util.ContactUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {

    /** Phone rows of the contacts provider in an in-memory table. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are the values of Phone.DISPLAY_NAME and Phone.NUMBER, so the
            // inserts below and the lookup's projection match them.
            db.execSQL("CREATE TABLE phone (display_name TEXT, data1 TEXT)");
            // Ann and Ann2 share a number; the test expects Ann, the row inserted first.
            String[][] rows = {{"Ann", "13800000001"}, {"Bob", "13800000002"}, {"Ann2", "13800000001"}};
            for (String[] r : rows) {
                ContentValues v = new ContentValues();
                v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, r[0]);
                v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, r[1]);
                db.insert("phone", null, v);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, grouping and having are ignored; projection, selection, arguments and order
            // pass straight to the table.
            return db.query("phone", projection, selection, args, null, null, order);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void nameOfFirstContactWithExactNumber() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("Ann", ContactUtil.getContactNameByPhoneNumber(ctx, "13800000001"));
        assertEquals("Bob", ContactUtil.getContactNameByPhoneNumber(ctx, "13800000002"));
        // A number one digit short finds no row, so a partial match gives null.
        assertNull(ContactUtil.getContactNameByPhoneNumber(ctx, "1380000000"));
    }
}
