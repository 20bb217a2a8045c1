/*
 * Sets a reminder a fixed interval from now, chosen by the tag of the tapped view. The offset is
 * added to calendar, and the new fields are packed by CreateReminder. For a stored note, any
 * existing reminder and its alarm are removed before the new one is added and scheduled with
 * SetAlarm. Display strings and the reminder itself go back to the caller as the result.
 */
package com.bridator.voicenotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

public class AddQuickReminderActivity extends Activity {

    private NoteDBHelper notesDBHelper;
    private String noteID = null;
    private String noteData = null;

    // date and time
    private int currentYear, currentMonth, currentDay, currentHour, currentMinute;

    /**
     * Holds the time this activity object was created. setReminder adds the offset to it and reads
     * the fields back, so Calendar carries any rollover into the next hour, day or year.
     */
    final Calendar calendar = Calendar.getInstance();

    //Note Alarm implementation
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_quick_reminder);

        Intent intent = getIntent();
        noteID = intent.getStringExtra(Constants.NOTE_ID);
        noteData = intent.getStringExtra(Constants.NOTE_DATA);
    }

    public void setReminder(View view){
        String value = view.getTag().toString();

        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        long milliTime = calendar.getTimeInMillis();

        // A tag is a number plus one letter: "M" means minutes and any other letter means hours.
        // For example, "15M" adds 900000 ms and "2H" adds 7200000 ms.
        if(value.endsWith("M"))
            calendar.setTimeInMillis(milliTime+Integer.valueOf(value.substring(0,value.length()-1))*60*1000L);
        else
            calendar.setTimeInMillis(milliTime+Integer.valueOf(value.substring(0,value.length()-1))*60*1000L*60);

        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);

        Reminder newReminder = null;
        boolean saveReminder = true;

        // An empty note ID only builds a reminder with note ID -1 and returns it, with no row and
        // no alarm. The NOTE_ID extra must be present, because isEmpty is called on it.
        if(!noteID.isEmpty()){

            notesDBHelper = NoteDBHelper.getInstance(getApplicationContext());

            Reminder existingReminder = notesDBHelper.GetReminderByNote(Integer.valueOf(noteID));

            newReminder = ActivityHelper.CreateReminder(Integer.valueOf(noteID),
                    currentYear, currentMonth, currentDay, currentHour, currentMinute);

            if( existingReminder != null){

                // Removing the old row and its alarm first keeps one reminder per note and stops
                // the old alarm from firing.
                notesDBHelper.DeleteReminder(String.valueOf(existingReminder.ID));
                //Remove the pending alarm for the reminder
                DeleteReminderAlarm(String.valueOf(existingReminder.ID));

                newReminder.ID = notesDBHelper.AddReminder(newReminder, Integer.valueOf(noteID));
                newReminder.NoteID_FK = Integer.valueOf(noteID);

            } else {

                if( notesDBHelper.GetNote(Integer.valueOf(noteID)) != null){
                    newReminder.ID = notesDBHelper.AddReminder(newReminder, Integer.valueOf(noteID));
                    newReminder.NoteID_FK = Integer.valueOf(noteID);
                }
                else{
                    // Nothing is stored or scheduled, but the reminder, still with ID -1, is
                    // returned below.
                    saveReminder = false;
                }
            }

            if(saveReminder)
                ActivityHelper.SetAlarm(getApplicationContext(), newReminder, noteID, noteData, currentYear, currentMonth, currentDay, currentHour, currentMinute);
        }
        else {
            newReminder = ActivityHelper.CreateReminder(-1,
                    currentYear, currentMonth, currentDay, currentHour, currentMinute);
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra(Constants.REMINDER_DATE, ActivityHelper.GetDateForDisplay(newReminder.ReminderDate));
        returnIntent.putExtra(Constants.REMINDER_TIME, ActivityHelper.GetTimeForDisplay(newReminder.ReminderTime));
        returnIntent.putExtra(Constants.REMINDER, newReminder);
        Toast.makeText(getApplicationContext(), "Reminder set!", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Matches the PendingIntent from SetAlarm by receiver class and by the reminder ID used as
     * request code, as ActivityHelper.CancelAlarm does.
     */
    private void DeleteReminderAlarm(String ReminderID){

        Intent myIntent = new Intent(getApplicationContext(), ReminderAlarmReceiverActivity.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.valueOf(ReminderID), myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
        alarmIntent.cancel();
    }
}
