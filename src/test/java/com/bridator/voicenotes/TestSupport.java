package com.bridator.voicenotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Shared steps of the tests: the app's own screens started and joined as Android joins them. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * NoteDBHelper keeps one helper for the whole process; each Robolectric test has its own
     * application and files, so the helper is dropped after each test.
     */
    static void resetDatabaseHelper() throws Exception {
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        NoteDBHelper helper = (NoteDBHelper) instance.get(null);
        if (helper != null)
            helper.close();
        instance.set(null, null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static NoteDBHelper db() {
        return NoteDBHelper.getInstance(context());
    }

    /** Launches the main screen with the EULA already accepted. */
    static MainActivity launchMain() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("eula_1", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static int storeNote(String text, String color) {
        Note note = ActivityHelper.CreateNote(text);
        note.MyColor = color;
        return db().AddNote(note);
    }

    /** Stores a reminder for the note a day ahead at 10:30 and sets its alarm, as the app does. */
    static Reminder storeReminderWithAlarm(int noteID) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        Reminder reminder = ActivityHelper.CreateReminder(noteID, day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 30);
        reminder.ID = db().AddReminder(reminder, noteID);
        ActivityHelper.SetAlarm(context(), reminder, String.valueOf(noteID), db().GetNote(noteID).MyNote,
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 30);
        return reminder;
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Starts, as Android would, the activity that the caller last asked for. */
    static <T extends Activity> T startNext(Activity caller, Class<T> expected) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return started;
    }

    /** Hands the finished activity's result back to the activity that started it. */
    static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.gridview);
    }

    static String cellText(MainActivity main, int position) {
        return ((TextView) grid(main).getChildAt(position).findViewById(R.id.noteItem)).getText().toString();
    }

    /** Long-presses the grid's first cell and picks the menu item at that index. */
    static void chooseFromContextMenu(MainActivity main, int item) {
        ShadowDialog.reset();
        grid(main).getChildAt(0).performLongClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    /** Clicks the view and runs what the click posted to the main thread. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
