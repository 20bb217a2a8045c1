/*
 * When a reminder alarm broadcast arrives, reads the reminder and note extras and posts a
 * notification whose tap opens NoteActivity. TaskStackBuilder builds a back stack of
 * NoteActivity's parents. The PendingIntent uses the reminder ID as its request code, and the
 * notification is posted under the note ID. The REMINDER_ID and NOTE_ID extras must be numeric
 * strings, or Integer.valueOf throws and no notification is posted.
 */
package com.bridator.voicenotes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class ReminderAlarmReceiverActivity extends BroadcastReceiver
{
    // Used to receive the alarm broadcast.
    @Override
    public void onReceive(Context context, Intent intent) {
        String myReminderTime  = intent.getStringExtra("NoteReminderTime");
        String myNoteText      = intent.getStringExtra("NoteReminderText");
        String myNoteID        = intent.getStringExtra(Constants.NOTE_ID);
        String myNoteData      = intent.getStringExtra(Constants.NOTE_DATA);

        // Each reminder gets its own request code, so PendingIntents for different reminders stay
        // apart. FLAG_UPDATE_CURRENT replaces the extras when the same reminder fires again.
        int myRequestCode = Integer.valueOf(intent.getStringExtra(Constants.REMINDER_ID));


        Intent myNoteIntent = new Intent(context, NoteActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(NoteActivity.class);
        stackBuilder.addNextIntent(myNoteIntent);
        myNoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myNoteIntent.putExtra(Constants.NOTE_ID, myNoteID);
        myNoteIntent.putExtra(Constants.NOTE_DATA, myNoteData);
        // Tells NoteActivity it was opened by a reminder, not by normal navigation.
        myNoteIntent.putExtra(Constants.REMINDER_TIME_MATCHED, Constants.TRUE); //A reminder time was matched.

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(myRequestCode,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        builder.setContentTitle(myReminderTime);
        builder.setContentText(myNoteText);
        builder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(R.drawable.smallicon);
        else
            builder.setSmallIcon(R.drawable.reminderactivecopy1);

        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND |
                Notification.DEFAULT_VIBRATE);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The note ID is the notification ID, so a later reminder for the same note replaces the
        // earlier notification instead of adding a second one.
        notificationManager.notify(Integer.valueOf(myNoteID), builder.build());

    }


}
