/*
 * Checks the text and time rules in ActivityHelper, the validation in AddReminderActivity and the
 * note order from StringDateComparator, under Robolectric. The pure rules are called directly with
 * fixed or clock-derived values. The reminder screen tests build the activity from an intent
 * carrying a note id and text, then set its pickers and click its button. They read the outcome
 * from the latest toast, the result intent, the stored reminder and the scheduled alarms.
 * NoteDBHelper keeps one instance for the whole process, so tearDown drops it after every test.
 */
package com.bridator.voicenotes;

import static com.bridator.voicenotes.TestSupport.click;
import static com.bridator.voicenotes.TestSupport.db;
import static com.bridator.voicenotes.TestSupport.storeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The rules the jobs rest on: dictated text, reminder strings, reminder checks, note order. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The platform line separator, so the expected dictation text matches on any host.
     */
    private static final String NL = System.getProperty("line.separator");

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabaseHelper();
    }

    @Test
    public void dictationStartingWithANewLineCommandStartsWithABlankLine() {
        // The spoken command at the start becomes a separator, the next word gets a capital first
        // letter, and a separator also ends the note.
        String note = ActivityHelper.CreateNote("command new line x marks the spot").MyNote;
        assertEquals(NL + "X marks the spot" + NL, note);
    }

    @Test
    public void reminderStringsRoundTripAndDisplay() {
        // The month is zero-based as in Calendar, so 0 is January, and parts are not zero-padded:
        // 9 and 7 give "9-7", which the getters parse back.
        String date = ActivityHelper.GetReminderStringDate(2027, 0, 5);
        String time = ActivityHelper.GetReminderStringTime(9, 7);
        assertEquals("2027-0-5", date);
        assertEquals("9-7", time);
        assertEquals(2027, ActivityHelper.GetReminderYear(date));
        assertEquals(0, ActivityHelper.GetReminderMonth(date));
        assertEquals(5, ActivityHelper.GetReminderDay(date));
        assertEquals(9, ActivityHelper.GetReminderHour(time));
        assertEquals(7, ActivityHelper.GetReminderMinute(time));

        assertEquals("5 January, 2027", ActivityHelper.GetDateForDisplay(date));
        // Hour 0 shows as 12 AM and hour 12 as 12 PM, while 13 becomes 1 PM; minute 5 is stored as
        // "5" but shown as "05".
        assertEquals("12:15 AM", ActivityHelper.GetTimeForDisplay("0-15"));
        assertEquals("12:30 PM", ActivityHelper.GetTimeForDisplay("12-30"));
        assertEquals("1:05 PM", ActivityHelper.GetTimeForDisplay("13-5"));
    }

    /**
     * Turns a Calendar into the date and time strings the app stores, using the zero-based MONTH
     * and the 0–23 HOUR_OF_DAY that the pickers also give.
     */
    private static String[] reminderAt(Calendar at) {
        return new String[] {
                ActivityHelper.GetReminderStringDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH)),
                ActivityHelper.GetReminderStringTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))};
    }

    @Test
    public void reminderExpiresOnlyOnceItsMinuteHasPassed() {
        Calendar at = Calendar.getInstance();
        String[] now = reminderAt(at);
        // The strings keep no seconds, so the current minute does not count as passed, even when
        // some of its seconds have gone.
        assertFalse(ActivityHelper.IfReminderExpired(now[0], now[1]));
        at.add(Calendar.MINUTE, -1);
        String[] past = reminderAt(at);
        assertTrue(ActivityHelper.IfReminderExpired(past[0], past[1]));
        // Two days after one minute ago lies about two days ahead, which must not count as
        // expired.
        at.add(Calendar.DAY_OF_MONTH, 2);
        String[] future = reminderAt(at);
        assertFalse(ActivityHelper.IfReminderExpired(future[0], future[1]));
    }

    @Test
    public void reminderScreenRefusesAPastDateAndATimeOnlyAMinuteAhead() {
        // The note is stored first so that the screen gets a real id, passed as a string extra.
        int id = storeNote("too late", "green");
        Intent intent = new Intent(TestSupport.context(), AddReminderActivity.class)
                .putExtra(Constants.NOTE_ID, String.valueOf(id)).putExtra(Constants.NOTE_DATA, "too late");
        AddReminderActivity add = Robolectric.buildActivity(AddReminderActivity.class, intent).setup().get();
        DatePicker date = (DatePicker) add.findViewById(R.id.dateReminder);
        TimePicker time = (TimePicker) add.findViewById(R.id.timeReminder);
        // The exact toast text the screen shows each time it refuses a date or time.
        String refused = "Please select a valid Date/Time (more than 1 minute)!";

        Calendar at = Calendar.getInstance();
        // Yesterday is in the past whatever time the picker holds.
        at.add(Calendar.DAY_OF_MONTH, -1);
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        click(add.findViewById(R.id.btnSetReminder));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // Clears the first refusal's toast, so the next assertion can only pass on a toast from
        // the second click.
        ShadowToast.reset();
        at = Calendar.getInstance();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        // One minute ahead, or the same minute where the next one is in the next hour.
        time.setCurrentMinute(Math.min(at.get(Calendar.MINUTE) + 1, 59));
        click(add.findViewById(R.id.btnSetReminder));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // After both refusals no reminder is stored, no alarm is set and the screen stays open.
        assertNull(db().GetReminderByNote(id));
        assertTrue(TestSupport.alarms().isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void reminderScreenForANoteWithoutIdReturnsAnUnsavedReminder() {
        // An empty id marks a note that has no database row yet.
        Intent intent = new Intent(TestSupport.context(), AddReminderActivity.class)
                .putExtra(Constants.NOTE_ID, "").putExtra(Constants.NOTE_DATA, "not saved yet");
        AddReminderActivity add = Robolectric.buildActivity(AddReminderActivity.class, intent).setup().get();
        Calendar at = Calendar.getInstance();
        // Tomorrow passes validation whatever time the picker shows.
        at.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) add.findViewById(R.id.dateReminder)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        click(add.findViewById(R.id.btnSetReminder));

        Intent result = shadowOf(add).getResultIntent();
        // The returned reminder carries -1 as its note key, and no alarm is scheduled for it.
        assertEquals(-1, ((Reminder) result.getSerializableExtra(Constants.REMINDER)).NoteID_FK);
        assertTrue(TestSupport.alarms().isEmpty());
        assertTrue(add.isFinishing());
    }

    /**
     * Builds a note that has only its update date set, since that date is all the sort is given.
     */
    private static Note updatedAt(String date) {
        Note note = new Note();
        note.MyUpdateDate = date;
        return note;
    }

    @Test
    public void notesSortNewestFirst() {
        // Dates are in MM/dd/yyyy HH:mm:ss, so comparing the strings as text would put
        // "12/31/2025" after "03/01/2026"; the expected order of march, january and december shows
        // they are compared as dates.
        Note december = updatedAt("12/31/2025 23:59:59");
        Note january = updatedAt("01/02/2026 10:00:00");
        Note march = updatedAt("03/01/2026 09:00:00");
        List<Note> notes = new ArrayList<>(Arrays.asList(january, december, march));
        Collections.sort(notes, new StringDateComparator());
        assertEquals(Arrays.asList(march, january, december), notes);
    }
}
