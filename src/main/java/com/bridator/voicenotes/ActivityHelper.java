/*
 * Static helpers shared by the note and reminder screens. They build new Note and Reminder
 * objects, pack reminder dates and times into delimiter-joined strings and read the fields back,
 * format them for display, and check expiry. They also schedule and cancel reminder alarms, map
 * colour names and phone types, and build a share chooser. Months stay 0-based throughout, as
 * Calendar and DatePicker give them, and are shifted to 1-based only to look up a month name.
 * SetAlarm and CancelAlarm find the same alarm by rebuilding a broadcast PendingIntent with the
 * reminder ID as request code.
 */
package com.bridator.voicenotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class to provide functions common to several activities
 */
public class ActivityHelper {

    private static String NOTE_PRIORITY_DEFAULT = "0"; //default note priority

    /**
     * GetBackgroundImages returns this array itself, not a copy, so a write into it by any caller
     * changes what later callers see.
     */
    private static Integer[] BackgroundImages = {
            R.drawable.note3,
            R.drawable.note1,
            R.drawable.note2,
            R.drawable.goldengate,
            R.drawable.petronas,
            R.drawable.leaves,
            R.drawable.wood1,
            R.drawable.wood2,
            R.drawable.pencil1,
            R.drawable.puppy,
            R.drawable.ocean1,
            R.drawable.whiteflower1
    };

    /**
     * Splits dictated text on either newline command, trims each segment, upper-cases its first
     * letter and ends it with the line separator. For example, "buy milk" + CMD_NEW_LINE + " call
     * home" becomes "Buy milk", separator, "Call home", separator.
     */
    public static Note CreateNote(String NoteData) {
        Note newNote = new Note();
        String FormattedNoteData = "";
        // A leading newline command starts the note with a blank line. It also gives an empty
        // first segment from split, which the loop then skips so that the line is not doubled.
        if (NoteData.startsWith(Constants.CMD_NEW_LINE) || NoteData.startsWith(Constants.CMD_NEWLINE)) {
            FormattedNoteData = System.getProperty("line.separator");
        }
        // The two commands are joined with | into one regular expression, so either one splits the
        // text, and their characters are read as regex syntax.
        String regex = Constants.CMD_NEW_LINE + "|"+ Constants.CMD_NEWLINE;
        String[] lines = NoteData.split(regex);

        for (int i = FormattedNoteData.isEmpty() ? 0 : 1; i < lines.length; i++) {
            // An empty segment stays a blank line, because MakeFirstLetterUpper returns it
            // unchanged. A trailing command adds no blank line, since split drops trailing empty
            // strings.
            FormattedNoteData += (MakeFirstLetterUpper(lines[i].trim()) + System.getProperty("line.separator"));
        }

        newNote.MyNote = FormattedNoteData;
        newNote.MyPriority = NOTE_PRIORITY_DEFAULT;
        newNote.MyCreateDate = ActivityHelper.GetDateTime();
        // Reusing the same string keeps both stamps identical; a second GetDateTime call could
        // fall in the next second.
        newNote.MyUpdateDate = newNote.MyCreateDate;
        newNote.MyColor = "green";
        newNote.ID = -1;
        return newNote;
    }

    /**
     * Month arrives 0-based and stays 0-based in the stored string. The activities replace ID -1
     * with the value AddReminder returns, and they pass NoteID -1 when there is no note ID.
     */
    public static Reminder CreateReminder(int NoteID, int Year, int Month, int Day, int Hour, int Minute) {
        Reminder newReminder = new Reminder();
        newReminder.ID = -1;
        newReminder.ReminderDate = GetReminderStringDate(Year, Month, Day);
        newReminder.ReminderTime = GetReminderStringTime(Hour, Minute);
        newReminder.ReminderSound = "TODO";
        newReminder.ReminderCreateDate = ActivityHelper.GetDateTime();
        newReminder.ReminderUpdateDate = newReminder.ReminderCreateDate;
        newReminder.NoteID_FK = NoteID;
        return newReminder;
    }

    public static String GetReminderStringDate(int Year, int Month, int Day) {
        // Fields are unpadded and in fixed order, so Month 0 and Day 5 store "0" and "5"; the
        // GetReminder getters read them back by position.
        String reminderDate = String.valueOf(Year + Constants.REMINDER_DATETIME_DELIMETER + Month + Constants.REMINDER_DATETIME_DELIMETER + Day);
        return reminderDate;
    }

    public static String GetReminderStringTime(int Hour, int Minute) {
        String reminderTime = String.valueOf(Hour+Constants.REMINDER_DATETIME_DELIMETER+ Minute);
        return reminderTime;
    }

    /**
     * The year is cut with indexOf and substring. A string without the delimiter makes indexOf
     * return -1, and substring then throws.
     */
    public static int GetReminderYear(String reminderDate){
        //year is before first instance of the REMINDER DATE TIME delimeter
        int year = Integer.valueOf(reminderDate.substring(0, reminderDate.indexOf(Constants.REMINDER_DATETIME_DELIMETER)));
        return year;
    }

