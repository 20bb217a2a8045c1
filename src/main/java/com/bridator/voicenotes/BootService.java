/*
 * Re-creates the alarms for stored reminders each time this service is started. onCreate gets the
 * shared note database helper and opens the writable database; each onStart then reads every
 * reminder, looks up its note and passes both to ActivityHelper.SetAlarm.
 */
package com.bridator.voicenotes;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import java.util.ArrayList;

public class BootService extends Service {

	private SQLiteDatabase notesDB;
	private NoteDBHelper notesDBHelper;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		notesDBHelper = NoteDBHelper.getInstance(getApplicationContext());
		notesDB  = notesDBHelper.getWritableDatabase();
	}
	
	 @Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// This runs on every start request, so each start calls SetAlarm again for every stored
		// reminder.
		LoadNotificationsFromDB();
	 }

	// Get the Notifications saved in the SQLLite Database
	// and re-create and alarm on reboot.
	private void LoadNotificationsFromDB() {
		// Get the Reminders that have been stored.
    	ArrayList<Reminder> postedReminders = notesDBHelper.GetAllReminders();
    	if (postedReminders.size() > 0) {
	    	for (Reminder reminder: postedReminders) {
		
	    		Note myPostedNote = notesDBHelper.GetNote(reminder.NoteID_FK);
	    		// Reminders whose note is gone are skipped. The note ID is sent as a string and
	    		// the note text as the message.
	    		if (myPostedNote != null) {
		    		ActivityHelper.SetAlarm(getApplicationContext(), reminder, String.valueOf(reminder.NoteID_FK), myPostedNote.MyNote, 
		    								ActivityHelper.GetReminderYear(reminder.ReminderDate),
		    								ActivityHelper.GetReminderMonth(reminder.ReminderDate),
		    								ActivityHelper.GetReminderDay(reminder.ReminderDate),
		    								ActivityHelper.GetReminderHour(reminder.ReminderTime),
		    								ActivityHelper.GetReminderMinute(reminder.ReminderTime));
	    		}
	    	}
    	}
	}
	 	 
	 private void addNotification(int id, String message) {
		
	 }
}
