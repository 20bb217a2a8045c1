/*
 * Holds the shared string values: intent extra keys, delimiters, command phrases, priority values
 * and flag words.
 */
package com.bridator.voicenotes;

public class Constants {
	/**
	 * These fields are public and not final, so any class can reassign them. Senders and receivers
	 * of an extra must use the same field.
	 */
	public static String COLOR_PICKED = "colorPicked";
	public static String REMINDER = "reminder";
	public static String REMINDER_ID = "reminderID";
	public static String REMINDER_TIME = "reminderTime"; 
	public static String REMINDER_TIME_MATCHED = "reminderTimeMatched"; 
	public static String REMINDER_DATE = "reminderDate"; 
	public static String REMINDER_DATETIME_DELIMETER = "-";
	public static String CONTACT_NAME = "myContactName";
	public static String NOTE_ID = "myNoteID";
	public static String NOTE_DATA = "myNoteData";
	public static String SELECTED_BACKGROUND = "mySelectedBackground";
	
	/**
	 * Both spellings are kept as separate values.
	 */
	public static String CMD_NEWLINE = "command newline";
	public static String CMD_NEW_LINE = "command new line";
	
	/**
	 * Priorities are stored as numeric strings, not ints.
	 */
	public static String NOTE_PRIORITY_DEFAULT = "0";
	public static String NOTE_PRIORITY_HIGH = "101";
	
	public static String PHONE_LIST = "myPhoneList";
	public static String SELECTED_PHONE = "SelectedPhone";
	public static String PHONE_DELIMETER = "---";
	
	public static String EXPIRED = "EXPIRED";
	public static String TRUE = "True";
	public static String FALSE = "False";
}
