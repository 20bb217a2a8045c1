/*
 * Runs the share flow from MainActivity's long-press menu through ShareNoteActivity, with a
 * Contacts provider holding rows kept in memory. The test picks the menu item, checks the pick
 * intent and feeds back the URI of contact 7. It then starts ShareNoteActivity, checks that the
 * grid lists only that contact's numbers, clicks one of them and returns the result. Finally it
 * checks the messaging intent that MainActivity starts. Contacts serves both the contact lookup
 * and the phone lookup from one list of rows.
 */
package com.bridator.voicenotes;

import static com.bridator.voicenotes.TestSupport.chooseFromContextMenu;
import static com.bridator.voicenotes.TestSupport.launchMain;
import static com.bridator.voicenotes.TestSupport.returnResult;
import static com.bridator.voicenotes.TestSupport.startNext;
import static com.bridator.voicenotes.TestSupport.storeNote;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 17: from the long-press menu a contact is picked, one of its numbers is chosen in
 * ShareNoteActivity, and the note goes to the messaging app for that number.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareNoteActivityTest {

    @After
    public void tearDown() throws Exception {
        // Drops the process-wide NoteDBHelper, so the next test opens the database of its own
        // application.
        TestSupport.resetDatabaseHelper();
    }

    @Test
    public void noteIsSentToThePickedNumberOfThePickedContact() {
        // Registering under ContactsContract.AUTHORITY sends resolver queries for both the
        // contacts URI and Phone.CONTENT_URI to this provider.
        Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
        // Contact 7 has two numbers, and the number of contact 8 must not appear in the grid.
        contacts.add(ContactsContract.Contacts._ID, "7", ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        contacts.add(Phone.CONTACT_ID, "7", Phone.NUMBER, "5550100", Phone.TYPE, String.valueOf(Phone.TYPE_HOME));
        contacts.add(Phone.CONTACT_ID, "7", Phone.NUMBER, "5551234", Phone.TYPE, String.valueOf(Phone.TYPE_WORK));
        contacts.add(Phone.CONTACT_ID, "8", Phone.NUMBER, "5559999", Phone.TYPE, String.valueOf(Phone.TYPE_HOME));
        storeNote("buy milk", "yellow");
        MainActivity main = launchMain();

        // Index 3 of the long-press menu is the share entry, and the test depends on that
        // position.
        chooseFromContextMenu(main, 3);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The provider reads the contact id "7" from the last segment of this URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        // Runs what MainActivity posted while handling the result, before the next started
        // activity is read.
        TestSupport.idle();

        ShareNoteActivity share = startNext(main, ShareNoteActivity.class);
        assertEquals("Contacts for: Ann", ((TextView) share.findViewById(R.id.textContactName)).getText().toString());
        GridView grid = (GridView) share.findViewById(R.id.contactGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // Each cell joins the type label and the number with "---"; the type is stored as the
        // string of its code.
        assertEquals("Home---5550100", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("Work---5551234", ((TextView) grid.getChildAt(1)).getText().toString());

        // Position 1 picks the work number, 5551234.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        returnResult(main, share);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        // Compares against the stored note text, not the input "buy milk", because CreateNote may
        // reshape what was dictated.
        assertEquals(TestSupport.db().GetAllNotes().get(0).MyNote, sms.getStringExtra("sms_body"));
    }

    /**
     * Stand-in for the device's contacts provider: answers a contact's query by the id in its
     * Uri, and the phone query by the contact id given as the selection argument.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Contact rows and phone rows share this list and differ only in the columns they hold.
         */
        private final List<Map<String, String>> rows = new ArrayList<>();

        /**
         * Takes alternating column names and values; an odd count throws at i + 1.
         */
        void add(String... columnsAndValues) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < columnsAndValues.length; i += 2)
                row.put(columnsAndValues[i], columnsAndValues[i + 1]);
            rows.add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone queries are keyed by CONTACT_ID from selectionArgs[0], and any other URI by
            // _ID from its last segment, so ".../contacts/7" gives "7"; the selection string
            // itself is never read.
            boolean phones = uri.equals(Phone.CONTENT_URI);
            String key = phones ? Phone.CONTACT_ID : ContactsContract.Contacts._ID;
            String wanted = phones ? selectionArgs[0] : uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, String> row : rows) {
                // A row must also hold the first requested column; the projection must not be
                // null, since the cursor's columns come from it.
                if (wanted.equals(row.get(key)) && row.containsKey(projection[0])) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++)
                        values[i] = row.get(projection[i]);
                    cursor.addRow(values);
                }
            }
            // When no row matches, the cursor is empty.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so queries can reach it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The flow only reads, so writes store nothing and report no row.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
