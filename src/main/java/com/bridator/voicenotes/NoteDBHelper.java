/*
 * Stores notes, their reminders and a background preference in one SQLite database with three
 * tables, and turns rows into Note, Reminder and UserPreference objects. NoteReminder rows point
 * at a note through NOTEID_FK with ON DELETE CASCADE, and foreign keys are switched on in
 * onConfigure and onOpen, so deleting a note also deletes its reminders. Write methods open the
 * writable database, make their change and close the database before returning, while read methods
 * close only their cursor. Rows are read by column index, so the column arrays and CREATE
 * statements must keep the same order.
 */
package com.bridator.voicenotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * One SQLite helper for notes, their reminders and the user preference row. Callers get it through
 * getInstance, so they all share one helper and one database. Each method that uses the database
 * holds the helper's lock, so the close that ends a write cannot close it under another thread.
 */
public class NoteDBHelper extends SQLiteOpenHelper
{
    /**
     * Set on the first getInstance call and reused by every later call.
     */
    private static NoteDBHelper sInstance;
    private static final String DATABASE_NAME = "VoiceNotesDB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases stored with a lower version.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String NOTES_TABLE_NAME = "VoiceNotes";
    private static final String USER_PREF_TABLE_NAME = "UserPreferences";
    private static final String NOTEREMINDER_TABLE_NAME = "NoteReminder";

    private static final String KEY_ID = "ID";
    private static final String KEY_NOTE = "NOTE";
    private static final String KEY_COLOR = "COLOR";
    private static final String KEY_CREATEDATE = "CREATEDATE";
    private static final String KEY_UPDATEDATE = "UPDATEDATE";
    private static final String KEY_PRIORITY = "PRIORITY";

    private static final String KEY_USER_PREF_ID = "ID";
    private static final String KEY_USER_PREF_BKG_ID = "BKGID";

    private static final String KEY_REMINDERDATE = "REMINDERDATE";
    private static final String KEY_REMINDERTIME = "REMINDERTIME";
    private static final String KEY_SOUND = "SOUND";
    private static final String KEY_NOTEID_FK = "NOTEID_FK";
    /**
     * The reminder table reuses the names ID, CREATEDATE and UPDATEDATE, so the note-table keys
     * with those names also match reminder columns.
     */
    private static final String KEY_NOTE_REMINDER_UPDATEDATE = "UPDATEDATE";
    private static final String KEY_NOTE_REMINDER_CREATEDATE = "CREATEDATE";
    private static final String KEY_NOTEREMINDER_ID = "ID";

    /**
     * This column order is the order SELECT * returns, and GetAllNotes reads columns 0 to 5 by
     * that order.
     */
    private static final String NOTES_TABLE_CREATE = "CREATE TABLE " + NOTES_TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NOTE + " TEXT , " + KEY_COLOR + " TEXT, " + KEY_PRIORITY + " TEXT, " + KEY_CREATEDATE + " TEXT, " + KEY_UPDATEDATE + " TEXT); ";

    /**
     * The cascade deletes a note's reminders when the note is deleted, but only while foreign keys
     * are on for the connection.
     */
    private static final String NOTEREMINDER_TABLE_CREATE = "CREATE TABLE " + NOTEREMINDER_TABLE_NAME + " (" + KEY_NOTEREMINDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_REMINDERDATE + " TEXT , " + KEY_REMINDERTIME + " TEXT, " + KEY_SOUND + " TEXT, " + KEY_NOTE_REMINDER_CREATEDATE + " TEXT, " + KEY_NOTE_REMINDER_UPDATEDATE + " TEXT, " + KEY_NOTEID_FK + " INTEGER, " +  " FOREIGN KEY (" + KEY_NOTEID_FK + ") REFERENCES " + NOTES_TABLE_NAME + "(" + KEY_ID + ") ON DELETE CASCADE);";

    private static final String USER_PREF_TABLE_CREATE = "CREATE TABLE " + USER_PREF_TABLE_NAME + " (" + KEY_USER_PREF_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_USER_PREF_BKG_ID + " INTEGER); ";

    /**
     * Index order here sets the positions GetNote reads: 0 ID, 1 NOTE, 2 COLOR, 3 PRIORITY, 4
     * CREATEDATE, 5 UPDATEDATE.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_NOTE, KEY_COLOR, KEY_PRIORITY, KEY_CREATEDATE, KEY_UPDATEDATE};
    private static final String[] USER_PREF_COLUMNS = {KEY_USER_PREF_ID, KEY_USER_PREF_BKG_ID};

    /**
     * Index 6 is NOTEID_FK. GetReminder and GetReminderByNote read only indexes 0 to 5.
     */
    private static final String[] NOTEREMINDER_COLUMNS = {KEY_NOTEREMINDER_ID, KEY_REMINDERDATE, KEY_REMINDERTIME, KEY_SOUND, KEY_NOTE_REMINDER_CREATEDATE, KEY_NOTE_REMINDER_UPDATEDATE, KEY_NOTEID_FK};


