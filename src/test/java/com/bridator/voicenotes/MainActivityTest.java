/*
 * Robolectric tests of actions started from MainActivity: dictating and typing notes, the
 * long-press menu, a scrolled grid, Delete All, choosing a background and the rating prompt. Each
 * test launches the main screen through TestSupport and drives it with clicks, menu items or faked
 * activity results. It then checks the stored rows, the scheduled alarms and the grid cells. The
 * database helper is reset after each test.
 */
package com.bridator.voicenotes;

import static com.bridator.voicenotes.TestSupport.alarms;
import static com.bridator.voicenotes.TestSupport.cellText;
import static com.bridator.voicenotes.TestSupport.chooseFromContextMenu;
import static com.bridator.voicenotes.TestSupport.click;
import static com.bridator.voicenotes.TestSupport.db;
import static com.bridator.voicenotes.TestSupport.grid;
import static com.bridator.voicenotes.TestSupport.idle;
import static com.bridator.voicenotes.TestSupport.launchMain;
import static com.bridator.voicenotes.TestSupport.returnResult;
import static com.bridator.voicenotes.TestSupport.startNext;
import static com.bridator.voicenotes.TestSupport.storeNote;
import static com.bridator.voicenotes.TestSupport.storeReminderWithAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs started from the main screen: 2, 3, 5 to 7 by long-press, 14, 15 and 16. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The expected note text uses the platform line separator, so the comparison holds on any
     * system.
     */
    private static final String NL = System.getProperty("line.separator");

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabaseHelper();
    }

    @Test
    public void dictatedNoteArrivesInTheGridWithLineBreaksAndCapitals() {
        MainActivity main = launchMain();
        click(main.findViewById(R.id.btnSpeak));
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

        // One recognised phrase holds both spellings, "command new line" and "command newline".
        // Each becomes a line break, each line gets a leading capital, and the stored text ends
        // with a separator.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("buy milk command new line call home command newline pay rent")));
        // receiveResult hands the recognizer's answer to the main screen as the result of the
        // activity it started.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, heard);
        idle();

        String expected = "Buy milk" + NL + "Call home" + NL + "Pay rent" + NL;
        assertEquals(expected, db().GetAllNotes().get(0).MyNote);
        assertEquals(1, grid(main).getAdapter().getCount());
        assertEquals(expected, cellText(main, 0));
    }

    @Test
    public void withoutARecognizerTheAppSaysSpeechIsNotSupported() {
        MainActivity main = launchMain();
        // With checkActivities(true), starting an activity that nothing handles throws, as on a
        // device with no recognizer; the test expects a toast instead.
        shadowOf(main.getApplication()).checkActivities(true);
        click(main.findViewById(R.id.btnSpeak));
        assertEquals(main.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedNoteIsSavedAndShownInTheGrid() {
        MainActivity main = launchMain();
        click(main.findViewById(R.id.btnType));
        NoteActivity note = startNext(main, NoteActivity.class);
        // A new note opens with an empty text field.
        assertEquals("", ((EditText) note.findViewById(R.id.noteText)).getText().toString());

        ((EditText) note.findViewById(R.id.noteText)).setText("call the plumber");
        click(note.findViewById(R.id.btnSave));
        assertEquals("Your Voice-it was Saved!", ShadowToast.getTextOfLatestToast());
        // Back closes the note screen; returnResult passes its result to the main screen, which
        // reloads the grid.
        note.onBackPressed();
        returnResult(main, note);

        // The earlier Save plus Back leave a single row, and typed text is kept as typed, with no
        // capital added.
        assertEquals(1, db().GetAllNotes().size());
        assertEquals("call the plumber", cellText(main, 0));
    }

    @Test
    public void longPressMenuSharesColoursAndDeletesANote() {
        int id = storeNote("pay rent", "green");
        Reminder reminder = storeReminderWithAlarm(id);
        MainActivity main = launchMain();

        // Context menu items by index are 0 share, 1 colour and 2 delete.
        chooseFromContextMenu(main, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start of the shared text is checked, so text after the note does not matter.
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Pay rent"));

        chooseFromContextMenu(main, 1);
        ColorPickerActivity picker = startNext(main, ColorPickerActivity.class);
        // Colour choices are found by their view tag.
        click(picker.getWindow().getDecorView().findViewWithTag("purple"));
        returnResult(main, picker);
        assertEquals("purple", db().GetNote(id).MyColor);

        chooseFromContextMenu(main, 2);
        assertNull(db().GetNote(id));
        assertNull(db().GetReminder(reminder.ID));
        assertTrue(alarms().isEmpty());
        assertEquals(0, grid(main).getAdapter().getCount());
    }

    @Test
    public void scrolledGridShowsEachCellsOwnNoteAndReminderIcon() {
        // Index 0 is unused so that ids[n] belongs to note n; every third note gets a reminder.
        int[] ids = new int[41];
        for (int n = 1; n <= 40; n++) {
            Note note = ActivityHelper.CreateNote("Note number " + n);
            note.MyNote = "Note number " + n;
            // Minutes 01 to 40 make note 40 the newest, so grid position p shows note 40 - p.
            note.MyUpdateDate = String.format("01/05/2026 10:%02d:00", n);
            ids[n] = db().AddNote(note);
            if (n % 3 == 0)
                storeReminderWithAlarm(ids[n]);
        }
        MainActivity main = launchMain();
        GridView grid = grid(main);
        // Selecting position 30 and laying the grid out at 480 by 800 makes it build cells far
        // down the list, so the checks below run past the first screen.
        grid.setSelection(30);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        idle();
        assertTrue(grid.getFirstVisiblePosition() > 20);

        for (int i = 0; i < grid.getChildCount(); i++) {
            // For example, with first visible position 24, child 0 is note 16 and child 1 is note
            // 15. Note 15's icon must be visible, since 15 % 3 is 0, and note 16's must be
            // invisible.
            int n = 40 - (grid.getFirstVisiblePosition() + i);
            TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.noteItem);
            assertEquals("Note number " + n, cell.getText().toString());
            // The tag must equal that note's id, so a cell built for this position never carries
            // another note's id.
            assertEquals(ids[n], cell.getTag());
            assertEquals(n % 3 == 0 ? View.VISIBLE : View.INVISIBLE,
                    grid.getChildAt(i).findViewById(R.id.imgReminderOnOff).getVisibility());
        }
    }

    @Test
    public void deleteAllClearsNotesRemindersAndAlarms() {
        storeReminderWithAlarm(storeNote("one", "green"));
        storeReminderWithAlarm(storeNote("two", "blue"));
        MainActivity main = launchMain();
        // Both alarms exist before the delete, so the empty check afterwards shows Delete All
        // cancelled them.
        assertEquals(2, alarms().size());

        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.delAll));
        shadowOf(main).clickMenuItem(R.id.delAll);
        idle();
        // Delete All asks first; the positive button confirms.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(db().GetAllNotes().isEmpty());
        assertTrue(db().GetAllReminders().isEmpty());
        assertTrue(alarms().isEmpty());
        assertEquals(0, grid(main).getAdapter().getCount());
        assertEquals("All Notes and Reminders have been cleared. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedBackgroundIsShownStoredAndUsedAtTheNextLaunch() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.bkgSelect);
        BackgroundPickerActivity picker = startNext(main, BackgroundPickerActivity.class);
        GridView images = (GridView) picker.findViewById(R.id.backgroundGrid);
        // Twelve images are offered; position 3 is expected to be goldengate.
        assertEquals(12, images.getAdapter().getCount());
        images.performItemClick(images.getChildAt(3), 3, 3);
        returnResult(main, picker);

        assertEquals(R.drawable.goldengate, shadowOf(grid(main).getBackground()).getCreatedFromResId());
        assertEquals(Integer.valueOf(R.drawable.goldengate), db().GetUserPreference().MyBackgroundID);
        // A fresh launch reads the stored preference and shows the same background.
        assertEquals(R.drawable.goldengate, shadowOf(grid(launchMain()).getBackground()).getCreatedFromResId());
    }

    @Test
    public void ratingIsAskedAtTheFifthLaunchAndRateOpensTheStorePage() {
        // AppRater prompts once its counter reaches 5, so launches 1 to 4 show no dialog and
        // launch 5 does.
        for (int i = 0; i < 4; i++)
            launchMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity main = launchMain();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is the market scheme with the app's package name.
        assertEquals("market://details?id=com.bridator.voicenotes", store.getDataString());

        // Rate set the stop flag, so launch six asks nothing.
        ShadowAlertDialog.reset();
        launchMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterAsksAgainAndARefusalStopsTheAsking() {
        for (int i = 0; i < 4; i++)
            launchMain();
        launchMain();
        // Later writes nothing, so launch six asks again; No, thanks there sets the stop flag, and
        // launch seven stays quiet.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));

        ShadowAlertDialog.reset();
        launchMain();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        ShadowAlertDialog.reset();
        launchMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
