/*
 * Holds one NoteReminder row as NoteDBHelper reads and writes it; Serializable lets it be put in
 * an Intent extra.
 */
package com.bridator.voicenotes;

import java.io.Serializable;

public class Reminder implements Serializable
{
    public Reminder() {
        // empty constructor
    }

    int ID;
    int NoteID_FK;
    String ReminderDate;
    String ReminderTime;
    String ReminderCreateDate;
    String ReminderUpdateDate;
    String ReminderSound;
}