    /**
     * Being static and synchronized keeps two threads from both seeing null and building two
     * helpers. The application context is stored instead of the caller's, so the helper does not
     * keep an Activity alive.
     */
    public static synchronized NoteDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NoteDBHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    private NoteDBHelper(Context context){
        super(context,DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL(NOTES_TABLE_CREATE);
        db.execSQL(NOTEREMINDER_TABLE_CREATE);
        db.execSQL(USER_PREF_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newversion){
        db.execSQL(NOTEREMINDER_TABLE_CREATE);
    }

    @Override
    public void onConfigure(SQLiteDatabase db)
    {
        super.onConfigure(db);
        db.execSQL("PRAGMA foreign_keys=ON;");
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        if (!db.isReadOnly())
        {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }


    /**
     * Note.ID is not written; the table assigns it. SQLiteDatabase.insert returns -1 on failure,
     * so the int result is then -1, and otherwise it is the new row's ID.
     */
    public synchronized int AddNote(Note n){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NOTE, n.MyNote);
        values.put(KEY_COLOR, n.MyColor);
        values.put(KEY_PRIORITY, n.MyPriority);
        values.put(KEY_CREATEDATE, n.MyCreateDate);
        values.put(KEY_UPDATEDATE, n.MyUpdateDate);

        long myRowId = db.insert(NOTES_TABLE_NAME, null,values);

        db.close();
        return (int)myRowId;
    }


    /**
     * Returns null when no note has this id. ID comes back as text and is parsed to int.
     */
    public synchronized Note GetNote(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query(NOTES_TABLE_NAME, COLUMNS," "+KEY_ID +" = ?", new String[] { String.valueOf(id) },null, null, null, null);

        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }

        Note note = null;
        if (mCursor.getCount() > 0){
            note = new Note();
            note.ID = Integer.parseInt(mCursor.getString(0));
            note.MyNote = mCursor.getString(1);
            note.MyColor = mCursor.getString(2);
            note.MyPriority = mCursor.getString(3);
            note.MyCreateDate = mCursor.getString(4);
            note.MyUpdateDate = mCursor.getString(5);
        }
        mCursor.close();

        return note;
    }

    /**
     * PRIORITY and UPDATEDATE are TEXT, so both sort as strings: priorities "1", "2" and "10" come
     * out as "1", "10", "2", and update dates sort by their characters, not by time.
     */
    public synchronized ArrayList<Note> GetAllNotes() {
        ArrayList<Note> notes = new ArrayList<Note>();

        // build the query
        String query = "SELECT  * FROM " + NOTES_TABLE_NAME + " ORDER BY " + KEY_PRIORITY + " ASC" + ", " + KEY_UPDATEDATE + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // go over each row, build note and add it to list
        Note note = null;
        if (cursor.moveToFirst()) {
            do {
                note = new Note();
                note.ID = Integer.parseInt(cursor.getString(0));
                note.MyNote = cursor.getString(1);
                note.MyColor = cursor.getString(2);
                note.MyPriority = cursor.getString(3);
                note.MyCreateDate = cursor.getString(4);
                note.MyUpdateDate = cursor.getString(5);

                // Add note to notes
                notes.add(note);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Writes every loaded note to the debug log through the list's toString.
        Log.d("getAllNotes()", notes.toString());

        // return notes
        return notes;
    }

    /**
     * The cascade removes every reminder along with the notes. The delete commits because
     * setTransactionSuccessful runs before endTransaction.
     */
    public synchronized void DeleteAllNotes() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys = ON");
        db.beginTransaction();
        String sql = "DELETE FROM " + NOTES_TABLE_NAME;
        db.execSQL(sql);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Overwrites all five data columns, CREATEDATE included, so the note must carry its stored
     * values. Returns the count of rows changed, which is 0 when no note has note.ID.
     */
    public synchronized int UpdateNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NOTE, note.MyNote);
        values.put(KEY_COLOR, note.MyColor); // get color
        values.put(KEY_PRIORITY, note.MyPriority);
        values.put(KEY_CREATEDATE, note.MyCreateDate);
        values.put(KEY_UPDATEDATE, note.MyUpdateDate);

        int i = db.update(NOTES_TABLE_NAME, //table
                        values, // column/value
                        KEY_ID + " = ?", // selections
                        new String[] { String.valueOf(note.ID) }); //selection args

            db.close();

            return i;
    }

    /**
     * Returns the given id unchanged whether or not a row matched. The note's reminders go with it
     * through the cascade.
     */
    public synchronized String DeleteNote(String noteID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        db.execSQL("PRAGMA foreign_keys = ON");
        db.delete(NOTES_TABLE_NAME, KEY_ID+" = ?",new String[] { noteID }); // delete record

        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();

        return noteID;
    }


    //USER PREFERENCES
    public synchronized void InitUserPreference() {
        // Inserts a new row on every call. GetUserPreference reads only the lowest ROWID, so rows
        // added by later calls are never returned by it.
        SQLiteDatabase db = this.getWritableDatabase();
        // Default background drawable resource id
        db.execSQL("INSERT INTO UserPreferences (BKGID) VALUES (2131165344)");
        db.close();
    }

    public synchronized void AddUserPreference(UserPreference pref){
        // pref.ID is ignored; the table assigns the new row's ID.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_PREF_BKG_ID, pref.MyBackgroundID);
        db.insert(USER_PREF_TABLE_NAME, null,values);
        db.close();
    }

    /**
     * KEY_ID and KEY_USER_PREF_ID are both "ID", so this matches the preference row id. Returns
     * null when no row has this id.
     */
    public synchronized UserPreference GetUserPreferenceByID(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query(USER_PREF_TABLE_NAME, USER_PREF_COLUMNS," "+KEY_ID +" = ?", new String[] { String.valueOf(id) },null, null, null, null);

        if (mCursor != null)
            mCursor.moveToFirst();

        UserPreference pref = null;
        if (mCursor.getCount() > 0){
            pref = new UserPreference();
            pref.ID = Integer.parseInt(mCursor.getString(0));
            pref.MyBackgroundID = mCursor.getInt(1);
        }
        mCursor.close();
        return pref;
    }

    /**
     * Reads the row with the lowest ROWID and returns null when the table is empty.
     */
    public synchronized UserPreference GetUserPreference() {
        UserPreference pref = null;
        String query = "SELECT  * FROM " + USER_PREF_TABLE_NAME + " ORDER BY ROWID ASC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            pref = new UserPreference();
            pref.ID = Integer.parseInt(cursor.getString(0));
            pref.MyBackgroundID = cursor.getInt(1);
        }
        cursor.close();

        return pref;
    }

