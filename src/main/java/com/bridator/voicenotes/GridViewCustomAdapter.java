package com.bridator.voicenotes;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each note as a grid cell with its background color and a reminder icon.
 */
public class GridViewCustomAdapter extends ArrayAdapter {

	private ArrayList<Note> myNotes;
	private Context mContext;

	private NoteDBHelper notesDBHelper;
	
	public GridViewCustomAdapter(Context aContext, ArrayList<Note> notes) {
		// The superclass gets resource 0 and no list. The count and the views come from myNotes
		// through the overrides.
		super(aContext, 0);
		mContext = aContext;
		myNotes = notes;
	}
	
	@Override
	public int getCount() {
		return myNotes.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated only when there is none to reuse. Text, tag, colors and the
		// reminder icon are set for this position every time, so a recycled cell shows its new note.
		if (convertView == null) {
			/* There is no view at this position, so inflate a new one */
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.note_item, parent, false);
		}
			TextView noteText = (TextView) convertView.findViewById(R.id.noteItem);
			noteText.setText((myNotes.get(position) == null) ? "": myNotes.get(position).MyNote);
			noteText.setTag((myNotes.get(position) == null) ? "": myNotes.get(position).ID);
			noteText.setBackgroundResource((myNotes.get(position) == null) ? R.color.yellow : ActivityHelper.GetBackgroundColor(myNotes.get(position).MyColor));
			// Black and red notes use a separate text color from the other colors.
			if (myNotes.get(position).MyColor.equals("black") || myNotes.get(position).MyColor.equals("red")) 
				noteText.setTextColor(mContext.getResources().getColor(R.color.grayally));
			else
				noteText.setTextColor(mContext.getResources().getColor(R.color.noteTextColor));
			
			noteText.setGravity(Gravity.START); 
			
			notesDBHelper  = NoteDBHelper.getInstance(mContext);
    		// One database lookup runs for each cell shown. The reminder icon is visible only
    		// when the note has a reminder.
    		Reminder myReminder = notesDBHelper.GetReminderByNote(myNotes.get(position).ID);
			ImageView myImg = ((ImageView)convertView.findViewById(R.id.imgReminderOnOff));
			myImg.setVisibility((myReminder != null) ? View.VISIBLE : View.INVISIBLE);
		
		return convertView;
	}

	// List of menu options
	final CharSequence[] items = {"Delete Note","Change Color"};
}