    public static int GetReminderMonth(String reminderDate){

        String[] dateTime = reminderDate.split(Constants.REMINDER_DATETIME_DELIMETER);
        int month = Integer.valueOf(dateTime[1]);
        return month;
    }

    public static int GetReminderDay(String reminderDate){

        String[] dateTime = reminderDate.split(Constants.REMINDER_DATETIME_DELIMETER);
        int day = Integer.valueOf(dateTime[2]);
        return day;
    }

    public static int GetReminderHour(String reminderTime){
        //hour is before the first instance of the REMINDER DATE TIME delimeter
        int hour = Integer.valueOf(reminderTime.substring(0, reminderTime.indexOf(Constants.REMINDER_DATETIME_DELIMETER)));
        return hour;
    }

    public static int GetReminderMinute(String reminderTime){

        String[] dateTime = reminderTime.split(Constants.REMINDER_DATETIME_DELIMETER);
        int minute = Integer.valueOf(dateTime[1]);
        return minute;
    }

    /**
     * The stored month is 0-based, so it is raised by one for GetMonth: day "5" and month "0" give
     * "5 January, " followed by the year.
     */
    public static String GetDateForDisplay(String reminderDate){
        String[] date = reminderDate.split(Constants.REMINDER_DATETIME_DELIMETER);
        int month = Integer.valueOf(date[1]);
        String dateForDisplay = date[2]+" "+ GetMonth(month+1) +", "+date[0];
        return dateForDisplay;
    }

    /**
     * Traced: "0","5" gives "12:05 AM"; "12","0" keeps 12 and gives "12:00 PM"; "13","30" gives
     * "1:30 PM". Only the minute is padded.
     */
    public static String GetTimeForDisplay(String reminderTime){
        String[] time = reminderTime.split(Constants.REMINDER_DATETIME_DELIMETER);
        String am_pm = "AM";

        if(Integer.valueOf(time[0]) == 0){
            time[0] = "12";
        }
        else if(Integer.valueOf(time[0]) >= 12) {
            am_pm = "PM";
            if(Integer.valueOf(time[0]) == 12)
                time[0] = String.valueOf(Integer.valueOf(time[0]));
            else
                time[0] = String.valueOf(Integer.valueOf(time[0]) - 12);
        }
        if(time[1].length() < 2) {
            time[1] = "0" + time[1];
        }
        return (time[0] + ":" + time[1] + " " + am_pm);
    }

    /**
     * Compares now with the reminder from year down to minute and stops at the first field that
     * differs; both months are 0-based. Seconds are ignored, so a reminder in the current minute
     * is not yet expired and counts as expired from the next minute on.
     */
    public static boolean IfReminderExpired(String reminderDate, String reminderTime){
        final Calendar calendar = Calendar.getInstance();

        if( (calendar.get(Calendar.YEAR) > GetReminderYear(reminderDate)) )
            return true;
        else if( (calendar.get(Calendar.YEAR) < GetReminderYear(reminderDate)) )
            return false;
        else if( (calendar.get(Calendar.MONTH) > GetReminderMonth(reminderDate)) )
            return true;
        else if( (calendar.get(Calendar.MONTH) < GetReminderMonth(reminderDate)) )
            return false;
        else if( (calendar.get(Calendar.DAY_OF_MONTH) > GetReminderDay(reminderDate)) )
            return true;
        else if( (calendar.get(Calendar.DAY_OF_MONTH) < GetReminderDay(reminderDate)) )
            return false;
        else if( (calendar.get(Calendar.HOUR_OF_DAY) > GetReminderHour(reminderTime)) )
            return true;
        else if( (calendar.get(Calendar.HOUR_OF_DAY) < GetReminderHour(reminderTime)) )
            return false;
        else if( (calendar.get(Calendar.MINUTE) > GetReminderMinute(reminderTime)) )
            return true;
        else if( (calendar.get(Calendar.MINUTE) < GetReminderMinute(reminderTime)) )
            return false;

        return false;
    }

    /**
     * Null and unlisted names fall back to green, the colour CreateNote gives. The match is
     * case-sensitive, since a String switch uses equals.
     */
    public static int GetBackgroundColor(String noteColor){
        if(noteColor == null)
            return R.color.green;

        switch (noteColor) {
            case "green":
                return R.color.green;
            case "blue":
                return R.color.blue;
            case "orange":
                return R.color.orange;
            case "yellow":
                return R.color.yellow;
            case "pink":
                return R.color.pink;
            case "purple":
                return R.color.purple;
            case "white":
                return R.color.white;
            case "black":
                return R.color.black;
            case "red":
                return R.color.red;
        }
        return R.color.green;
    }

    public static Integer[] GetBackgroundImages(){
        return BackgroundImages;
    }

    /**
     * Makes a new SimpleDateFormat on each call because that class keeps mutable state and is not
     * thread-safe.
     */
    public static String GetDateTime() {

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        String currentDateTimeString = sdf.format(new Date());
        return currentDateTimeString;
    }