    /**
     * Matches on pref.ID, so pref must hold a stored row's ID, such as one from GetUserPreference.
     * Returns the count of rows changed.
     */
    public synchronized int UpdateUserPreference(UserPreference pref) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_PREF_BKG_ID, pref.MyBackgroundID);

        int i = db.update(USER_PREF_TABLE_NAME, //table
                values, // column/value
                KEY_USER_PREF_ID + " = ?", // selections
                new String[] { String.valueOf(pref.ID) }); //selection args

        db.close();

        return i;
    }

//Reminders
public synchronized int AddReminder(Reminder r, int noteID) {
    // Uses noteID for the foreign key and ignores r.NoteID_FK. With foreign keys on, a noteID that
    // names no note makes the insert fail, and -1 is returned.
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(KEY_NOTEID_FK, noteID);
    values.put(KEY_REMINDERDATE, r.ReminderDate);
    values.put(KEY_REMINDERTIME, r.ReminderTime);
    values.put(KEY_SOUND, r.ReminderSound);
    values.put(KEY_NOTE_REMINDER_CREATEDATE, r.ReminderCreateDate);
    values.put(KEY_NOTE_REMINDER_UPDATEDATE, r.ReminderUpdateDate);

    long myRowId = db.insert(NOTEREMINDER_TABLE_NAME, null,values);

    db.close();
    return (int)myRowId;
}

    /**
     * Also rewrites NOTEID_FK from r.NoteID_FK, so r must carry its note's id. GetReminderByNote
     * and GetAllReminders fill that field; GetReminder leaves it at 0.
     */
    public synchronized int UpdateReminder(Reminder r) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NOTEID_FK, r.NoteID_FK);
        values.put(KEY_REMINDERDATE, r.ReminderDate);
        values.put(KEY_REMINDERTIME, r.ReminderTime);
        values.put(KEY_SOUND, r.ReminderSound);
        values.put(KEY_NOTE_REMINDER_CREATEDATE, r.ReminderCreateDate);
        values.put(KEY_NOTE_REMINDER_UPDATEDATE, r.ReminderUpdateDate);

        int i = db.update(NOTEREMINDER_TABLE_NAME, //table
                values, // column/value
                KEY_NOTEREMINDER_ID + " = ?", // selections
                new String[] { String.valueOf(r.ID) }); //selection args

        db.close();

        return i;
    }

    /**
     * Returns the given id whether or not a row matched. The owning note is not touched.
     */
    public synchronized String DeleteReminder(String reminderID) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(NOTEREMINDER_TABLE_NAME, KEY_NOTEREMINDER_ID+" = ?",new String[] { reminderID }); // delete record

        db.close();

        return reminderID;
    }

    /**
     * Removes only reminders; notes stay.
     */
    public synchronized void DeleteAllReminders() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String sql = "DELETE FROM " + NOTEREMINDER_TABLE_NAME;
        db.execSQL(sql);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns null when no reminder has this id. NoteID_FK is not read, so it keeps its default 0.
     */
    public synchronized Reminder GetReminder(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query(NOTEREMINDER_TABLE_NAME, NOTEREMINDER_COLUMNS," "+KEY_NOTEREMINDER_ID +" = ?", new String[] { String.valueOf(id) },null, null, null, null);

        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }

        Reminder reminder = null;
        if (mCursor.getCount() > 0){
            reminder = new Reminder();
            reminder.ID = Integer.parseInt(mCursor.getString(0));
            reminder.ReminderDate = mCursor.getString(1);
            reminder.ReminderTime = mCursor.getString(2);
            reminder.ReminderSound = mCursor.getString(3);
            reminder.ReminderCreateDate = mCursor.getString(4);
            reminder.ReminderUpdateDate = mCursor.getString(5);
        }
        mCursor.close();

        return reminder;
    }

    /**
     * A note with several reminders yields only the first row returned. With no ORDER BY, which
     * row that is isn't fixed.
     */
    public synchronized Reminder GetReminderByNote(int noteID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query(NOTEREMINDER_TABLE_NAME, NOTEREMINDER_COLUMNS," "+KEY_NOTEID_FK +" = ?", new String[] { String.valueOf(noteID) },null, null, null, null);

        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }

        Reminder reminder = null;
        if (mCursor.getCount() > 0){
            reminder = new Reminder();
            reminder.ID = Integer.parseInt(mCursor.getString(0));
            reminder.ReminderDate = mCursor.getString(1);
            reminder.ReminderTime = mCursor.getString(2);
            reminder.ReminderSound = mCursor.getString(3);
            reminder.ReminderCreateDate = mCursor.getString(4);
            reminder.ReminderUpdateDate = mCursor.getString(5);
            reminder.NoteID_FK = noteID;
        }
        mCursor.close();

        return reminder;
    }

    /**
     * KEY_UPDATEDATE is "UPDATEDATE", which is also the reminder column name. Rows are grouped by
     * note id, and within a note they sort by update-date string, descending.
     */
    public synchronized ArrayList<Reminder> GetAllReminders() {
        ArrayList<Reminder> reminders = new ArrayList<Reminder>();

        // build the query
        String query = "SELECT  * FROM " + NOTEREMINDER_TABLE_NAME + " ORDER BY " + KEY_NOTEID_FK + " ASC, " + KEY_UPDATEDATE + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // go over each row, build reminder and add it to list
        Reminder reminder = null;
        if (cursor.moveToFirst()) {
            do {
                reminder = new Reminder();
                reminder.ID = Integer.parseInt(cursor.getString(0));
                reminder.ReminderDate = cursor.getString(1);
                reminder.ReminderTime = cursor.getString(2);
                reminder.ReminderSound = cursor.getString(3);
                reminder.ReminderCreateDate = cursor.getString(4);
                reminder.ReminderUpdateDate = cursor.getString(5);
                // Column 6 is NOTEID_FK in the CREATE order, the only reminder read that fills it
                // from the row.
                reminder.NoteID_FK = Integer.parseInt(cursor.getString(6));

                // Add reminder to reminders
                reminders.add(reminder);
            } while (cursor.moveToNext());
        }
        cursor.close();

        Log.d("getAllReminders()", reminders.toString());

        // return reminders
        return reminders;
    }

    /**
     * getReadableDatabase opens the database if it is closed, so this may open it only to close
     * it. Later getReadableDatabase or getWritableDatabase calls reopen it.
     */
    public synchronized void closeDB(){
        SQLiteDatabase db = this.getReadableDatabase();
        if(db!=null && db.isOpen())
            db.close();
    }

}
