/*
 * Runs the app's main screen: it shows every stored note in a grid sorted by date, and turns
 * speech recognition results into new notes. onCreate loads the user preference (creating it when
 * absent), loads and sorts the notes, sets the grid background and adapter, and wires up the
 * listeners. Each sub-activity is started with its own request code, and onActivityResult sends
 * the result to the matching branch, which writes through NoteDBHelper and then rebuilds the grid
 * with RefreshGridByDate. Sending a note by SMS takes three steps: a contact picker, then
 * ShareNoteActivity to choose a number, then the messaging intent. currentNoteID carries the
 * chosen note from the context menu to the contact result.
 */
package com.bridator.voicenotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MainActivity extends Activity 
{	
	
	/**
	 * onActivityResult uses these request codes to tell which started activity a result belongs
	 * to, so each value must be unique within this class.
	 */
	private final int REQ_CODE_SPEECH_INPUT 	= 100;
	private final int REQ_CODE_FULL_NOTE 		= 101;
	private final int REQ_CODE_LOAD_IMG 		= 102;
	private final int REQ_CONTACT_PICKER_RESULT	= 103;
	private final int REQ_PHONE_PICKER_RESULT 	= 104;
	private final int REQ_CODE_COLOR_INPUT		= 105;
	private final int REQ_CODE_BKG_SELECT		= 106;
	private final String NOTE_PRIORITY_HIGH		= "101";
	private Button btnSpeak;
	Context mContext;
	/**
	 * Set in onContextItemSelected from the long-pressed note's tag. It is read later when the
	 * contact picker result arrives, so it must keep its value between the menu tap and that
	 * result.
	 */
	Integer currentNoteID	= 0;
	GridViewCustomAdapter customGVAdapter;
	GridView gridview;
	UserPreference myPreference;	
	
	private NoteDBHelper notesDBHelper;
	/**
	 * The adapter is built on this same list instance; RefreshGridByDate replaces it with a fresh
	 * list and a fresh adapter.
	 */
	private ArrayList<Note> myNotes = new ArrayList<Note>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    
	    //--
	    //EULA disclaimer
	    
	    EULA eula = new EULA(this);
		eula.show();	    
		
	    mContext = getApplicationContext();
	    
	    //Setup ad banner

	    // Create an ad.
	    AdView adView = (AdView)this.findViewById(R.id.adView);
	    // Initiate a generic request to load it with an ad.
	    AdRequest adRequest;
	    
	    adRequest = new AdRequest.Builder()
	    .build();
	    
	    adView.loadAd(adRequest);
	    

	    
	    
	    //Init database
	    notesDBHelper = NoteDBHelper.getInstance(this.getApplicationContext());
	    
	    
	    
	    //---
	    //User settings
	    myPreference = notesDBHelper.GetUserPreference();
	    // GetUserPreference returns null when no preference is stored yet. The preference is then
	    // initialised and read again, so the rest of onCreate has one to use.
	    if (myPreference == null) {
	    	notesDBHelper.InitUserPreference();
	    	myPreference = notesDBHelper.GetUserPreference();
	    }
	    //---
	    
	    
	    
	    myNotes = notesDBHelper.GetAllNotes();

	    // Sorts in place with StringDateComparator before the adapter sees the list, so the grid
	    // order follows that comparator.
	    SortGridByDate(myNotes);
	    

	    
        //Set the grid view adapter
        gridview = (GridView) findViewById(R.id.gridview);
        
        //Set Background
        try
        {
        	// The stored background is used only when the preference's ID field is between 0 and
        	// 11. Any other ID uses ocean1. So does any exception from applying the resource, such
        	// as Resources.NotFoundException for an id that no longer exists.
        	if (myPreference.ID >= 0 && myPreference.ID <= 11) {
        		gridview.setBackgroundResource(myPreference.MyBackgroundID);
        	} else {
        		gridview.setBackgroundResource(R.drawable.ocean1);
        	}
        	
        } catch (Exception ex) {
        	gridview.setBackgroundResource(R.drawable.ocean1);
        }
        
        // The adapter gets the myNotes reference itself, not a copy made here.
        customGVAdapter = new GridViewCustomAdapter(this, myNotes);
        gridview.setAdapter(customGVAdapter);


        

        //Register context menu
        registerForContextMenu(gridview); 
        
        //Setup a listener for handling note click
        gridview.setOnItemClickListener(noteItemClick);
        
        
        //Setup Voice Search button
        btnSpeak = (Button) findViewById(R.id.btnSpeak);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
        
        //Enable app rater
        AppRater.app_launched(this);
        

	}
 
	
	// #####
	// Event Listner for user selecting an available option
	//
    AdapterView.OnItemClickListener noteItemClick = new AdapterView.OnItemClickListener() 
    {

		// Reads the note text and ID from the clicked cell's TextView (its text and its tag)
		// rather than looking up myNotes by position, so the adapter must put the note ID in that
		// tag. A RESULT_OK from NoteActivity triggers a grid refresh.
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
			TextView textView = (TextView) v.findViewById(R.id.noteItem);
			intent.putExtra(Constants.NOTE_DATA, textView.getText().toString());
			intent.putExtra(Constants.NOTE_ID, textView.getTag().toString());
			startActivityForResult(intent, REQ_CODE_FULL_NOTE);			
		}
    	
    };
    
    // #####
    // Confirmation handler for deleting all notes and reminders
    //
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

    	// Only the positive button acts. Each reminder's alarm is cancelled by its ID before the
    	// reminder rows are deleted, because the IDs can no longer be read once the rows are gone.
    	// Notes are then deleted and the grid is rebuilt. The negative button does nothing.
    	@Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
            	notesDBHelper = NoteDBHelper.getInstance(mContext);
            	ArrayList<Reminder> allReminders = notesDBHelper.GetAllReminders();
            	for (Reminder reminder : allReminders)
            	{
        	        ActivityHelper.CancelAlarm(mContext, reminder.ID);	
        		}
            	notesDBHelper.DeleteAllReminders();	                    	
            	notesDBHelper.DeleteAllNotes();
            	RefreshGridByDate();
            	Toast.makeText(mContext, "All Notes and Reminders have been cleared. ", Toast.LENGTH_SHORT).show();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
            }
        }
    };
    
	// #####
	// Invokes the speech recognition engine
    //
    private void promptSpeechInput() {
    	// Asks for free-form speech in the device's default locale. If no recognizer activity can
    	// handle the intent, ActivityNotFoundException is caught and a toast is shown instead of
    	// crashing.
    	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
    	RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
    	getString(R.string.speech_prompt));
    	try {
	    	startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
    	} catch (ActivityNotFoundException a) {
    		Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
    	}
    }	    
    
    //#######
    // Event Handler for the "Text Note" button click
    //
    public void openNoteForType(View view) 
    {
    	// Opens NoteActivity with an empty note ID and no note text, unlike a grid click, which
    	// passes both.
    	Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
    	intent.putExtra(Constants.NOTE_ID, "");
		startActivityForResult(intent, REQ_CODE_FULL_NOTE);  	    	
    }
    
    
    // ######
    // Handle results/callbacks from activities
    //
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
    		super.onActivityResult(requestCode, resultCode, intent);
        	switch (requestCode) 
        	{       		
        	
        	case REQ_CODE_BKG_SELECT:
        	{
        		if (resultCode == RESULT_OK) 
        		{ 
        			gridview        = (GridView) findViewById(R.id.gridview);
        			// Falls back to 0 if the extra is missing; setBackgroundResource(0) clears the
        			// background instead of throwing.
        			int backgroundID= intent.getIntExtra(Constants.SELECTED_BACKGROUND, 0);
            		gridview.setBackgroundResource(backgroundID);
            		// Saved so that the next onCreate restores the same background.
            		myPreference.MyBackgroundID	= backgroundID;
            		notesDBHelper.UpdateUserPreference(myPreference);
        		}
        		break;
        	}
        	
        	case REQ_CONTACT_PICKER_RESULT:
        	{
        		if (resultCode == RESULT_OK) 
        		{
        			//Get the picked contact, then its phone entries as "Label---number"
        			Cursor contact = getContentResolver().query(intent.getData(), new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        			// The return value of moveToFirst is not checked, so this relies on the picked
        			// contact URI returning a row.
        			contact.moveToFirst();
        			String contactID = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
        			String contactName = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        			contact.close();
        			
        			ArrayList<String> phones = new ArrayList<String>();
        			// Gets every phone row for the picked contact ID. Each row becomes one string
        			// made of the type label from ActivityHelper.GetPhoneType, then
        			// Constants.PHONE_DELIMETER, then the number. A contact with a mobile number
        			// and a work number gives a two-entry list.
        			Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER, Phone.TYPE}, Phone.CONTACT_ID + " = ?", new String[] {contactID}, null);
        			while (phoneCursor.moveToNext()) {
        				phones.add(ActivityHelper.GetPhoneType(phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.TYPE))) + Constants.PHONE_DELIMETER + phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER)));
        			}
        			phoneCursor.close();
        			
        			Intent phoneIntent = new Intent(getApplicationContext(), ShareNoteActivity.class);
        			phoneIntent.putStringArrayListExtra(Constants.PHONE_LIST, phones);
        			phoneIntent.putExtra(Constants.CONTACT_NAME, contactName);
        			// Gets the note body using currentNoteID, which the context menu set before it
        			// launched the contact picker.
        			phoneIntent.putExtra(Constants.NOTE_DATA, notesDBHelper.GetNote(currentNoteID).MyNote);
        			startActivityForResult(phoneIntent, REQ_PHONE_PICKER_RESULT);
        		}
        		break;
        	}
        	
        	case REQ_PHONE_PICKER_RESULT:
        	{
        		if (resultCode == RESULT_OK) 
        		{
        			//Hand the note to the messaging app for the picked number
        			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + intent.getStringExtra(Constants.SELECTED_PHONE)));
        			smsIntent.putExtra("sms_body", intent.getStringExtra(Constants.NOTE_DATA));
        			startActivity(smsIntent);
        		}
        		break;
        	}
        	
        	case REQ_CODE_COLOR_INPUT:
        	{
        		if (resultCode == RESULT_OK) 
        		{
        			String colorSelected = intent.getStringExtra(Constants.COLOR_PICKED);
        			// The ID arrives as the string the color menu item sent, so Integer.valueOf
        			// throws NumberFormatException if it is not numeric.
        			String noteID = intent.getStringExtra(Constants.NOTE_ID);
        			notesDBHelper 	= NoteDBHelper.getInstance(mContext);
        			Note noteToEdit = notesDBHelper.GetNote(Integer.valueOf(noteID));
        			noteToEdit.MyColor = colorSelected;
        			notesDBHelper.UpdateNote(noteToEdit);
        			
        			RefreshGridByDate();
        		}
        		break;
     		
        	}
        	
        	
        	case REQ_CODE_FULL_NOTE:
        	{
        		if (resultCode == RESULT_OK) 
        		{
        			RefreshGridByDate();
        		}
        		break;
        	}
 
        	case REQ_CODE_SPEECH_INPUT:
        	{
        		// The intent is null-checked because a canceled or failed recognition can return
        		// no data. Only the first entry of EXTRA_RESULTS, the recognizer's top match,
        		// becomes the new note.
        		if (resultCode == RESULT_OK && null != intent) 
        		{
        			//Get what user said
        			ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        			//Add to grid
        			notesDBHelper.AddNote(ActivityHelper.CreateNote(result.get(0)));
        			
        			RefreshGridByDate();
        		}
        		break;
        	}
        }        		
    }
	
	/**
	 * clear empties the old list, which the current adapter also holds. A new list is then loaded
	 * from the database, sorted, and given to a new adapter, rather than notifying the old adapter
	 * of the change.
	 */
	private void RefreshGridByDate() {
		myNotes.clear();
		myNotes 		= notesDBHelper.GetAllNotes();
		SortGridByDate(myNotes);
		
		gridview        = (GridView) findViewById(R.id.gridview);
		customGVAdapter = new GridViewCustomAdapter(this, myNotes);
		gridview.setAdapter(customGVAdapter);
	}
	
	private void SortGridByDate(ArrayList<Note> notes)
	{
		// Sorts the given list in place and returns nothing, so callers keep using the same
		// reference.
		Collections.sort(notes, new StringDateComparator()); 
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
    }
	  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	Intent intent;
    	
        switch (item.getItemId()) 
        {
	        // Asks for confirmation first; both buttons go to dialogClickListener, which does the
	        // deletion only on BUTTON_POSITIVE.
	        case R.id.delAll:
	        {
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage("Are you sure? \nThis will delete all your Notes and Reminders!").setPositiveButton("Yes", dialogClickListener)
	                .setNegativeButton("No", dialogClickListener).show();     		
	        	return true;
	        }
        
	        case R.id.bkgSelect:
	        {
				//Open screen for picking themes
				intent =new Intent(getApplicationContext(), BackgroundPickerActivity.class);  	
				// The chosen background comes back in REQ_CODE_BKG_SELECT, where it is applied and
				// saved.
				startActivityForResult(intent, REQ_CODE_BKG_SELECT);	        	
	        	return true;
	        }
        }
        return super.onOptionsItemSelected(item);
    }	
    

    //-------------
    //Context Menu 
    //
     @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle("Options:");
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.note_context_menu, menu);
    }
  
   @Override
   public boolean onContextItemSelected(MenuItem item) 
   {
       // The cast holds because the grid is the only view registered for this context menu.
       AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
       TextView noteItemTextView = (TextView) info.targetView.findViewById(R.id.noteItem);
       String noteID = "";
       // If the cell has no noteItem view, noteID stays empty and currentNoteID keeps whatever
       // value it held before.
       if (noteItemTextView != null) {
    	   noteID = noteItemTextView.getTag().toString();
           currentNoteID = Integer.valueOf(noteID);
       }
       
       switch (item.getItemId()) {
       
           case R.id.contextShare:
        	   notesDBHelper 	= NoteDBHelper.getInstance(mContext);

        	   //Generate dialog
        	   startActivity(ActivityHelper.ShowShareDialog(this, notesDBHelper.GetNote(currentNoteID)));
        	   
   			   return true;        	   
               
           case R.id.contextContact:
        	   //Pick a contact to send the note to
        	   startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQ_CONTACT_PICKER_RESULT);
        	   return true;
               
           case R.id.contextColor:
   			Intent intent = new Intent(getApplicationContext(), ColorPickerActivity.class);
   			// The note ID goes out as a string and returns unchanged with the chosen color, so the
   			// result handler knows which note to update.
   			intent.putExtra(Constants.NOTE_ID, noteID);
   			startActivityForResult(intent, REQ_CODE_COLOR_INPUT);
               return true;
               
           case R.id.contextDelete:

        	   //Look up the note's reminder before deleting the note
        	   notesDBHelper 	= NoteDBHelper.getInstance(mContext);
        	   
        	   // Getting the reminder first keeps its ID for cancelling the alarm. If there is no
        	   // reminder, nothing is cancelled and no toast is shown.
        	   Reminder reminder = notesDBHelper.GetReminderByNote(Integer.valueOf(noteID));  
			   notesDBHelper.DeleteNote(noteID);
			   
			   if (reminder!=null)
			   {
				   //Delete Reminder for this note
				   ActivityHelper.CancelAlarm(mContext, reminder.ID);	
				   Toast.makeText(mContext, "Reminder removed!", Toast.LENGTH_SHORT).show();
			   }

			   RefreshGridByDate();

        	   return true;
           
               
           default:
               return super.onContextItemSelected(item);
       }
   }
    
   @Override
   public void onBackPressed() 
   {
	   // finish is called before the default back handling, so the activity closes whatever that
	   // handling would do.
	   finish();
	   super.onBackPressed();
   }
    

}
