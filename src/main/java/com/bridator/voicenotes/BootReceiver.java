package com.bridator.voicenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Re-creates the stored reminder alarms after the device restarts, because alarms set with
 * AlarmManager do not survive a reboot.
 */
public class BootReceiver extends BroadcastReceiver {

	private NoteDBHelper notesDBHelper;
	private SQLiteDatabase notesDB;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		// Only the boot-completed broadcast reloads reminders; any other action is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(act)) {
			notesDBHelper = NoteDBHelper.getInstance(context);
			notesDB  = notesDBHelper.getWritableDatabase();

			LoadNotificationsFromDB(context);
		}
	}
	
	// Get the Notifications saved in the SQLLite Database
	// and re-create and alarm on reboot.
	private void LoadNotificationsFromDB(Context context) {
		// Get the Reminders that have been stored.
    	ArrayList<Reminder> postedReminders = notesDBHelper.GetAllReminders();
    	if (!postedReminders.isEmpty()) {
	    	for (Reminder reminder: postedReminders) {
	    		// Date and time parts are split out of the stored reminder strings before the
	    		// alarm is set again.
	    		int reminderYear = ActivityHelper.GetReminderYear(reminder.ReminderDate);
	    		int reminderMonth = ActivityHelper.GetReminderMonth(reminder.ReminderDate);
	    		int reminderDay = ActivityHelper.GetReminderDay(reminder.ReminderDate);
	    		
	    		int reminderHour = ActivityHelper.GetReminderHour(reminder.ReminderTime);
	    		int reminderMinute = ActivityHelper.GetReminderMinute(reminder.ReminderTime);
	
	    		Note myPostedNote = notesDBHelper.GetNote(reminder.NoteID_FK);
	    		// The note ID goes along as a string and the note text as the message. Reminders
	    		// whose note can no longer be found are skipped, as BootService does.
	    		if (myPostedNote != null)
	    			ActivityHelper.SetAlarm(context, reminder, String.valueOf(reminder.NoteID_FK), myPostedNote.MyNote, reminderYear, reminderMonth, reminderDay, reminderHour, reminderMinute);
	    	}
    	}
	}
}
