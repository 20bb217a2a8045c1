/*
 * Robolectric tests of what happens after a reminder is stored. Sending a reminder's alarm must
 * post one notification, titled with the reminder's display date and time, whose tap opens the
 * note. A boot broadcast, or a direct start of BootService, must set alarms again only for
 * reminders whose note row still exists. Each test stores its rows and alarms through TestSupport
 * helpers and resets the database helper afterwards.
 */
package com.bridator.voicenotes;

import static com.bridator.voicenotes.TestSupport.alarms;
import static com.bridator.voicenotes.TestSupport.context;
import static com.bridator.voicenotes.TestSupport.db;
import static com.bridator.voicenotes.TestSupport.idle;
import static com.bridator.voicenotes.TestSupport.storeNote;
import static com.bridator.voicenotes.TestSupport.storeReminderWithAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 12 and 13: a reminder's alarm fires a notification; a reboot sets the alarms again. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabaseHelper();
    }

    @Test
    public void firedAlarmPostsANotificationThatOpensTheNote() throws Exception {
        int id = storeNote("take the medicine", "green");
        Reminder reminder = storeReminderWithAlarm(id);

        // Sending the first scheduled alarm's PendingIntent delivers what the alarm delivers when
        // it fires. idle() then runs the queued work, so the notification exists before it is
        // checked.
        alarms().get(0).operation.send();
        idle();

        List<Notification> posted = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification shown = posted.get(0);
        // The 10:30 AM here must match the time storeReminderWithAlarm gives the reminder. The
        // body is compared trimmed and capitalised, as the app shows it.
        assertEquals(ActivityHelper.GetDateForDisplay(reminder.ReminderDate) + " @ 10:30 AM",
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Take the medicine", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());

        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        // The last saved intent is the one the notification launches, so it is checked and then
        // replayed into a real NoteActivity.
        Intent open = opened[opened.length - 1];
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        assertEquals("Take the medicine", ((EditText) note.findViewById(R.id.noteText)).getText().toString().trim());
    }

    @Test
    public void bootSetsAnAlarmAgainForEveryStoredReminderOfAStoredNote() {
        storeReminderWithAlarm(storeNote("one", "green"));
        storeReminderWithAlarm(storeNote("two", "green"));
        // A reminder whose note row is gone, as one stored while foreign keys were off.
        int gone = storeNote("gone", "green");
        storeReminderWithAlarm(gone);
        SQLiteDatabase raw = db().getWritableDatabase();
        raw.setForeignKeyConstraintsEnabled(false);
        raw.delete("VoiceNotes", "ID = ?", new String[] {String.valueOf(gone)});
        // Cancelling every alarm first proves that the alarms counted below come from boot
        // handling, not from storing.
        for (Reminder reminder : db().GetAllReminders())
            ActivityHelper.CancelAlarm(context(), reminder.ID);
        assertTrue(alarms().isEmpty());

        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Only two of the three reminders still have a note, so the orphan gets no alarm.
        assertEquals(2, alarms().size());

        for (Reminder reminder : db().GetAllReminders())
            ActivityHelper.CancelAlarm(context(), reminder.ID);
        // The alarms are cleared again, so this count shows the service alone sets the same two
        // alarms as the broadcast path.
        Robolectric.buildService(BootService.class).create().startCommand(0, 1);
        assertEquals(2, alarms().size());
    }
}
