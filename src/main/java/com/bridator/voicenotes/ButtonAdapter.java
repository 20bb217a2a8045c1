package com.bridator.voicenotes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows each note as a button. A click opens the note and a long click offers the delete option.
 */
public class ButtonAdapter extends BaseAdapter {

	private ArrayList<Note> myNotes;
	private Context mContext;

	private NoteDBHelper notesDBHelper;

	public ButtonAdapter(Context aContext, ArrayList<Note> notes) {
		myNotes = notes;
		mContext = aContext;
	}

	@Override
	public int getCount() {
		return myNotes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// A null entry at a position reports ID 0.
		return (myNotes.get(position) == null) ? 0: myNotes.get(position).ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button myButton;
		// Style and listeners are set only when a new button is built. A recycled button gets the
		// text and tag of the note now at this position.
		if (convertView == null) {
			myButton = new Button(mContext);
			myButton.setBackgroundColor(Color.parseColor("#ffd4ffe3"));
			myButton.setGravity(Gravity.START); 
			myButton.setLayoutParams(new AbsListView.LayoutParams(200, 250));
			myButton.setPadding(15, 10, 15, 15);
			myButton.setOnClickListener(btnclick);
			myButton.setOnLongClickListener(btnlongclick);
		} else {
			myButton = (Button) convertView;
		}
		myButton.setText((myNotes.get(position) == null) ? "": myNotes.get(position).MyNote);
		// The tag holds the note ID, or "" for a null entry. Deletion matches notes by the
		// tag's string form.
		myButton.setTag((myNotes.get(position) == null) ? "": myNotes.get(position).ID);

		return myButton;
	}

	View.OnClickListener btnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, NoteActivity.class);
			Button tempButton = (Button)v;
			intent.putExtra(Constants.NOTE_ID, tempButton.getTag().toString());
			intent.putExtra(Constants.NOTE_DATA, tempButton.getText().toString());
			mContext.startActivity(intent);
			
			Toast.makeText(mContext, tempButton.getText().toString(), Toast.LENGTH_SHORT).show();
		}
	};

	View.OnLongClickListener btnlongclick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			Button tempButton = (Button)v;
	    	showOptionsMenu(tempButton);
			// Returning true consumes the long click, so the normal click does not also fire.
			return true;
		}
		
	};
	
	// List of menu options
	final CharSequence[] items = {"Delete Note","Change Color"};
	
	public void showOptionsMenu(final Button button)
	{
		new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Animation_Dialog))
		   .setTitle("Note: ")
		   .setCancelable(true)
		   .setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Only deleting the note is handled here.
		    	if (which == 0) {
		    		notesDBHelper  = NoteDBHelper.getInstance(mContext);
		    		// The note is deleted from disk after its reminder is looked up, then from memory.
		    		String noteID = button.getTag().toString();
		    		// remove note from memory.
		    		int index = -1;
					Note tempNote;
					// Loop through myNotes to find the index of the deleted note.
					for (int i = 0; i < myNotes.size(); i++) {
						tempNote = myNotes.get(i);
						if (button.getTag().toString().equals(String.valueOf(tempNote.ID))) {
							index = i;
			    			break;
			    		}
					}
					
					// Look up the note's reminder and cancel its alarm.
		    		Reminder reminder = notesDBHelper.GetReminderByNote(Integer.valueOf(noteID));
	    			notesDBHelper.DeleteNote(noteID);
					if (reminder != null) { // there is a reminder associated with this note
						int myRequestCode = reminder.ID;
						Intent myAlarmIntent = new Intent(mContext, ReminderAlarmReceiverActivity.class);
						// cancel only removes an alarm whose PendingIntent matches this one: same
						// request code (the reminder ID) and an intent that compares equal.
						PendingIntent myPendingIntent = PendingIntent.getBroadcast(mContext, myRequestCode, myAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					    AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
					    alarmManager.cancel(myPendingIntent);
					    myPendingIntent.cancel();

					    Toast.makeText(mContext,  "Reminder removed!", Toast.LENGTH_SHORT).show();
				}
		    		
					// Once we have the index, remove the note from the list.
					if (index != -1) {
						// This removes from the list passed to the constructor, so the caller's
						// list shrinks too.
						myNotes.remove(index);
						notifyDataSetChanged();
			    	}
		    	}
		    	
		    	Toast.makeText(mContext, "showOptionsClicked "+items[which],Toast.LENGTH_SHORT).show();
		    }
		  }).show();
	}
}