    /**
     * "  hello world " gives "Hello world". Null, empty and whitespace-only input come back
     * exactly as passed, untrimmed.
     */
    public static String MakeFirstLetterUpper(String word) {
        if(word != null){
            if(!word.trim().isEmpty() && !word.trim().startsWith("\n")){
                String trimmed = word.trim();
                if(trimmed.length() == 1)
                    word = trimmed.substring(0,1).toUpperCase();
                else
                    word = trimmed.substring(0,1).toUpperCase() + trimmed.substring(1);
            }
        }

        return word;
    }

    /**
     * Builds but does not start the chooser; the caller must start it. The base intent sends the
     * HTML-parsed note as message/rfc822. Each plain-text sender that passes IsShareableApp also
     * gets its own intent with the raw note text, added through EXTRA_INITIAL_INTENTS so it
     * appears in the same chooser.
     */
    public static Intent ShowShareDialog(Activity activity, Note note) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(note.MyNote));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.setType("message/rfc822");

        Intent chooser = Intent.createChooser(sendIntent, "Select to Share");

        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
        targetShareIntent.setType("text/plain");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> activitiesList = pm.queryIntentActivities(targetShareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for(ResolveInfo resolveInfo : activitiesList){
            String packageName = resolveInfo.activityInfo.packageName;

            if(IsShareableApp(packageName)) {
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT,  note.MyNote);
                targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                // setComponent pins the intent to that exact activity, and the label and icon make
                // the entry look like the app.
                intentList.add(new LabeledIntent(targetedShareIntent, packageName, resolveInfo.loadLabel(activity.getPackageManager()), resolveInfo.icon));
            }
        }

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray( new LabeledIntent[ intentList.size() ] ));
        return chooser;
    }

    /**
     * contains matches a substring anywhere in the package name, not only an exact name.
     */
    public static boolean IsShareableApp(String appPackageName){

        return (appPackageName.contains("com.katana.facebook") || appPackageName.contains("com.google.android.talk") || appPackageName.contains("com.google.android.apps.plus") || appPackageName.contains("com.facebook.orca") || appPackageName.contains("com.twitter.android") || appPackageName.contains("com.whatsapp"));
    }

    /**
     * reminder.ID is the request code, so each stored reminder has its own alarm.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing one with that ID.
     */
    public static void SetAlarm(Context context, Reminder reminder, String NoteID, String NoteData, int Year, int Month, int Day, int Hour, int Minute){
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, ReminderAlarmReceiverActivity.class);
        myIntent.putExtra("NoteReminderTime",
                GetDateForDisplay(reminder.ReminderDate) + " @ " + GetTimeForDisplay(reminder.ReminderTime));
        // A note over 30 characters yields its first 29 characters, so a 40-character note gives
        // 29. A note of 30 or fewer is passed whole.
        myIntent.putExtra("NoteReminderText", (!NoteData.isEmpty() ? (NoteData.length() > 30 ? NoteData.substring(0,29) : NoteData) : ""));
        myIntent.putExtra(Constants.NOTE_ID, NoteID);
        myIntent.putExtra(Constants.NOTE_DATA, NoteData);
        myIntent.putExtra(Constants.REMINDER_ID, String.valueOf(reminder.ID));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, reminder.ID, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //Set calendar for the alarm date
        final Calendar cal = Calendar.getInstance();
        // Calendar.set leaves the seconds and milliseconds of now in place, and out-of-range
        // fields roll over because Calendar is lenient by default.
        cal.set(Year, Month, Day, Hour, Minute);

        // Set the alarm to start at given date
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//newer than KitKat
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        }
        else
        {
            // KitKat itself also takes this branch; from KitKat on, set may be delivered later
            // than asked.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * Extras are not part of PendingIntent matching, so the same receiver class and request code
     * are enough to find SetAlarm's alarm. Both the schedule and the token are cancelled.
     */
    public static void CancelAlarm(Context context, int ReminderID){
        //cancel the pending intent by the reminderID
        Intent myIntent = new Intent(context, ReminderAlarmReceiverActivity.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ReminderID, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    /**
     * Expects 1 to 12; a 0-based month must be raised first. Any other value gives "".
     */
    public static String GetMonth(int month){
        switch (month){
            case 1: return "January";
            case 2: return "February";
            case 3: return "March";
            case 4: return "April";
            case 5: return "May";
            case 6: return "June";
            case 7: return "July";
            case 8: return "August";
            case 9: return "September";
            case 10: return "October";
            case 11: return "November";
            case 12: return "December";
            default: return "";
        }
    }

    /**
     * Unlisted types, custom ones included, fall back to "Mobile".
     */
    public static String GetPhoneType(int phoneType){

        switch(phoneType){
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: return "Home";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: return "Mobile";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: return "Work";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK: return "Fax Work";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME: return "Fax Home";
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER: return "Pager";
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER: return "Other";
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK: return "Callback";
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR: return "Car";
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN: return "Company Main";
            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN: return "ISDN";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN: return "Main";
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX: return "Other Fax";
            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO: return "Radio";
            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX: return "Telex";
            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD: return "TTY TDD";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE: return "Work Mobile";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER: return "Work Pager";
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT: return "Assistant";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS: return "MMS";
            default: return "Mobile";
        }
    }
}
