package com.bridator.voicenotes;

//Data class for containing note information

/**
 * Plain data holder with no behaviour. Dates, priority and color are all kept as strings.
 */
public class Note {
	int ID;
	String MyNote;
	String MyCreateDate;
	String MyUpdateDate;
	String MyPriority;
	String MyColor;
}
