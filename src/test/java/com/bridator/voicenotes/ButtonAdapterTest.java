/*
 * Robolectric test of ButtonAdapter with two stored notes. It checks that there is one button per
 * note, tagged with the note id, and that a tap starts NoteActivity for that note. It also checks
 * that a long press opens a list dialog whose first item deletes the note, its reminder and its
 * alarm and drops the button from the grid.
 */
package com.bridator.voicenotes;

import static com.bridator.voicenotes.TestSupport.alarms;
import static com.bridator.voicenotes.TestSupport.db;
import static com.bridator.voicenotes.TestSupport.idle;
import static com.bridator.voicenotes.TestSupport.storeNote;
import static com.bridator.voicenotes.TestSupport.storeReminderWithAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 18: notes as buttons; a tap opens the note, Delete Note removes it and its alarm. */
@RunWith(RobolectricTestRunner.class)
public class ButtonAdapterTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabaseHelper();
    }

    @Test
    public void tapOpensTheNoteAndDeleteNoteRemovesItsRowButtonAndAlarm() {
        int withReminder = storeNote("first note", "green");
        Reminder reminder = storeReminderWithAlarm(withReminder);
        int other = storeNote("second note", "green");

        // A plain Activity hosts the grid, so the adapter is checked without MainActivity's own
        // setup.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(host);
        grid.setAdapter(new ButtonAdapter(host, new ArrayList<>(Arrays.asList(db().GetNote(withReminder), db().GetNote(other)))));
        host.setContentView(grid);
        // idle() lets the grid lay out its children before getChildAt reads them.
        idle();
        Button first = (Button) grid.getChildAt(0);
        assertEquals(2, grid.getChildCount());
        // The tag carries the note id, which ties each button to its row.
        assertEquals(String.valueOf(withReminder), first.getTag().toString());

        first.performClick();
        // The started intent is replayed into NoteActivity to prove it opens the tapped note; the
        // stored text comes back capitalised.
        NoteActivity opened = Robolectric.buildActivity(NoteActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("First note", ((EditText) opened.findViewById(R.id.noteText)).getText().toString().trim());

        first.performLongClick();
        idle();
        // Item 0 of the long-press list is the delete choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        assertNull(db().GetNote(withReminder));
        assertNull(db().GetReminder(reminder.ID));
        assertTrue(alarms().isEmpty());
        // One child is left, and it is the other note, so both the adapter's list and the shown
        // views were updated.
        assertEquals(1, grid.getChildCount());
        assertEquals(String.valueOf(other), grid.getChildAt(0).getTag().toString());
    }
}
