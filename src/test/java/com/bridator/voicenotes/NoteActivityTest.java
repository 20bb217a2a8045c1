/*
 * Robolectric tests of NoteActivity. They cover showing and editing a note, keeping a new note on
 * Back, deleting, colour, sharing, full and quick reminders, removing a reminder with a right
 * swipe, and reading aloud. Most tests store one note, open it with a tap on the main grid, press
 * buttons and pass child screens' results back with returnResult. They then check the stored rows,
 * the alarms and the visible views. The database helper is reset after each test.
 */
package com.bridator.voicenotes;

import static com.bridator.voicenotes.TestSupport.alarms;
import static com.bridator.voicenotes.TestSupport.click;
import static com.bridator.voicenotes.TestSupport.context;
import static com.bridator.voicenotes.TestSupport.db;
import static com.bridator.voicenotes.TestSupport.grid;
import static com.bridator.voicenotes.TestSupport.idle;
import static com.bridator.voicenotes.TestSupport.launchMain;
import static com.bridator.voicenotes.TestSupport.returnResult;
import static com.bridator.voicenotes.TestSupport.startNext;
import static com.bridator.voicenotes.TestSupport.storeNote;
import static com.bridator.voicenotes.TestSupport.storeReminderWithAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs on one note's screen: 3's blank note, 4 to 11. */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabaseHelper();
    }

    /** Opens the note the way the main screen does: a tap on its grid cell. */
    private static NoteActivity openFromGrid(MainActivity main) {
        // Position 0 with the adapter's own item id mimics a real tap, so with one stored note
        // this opens that note.
        GridView grid = grid(main);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        return startNext(main, NoteActivity.class);
    }

    /** Opens the only stored note from the main screen. */
    private static NoteActivity openOnlyNote() {
        return openFromGrid(launchMain());
    }

    private static TextView view(NoteActivity note, int id) {
        return (TextView) note.findViewById(id);
    }

    @Test
    public void tappedNoteShowsItsTextTitlesAndColourAndKeepsAnEdit() {
        int id = storeNote("buy milk", "blue");
        MainActivity main = launchMain();
        NoteActivity note = openFromGrid(main);

        assertEquals("Buy milk", view(note, R.id.noteText).getText().toString().trim());
        // The created title reads as a short weekday, a two-digit day and a month name, then a
        // line break and a 12-hour time with AM or PM.
        assertTrue(view(note, R.id.noteTitle).getText().toString().matches("Created: \\w{3}, \\d\\d \\w+\n@ \\d\\d:\\d\\d [AP]M"));
        assertTrue(view(note, R.id.noteTitleUpdated).getText().toString().startsWith("Updated: "));
        int blue = note.getResources().getColor(R.color.blue);
        // The note's stored colour name "blue" must become the R.color.blue value on the fullNote
        // background.
        assertEquals(blue, ((ColorDrawable) note.findViewById(R.id.fullNote).getBackground()).getColor());

        view(note, R.id.noteText).setText("buy oat milk");
        // Back alone saves the edit, with no Save click, and shows the Updated toast.
        note.onBackPressed();
        assertEquals("buy oat milk", db().GetNote(id).MyNote);
        assertEquals("Your Voice-it was Updated!", ShadowToast.getTextOfLatestToast());
        returnResult(main, note);
        assertEquals("buy oat milk", TestSupport.cellText(main, 0));
    }

    @Test
    public void backStoresATypedNewNoteButLeavesNoRowForABlankOne() {
        // An empty NOTE_ID extra opens the screen for a new note.
        Intent newNote = new Intent(context(), NoteActivity.class).putExtra(Constants.NOTE_ID, "");
        NoteActivity blank = Robolectric.buildActivity(NoteActivity.class, newNote).setup().get();
        // Text of only spaces counts as blank, so Back stores no row.
        view(blank, R.id.noteText).setText("   ");
        blank.onBackPressed();
        assertTrue(db().GetAllNotes().isEmpty());

        // The same intent is reused; since the blank screen stored nothing, the only row is the
        // typed note.
        NoteActivity typed = Robolectric.buildActivity(NoteActivity.class, newNote).setup().get();
        view(typed, R.id.noteText).setText("water the plants");
        typed.onBackPressed();
        assertEquals("water the plants", db().GetAllNotes().get(0).MyNote);
    }

    @Test
    public void deleteButtonRemovesNoteReminderAndAlarm() {
        int id = storeNote("old note", "green");
        Reminder reminder = storeReminderWithAlarm(id);
        NoteActivity note = openOnlyNote();

        click(note.findViewById(R.id.btnDelete));
        // Delete asks first; the positive button confirms.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertNull(db().GetNote(id));
        assertNull(db().GetReminder(reminder.ID));
        assertTrue(alarms().isEmpty());
        // The screen closes itself after the delete.
        assertTrue(note.isFinishing());
    }

    @Test
    public void pickedColourIsShownAndStored() {
        int id = storeNote("colour me", "green");
        NoteActivity note = openOnlyNote();
        click(note.findViewById(R.id.btnColor));
        ColorPickerActivity picker = startNext(note, ColorPickerActivity.class);
        click(picker.getWindow().getDecorView().findViewWithTag("red"));
        // The colour picker's result is returned to the note screen, which both stores "red" and
        // repaints the background.
        returnResult(note, picker);

        assertEquals("red", db().GetNote(id).MyColor);
        int red = note.getResources().getColor(R.color.red);
        assertEquals(red, ((ColorDrawable) note.findViewById(R.id.fullNote).getBackground()).getColor());
    }

    @Test
    public void shareHandsTheNoteTextToAChooser() {
        storeNote("share this", "green");
        NoteActivity note = openOnlyNote();
        click(note.findViewById(R.id.btnShare));
        Intent chooser = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Share this"));
    }

    @Test
    public void reminderIsStoredShownPrefilledKeptOnCancelAndDeleted() {
        int id = storeNote("dentist", "green");
        NoteActivity note = openOnlyNote();
        // A date two days ahead at 14:05 stays in the future whatever time the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);

        click(note.findViewById(R.id.btnReminder));
        AddReminderActivity add = startNext(note, AddReminderActivity.class);
        ((DatePicker) add.findViewById(R.id.dateReminder)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) add.findViewById(R.id.timeReminder)).setCurrentHour(14);
        ((TimePicker) add.findViewById(R.id.timeReminder)).setCurrentMinute(5);
        click(add.findViewById(R.id.btnSetReminder));
        returnResult(note, add);

        Reminder stored = db().GetReminderByNote(id);
        assertEquals(ActivityHelper.GetReminderStringDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)), stored.ReminderDate);
        // ReminderTime is stored as hour and minute joined by a dash with no padding, so 14:05
        // becomes "14-5".
        assertEquals("14-5", stored.ReminderTime);
        assertEquals(1, alarms().size());
        Calendar at = Calendar.getInstance();
        // The alarm is checked by hour and day of year, enough to show it was set for the picked
        // date and time.
        at.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        // The reminder line uses a 12-hour clock with padded minutes, so "14-5" reads 2:05 PM.
        String shown = "Reminder set for: " + ActivityHelper.GetDateForDisplay(stored.ReminderDate) + " @ 2:05 PM";
        assertEquals(shown, view(note, R.id.txtNoteReminder).getText().toString());
        assertEquals(View.VISIBLE, note.findViewById(R.id.txtNoteReminder).getVisibility());

        // Reopening prefills the pickers with the stored day and hour.
        click(note.findViewById(R.id.btnReminder));
        add = startNext(note, AddReminderActivity.class);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), ((DatePicker) add.findViewById(R.id.dateReminder)).getDayOfMonth());
        assertEquals(Integer.valueOf(14), ((TimePicker) add.findViewById(R.id.timeReminder)).getCurrentHour());
        // Cancel must leave both the shown line and the stored reminder row unchanged.
        click(add.findViewById(R.id.btnCancelReminder));
        returnResult(note, add);
        assertEquals(shown, view(note, R.id.txtNoteReminder).getText().toString());
        assertEquals(stored.ID, db().GetReminderByNote(id).ID);

        click(note.findViewById(R.id.btnReminder));
        add = startNext(note, AddReminderActivity.class);
        // Delete removes the row and its alarm and hides the reminder line.
        click(add.findViewById(R.id.btnDeleteReminder));
        returnResult(note, add);
        assertNull(db().GetReminderByNote(id));
        assertTrue(alarms().isEmpty());
        assertEquals(View.INVISIBLE, note.findViewById(R.id.txtNoteReminder).getVisibility());
    }

    @Test
    public void quickReminderIsSetThatFarAhead() {
        int id = storeNote("call back", "green");
        NoteActivity note = openOnlyNote();
        click(note.findViewById(R.id.btnQuickReminder));
        AddQuickReminderActivity quick = startNext(note, AddQuickReminderActivity.class);
        long before = System.currentTimeMillis();
        // Quick choices are found by tag; "1H" sets the reminder one hour ahead.
        click(quick.getWindow().getDecorView().findViewWithTag("1H"));
        returnResult(note, quick);

        Reminder stored = db().GetReminderByNote(id);
        // The expected hour is one hour after the time read before the click, compared through
        // GetReminderHour on the stored time string.
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.setTimeInMillis(before + 60 * 60 * 1000L);
        assertEquals(inAnHour.get(Calendar.HOUR_OF_DAY), ActivityHelper.GetReminderHour(stored.ReminderTime));
        assertEquals(1, alarms().size());
        assertEquals(View.VISIBLE, note.findViewById(R.id.txtNoteReminder).getVisibility());
        assertTrue(view(note, R.id.txtNoteReminder).getText().toString().startsWith("Reminder set for: "));
    }

    @Test
    public void rightSwipeOnTheReminderRemovesIt() {
        int id = storeNote("swipe me", "green");
        storeReminderWithAlarm(id);
        NoteActivity note = openOnlyNote();
        View reminderText = note.findViewById(R.id.txtNoteReminder);
        assertEquals(View.VISIBLE, reminderText.getVisibility());

        // A down at x 10, a move to 150 and an up at 300 within 80 ms give 290 pixels right
        // against 4 down. That is past OnSwipeTouchListener's 100-pixel minimum, mostly
        // horizontal, and fast enough for the gesture detector to report a fling.
        long t = SystemClock.uptimeMillis();
        reminderText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        reminderText.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, 12, 0));
        reminderText.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 300, 14, 0));
        idle();

        assertNull(db().GetReminderByNote(id));
        assertTrue(alarms().isEmpty());
        assertEquals(View.INVISIBLE, reminderText.getVisibility());
        // Both the reminder line and its icon are hidden once the reminder is gone.
        assertEquals(View.INVISIBLE, note.findViewById(R.id.imgNoteReminder).getVisibility());
        assertEquals("Reminder removed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenHandsTheNoteToTextToSpeechUntilTheScreenCloses() {
        storeNote("read me aloud", "green");
        MainActivity main = launchMain();
        grid(main).performItemClick(grid(main).getChildAt(0), 0, grid(main).getAdapter().getItemId(0));
        // The controller is kept so the screen can later be taken through pause, stop and destroy.
        ActivityController<NoteActivity> screen = Robolectric.buildActivity(NoteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        NoteActivity note = screen.get();
        click(note.findViewById(R.id.btnListen));
        // The spoken text must be the stored note text exactly, read through the activity's talk
        // field.
        assertEquals(db().GetAllNotes().get(0).MyNote, shadowOf(note.talk).getLastSpokenText());
        screen.pause().stop().destroy();
        // Destroying the screen must shut the text-to-speech engine down.
        assertTrue(shadowOf(note.talk).isShutdown());
    }
}
