/*
 * Lets the user pick a reminder date and time for a note, or delete its reminder. onCreate
 * prefills the pickers from the stored reminder and keeps its ID. setReminder validates the choice
 * against calendar, replaces any existing reminder, schedules its alarm, and returns display
 * strings and the reminder. A quick-reminder result under request code 101 has only its date and
 * time forwarded to this screen's caller.
 */
package com.bridator.voicenotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class AddReminderActivity extends Activity {

    private final int REQ_CODE_QUICK_REMINDER = 101;

    private NoteDBHelper notesDBHelper;
    private String noteID = null;
    private String noteData = null;
    private String reminderID = null;

    // date and time
    private int currentYear, currentMonth, currentDay, currentHour, currentMinute, currentSecond;

    /**
     * Created with the activity, so validation compares against the time the screen opened, not
     * the time of the tap.
     */
    final Calendar calendar = Calendar.getInstance();

    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_reminder);

        Intent intent = getIntent();
        noteID = intent.getStringExtra(Constants.NOTE_ID);
        noteData = intent.getStringExtra(Constants.NOTE_DATA);

        notesDBHelper = NoteDBHelper.getInstance(getApplicationContext());
        // When a reminder already exists, the pickers are prefilled with it. Its month is stored
        // 0-based, which is what DatePicker.updateDate takes. An empty note ID has no reminder.
        Reminder reminder = noteID.isEmpty() ? null : notesDBHelper.GetReminderByNote(Integer.valueOf(noteID));

        if(reminder != null){
            // Used only by deleteReminder. It stays null when the note has no reminder, and then
            // nothing is deleted.
            reminderID = String.valueOf(reminder.ID);
            datePicker = (DatePicker) findViewById(R.id.dateReminder);
            timePicker = (TimePicker) findViewById(R.id.timeReminder);

            int Year = ActivityHelper.GetReminderYear(reminder.ReminderDate);
            int Month = ActivityHelper.GetReminderMonth(reminder.ReminderDate);
            int Day = ActivityHelper.GetReminderDay(reminder.ReminderDate);
            int Hour = ActivityHelper.GetReminderHour(reminder.ReminderTime);
            int Minute = ActivityHelper.GetReminderMinute(reminder.ReminderTime);

            datePicker.updateDate(Year, Month, Day);
            timePicker.setCurrentHour(Hour);
            timePicker.setCurrentMinute(Minute);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQ_CODE_QUICK_REMINDER && resultCode == Activity.RESULT_OK ){
            // Falls back to this activity's own intent when the result has no data. The Reminder
            // object from the quick screen is not passed on.
            Intent intent = data != null ? data : getIntent();
            String reminderDate = intent.getStringExtra(Constants.REMINDER_DATE);
            String reminderTime = intent.getStringExtra(Constants.REMINDER_TIME);

            Intent returnIntent = new Intent();
            returnIntent.putExtra(Constants.REMINDER_DATE, reminderDate);
            returnIntent.putExtra(Constants.REMINDER_TIME, reminderTime);
            Toast.makeText(getApplicationContext(), "Quick Reminder set: "+reminderDate + " @ " +reminderTime, Toast.LENGTH_LONG).show();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Validation runs before anything is stored, so a rejected time leaves the database and alarms
     * unchanged.
     */
    public void setReminder(View view){

        DatePicker datePicker = (DatePicker) findViewById(R.id.dateReminder);

        if(!ValidateDateTime(datePicker)){ //Return if date is less than current
            String message = "Please select a valid Date/Time (more than 1 minute)!";
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }

        TimePicker timePicker = (TimePicker) findViewById(R.id.timeReminder);

        Reminder newReminder = null;
        boolean saveReminder = true;

        // An empty note ID only builds and returns a reminder with note ID -1. Otherwise the old
        // reminder and its alarm are removed before the new one is stored and scheduled, and a
        // missing note stores nothing. DatePicker's month is 0-based, as SetAlarm and the stored
        // string expect.
        if(!noteID.isEmpty()){

            newReminder = ActivityHelper.CreateReminder(Integer.valueOf(noteID),
                    datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());

            notesDBHelper = NoteDBHelper.getInstance(getApplicationContext());

            Reminder existingReminder = notesDBHelper.GetReminderByNote(Integer.valueOf(noteID));

            if( existingReminder != null){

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
                    saveReminder = false;
                }
            }

            if(saveReminder)
                ActivityHelper.SetAlarm(getApplicationContext(), newReminder, noteID, noteData, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());

        }
        else
        {
            newReminder = ActivityHelper.CreateReminder(-1,
                    datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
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
     * RESULT_OK carries no data, so the caller gets no date or time extras.
     */
    public void cancelReminder(View view){
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Deletes only the reminder loaded in onCreate. Both branches return empty date and time
     * strings. REMINDER holds whatever GetReminderByNote returns after the delete.
     */
    public void deleteReminder(View view){

        Intent returnIntent = new Intent();
        Reminder reminder = null;

        if(reminderID != null){
            notesDBHelper = NoteDBHelper.getInstance(getApplicationContext());
            notesDBHelper.DeleteReminder(reminderID);

            reminder = notesDBHelper.GetReminderByNote(Integer.valueOf(noteID));

            returnIntent.putExtra(Constants.REMINDER_DATE, "");
            returnIntent.putExtra(Constants.REMINDER_TIME, "");
            returnIntent.putExtra(Constants.REMINDER, reminder);
            //Removed the pending alarm for the reminder
            DeleteReminderAlarm(reminderID);
        }
        else{
            returnIntent.putExtra(Constants.REMINDER_DATE, "");
            returnIntent.putExtra(Constants.REMINDER_TIME, "");
        }
        setResult(RESULT_OK, returnIntent);
        Toast.makeText(getApplicationContext(), "Reminder removed!", Toast.LENGTH_SHORT).show();
        finish();
        super.onBackPressed();
    }

    /**
     * Finds SetAlarm's alarm by receiver class and by the reminder ID used as request code.
     */
    private void DeleteReminderAlarm(String ReminderID){

        Intent myIntent = new Intent(getApplicationContext(), ReminderAlarmReceiverActivity.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.valueOf(ReminderID), myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    /**
     * Rejects a date before today by comparing year, then month, then day, with both months
     * 0-based. A later date reaches ValidateTime with equalDate false.
     */
    private boolean ValidateDateTime(DatePicker dp) {

        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        boolean equalDate = false;

        if(dp.getYear() < currentYear)
            return false;
        else if(dp.getYear() == currentYear && dp.getMonth() < currentMonth)
            return false;
        else if(dp.getYear() == currentYear && dp.getMonth() == currentMonth && dp.getDayOfMonth() < currentDay)
            return false;
        else if(dp.getYear() == currentYear && dp.getMonth() == currentMonth && dp.getDayOfMonth() == currentDay)
            equalDate = true;
        return  ValidateTime(equalDate);
    }

    /**
     * Traced with now at 10:20 on the same date: hour 9 fails, hour 11 passes, and hour 10 needs a
     * minute above 21, so 10:22 passes and 10:21 fails. On a later date any time passes.
     */
    private boolean ValidateTime(boolean equalDate) {

        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        currentSecond = calendar.get(Calendar.SECOND);
        TimePicker tp = (TimePicker) findViewById(R.id.timeReminder);

        if(equalDate && tp.getCurrentHour() < currentHour)
            return false;
        else if(!equalDate || tp.getCurrentHour() > currentHour)
            return true;
        else if( tp.getCurrentMinute() > currentMinute + 1) //must be more than one minute ahead
            return true;

        return false;
    }
}
