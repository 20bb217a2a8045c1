/*
 * Shows one note for viewing and editing: an existing note is loaded through NoteDBHelper by the
 * ID passed in the intent, and an empty ID starts a blank note. onCreate must run SetNote before
 * SetReminder and SetTextToSpeech, because the later handlers read currentNote. currentNote and
 * reminder are shared by all handlers. The colour picker and the reminder screens report back
 * through onActivityResult. saveNote and onBackPressed then write the note first and the pending
 * reminder second, through AddReminder. Throughout, an ID of -1 is treated as a note that has no
 * database row yet.
 */
package com.bridator.voicenotes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NoteActivity extends Activity {
    /**
     * Request codes that let onActivityResult tell colour-picker results from reminder results.
     */
    private final int REQ_CODE_COLOR_INPUT = 101;
    private final int REQ_REMINDER_INPUT = 102;
    private SQLiteDatabase notesDB;
    private NoteDBHelper notesDBHelper;
    /**
     * Assigned in SetNote, and read by every handler afterwards, so it must not be null once
     * onCreate returns.
     */
    private Note currentNote=null;
    /**
     * Pending reminder for this note; it is written to the database only by AddReminder during a
     * save or a back press, and null means none is pending.
     */
    private Reminder reminder = null;
    /**
     * Application context, used for the database helper, for cancelling and setting alarms, and
     * for toasts.
     */
    private Context context = null;
    ImageButton btnListen;
    TextToSpeech talk;

    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullnote);

        context = this.getApplicationContext();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        notesDBHelper = NoteDBHelper.getInstance(context);
        notesDB = notesDBHelper.getWritableDatabase();

        Intent noteIntent = getIntent();
        // Both extras are strings; SetNote calls equals on the ID, so a missing NOTE_ID extra
        // (null) would throw there.
        String myNote = noteIntent.getStringExtra(Constants.NOTE_DATA);
        String myNoteID = noteIntent.getStringExtra(Constants.NOTE_ID);

        SetNote(myNoteID, myNote);
        SetReminder(myNoteID);
        SetTextToSpeech();
    }

    /**
     * Fills the title, date lines, colours and text field for the current note and makes a tap on
     * the text field request the soft keyboard.
     */
    private void SetNote(String myNoteID, String myNote){
        TextView noteTitle = (TextView) findViewById(R.id.noteTitle);
        TextView noteTitleUpdated = (TextView) findViewById(R.id.noteTitleUpdated);
        EditText noteText = (EditText) findViewById(R.id.noteText);
        LinearLayout fullNote = (LinearLayout) findViewById(R.id.fullNote);

        // An empty ID means a new note, so any passed text is discarded and a fresh note is built;
        // for a stored note the field shows the NOTE_DATA extra rather than the loaded record's
        // MyNote.
        if(myNoteID.equals("")) {
            myNote="";
            this.currentNote = ActivityHelper.CreateNote("");
        }
        else{
            // Integer.valueOf throws NumberFormatException if the ID extra is not a plain integer.
            Integer noteID = Integer.valueOf(myNoteID);
            this.currentNote = notesDBHelper.GetNote(noteID);
        }

        this.SetDateForNoteDisplay(noteTitle, noteTitleUpdated, this.currentNote);

        fullNote.setBackgroundResource(ActivityHelper.GetBackgroundColor(this.currentNote.MyColor));
        noteText.setBackgroundResource(ActivityHelper.GetBackgroundColor(this.currentNote.MyColor));

        this.SetColor(noteText, noteTitle, noteTitleUpdated);

        myNote = ActivityHelper.MakeFirstLetterUpper(myNote);

        noteText.append(myNote);

        noteText.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v){
                InputMethodManager imm = (InputMethodManager)getSystemService(   Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
            }
        });
    }

    /**
     * Only a stored note can have a reminder; when one exists, its label, icon and swipe hint are
     * shown, with the label turned red once IfReminderExpired reports the time as passed.
     */
    private void SetReminder(final String iNoteID){
        if(!iNoteID.isEmpty()) {
            this.reminder = this.notesDBHelper.GetReminderByNote(Integer.valueOf(iNoteID));
            if(this.reminder != null) {
                ImageView imgReminder = (ImageView) findViewById(R.id.imgNoteReminder);
                ImageView imgGesture = (ImageView) findViewById(R.id.imgRtSwipe);
                imgReminder.setVisibility(View.VISIBLE);
                imgGesture.setVisibility(View.VISIBLE);
                TextView tvReminder = (TextView) findViewById(R.id.txtNoteReminder);
                tvReminder.setText("Reminder set for: " + ActivityHelper.GetDateForDisplay(this.reminder.ReminderDate) + " @ " + ActivityHelper.GetTimeForDisplay(this.reminder.ReminderTime));
                if(ActivityHelper.IfReminderExpired(this.reminder.ReminderDate, this.reminder.ReminderTime)){
                    tvReminder.setTextColor(this.getResources().getColor(R.color.red));
                }
                tvReminder.setVisibility(View.VISIBLE);
                TextView tvGesture = (TextView) findViewById(R.id.txtRtSwipe);
                tvGesture.setVisibility(View.VISIBLE);

                // A right swipe on the label deletes the stored reminder, cancels its alarm by
                // reminder ID and clears the pending field so a later save does not add it back.
                tvReminder.setOnTouchListener(new OnSwipeTouchListener(context) {
                    public void onSwipeRight(MotionEvent e1, MotionEvent e2){
                        // Reads the reminder from the database again instead of using the field,
                        // so the swipe acts only on what is stored and does nothing when only an
                        // unsaved reminder exists.
                        Reminder iReminder = notesDBHelper.GetReminderByNote(currentNote.ID);
                        if(iReminder != null){
                            notesDBHelper.DeleteReminder(String.valueOf(iReminder.ID));
                            ActivityHelper.CancelAlarm(context, iReminder.ID);
                            reminder = null;
                            ImageView imgReminder = (ImageView) findViewById(R.id.imgNoteReminder);
                            TextView tvReminder = (TextView) findViewById(R.id.txtNoteReminder);
                            ImageView imgGesture = (ImageView) findViewById(R.id.imgRtSwipe);
                            TextView tvGesture = (TextView) findViewById(R.id.txtRtSwipe);

                            // Slides from the touch-down x to x=3200 over 10000 ms; the views are
                            // set invisible right after the animation starts.
                            TranslateAnimation transAnimation = new TranslateAnimation(e1.getX(),3200,0,0);
                            transAnimation.setDuration(10000);

                            tvReminder.setAnimation(transAnimation);
                            tvReminder.startAnimation(transAnimation);
                            tvReminder.setText("");
                            tvReminder.setVisibility(View.INVISIBLE);
                            imgReminder.setAnimation(transAnimation);
                            imgReminder.startAnimation(transAnimation);
                            imgReminder.setVisibility(View.INVISIBLE);
                            // Shifts the icon horizontally by the lift-off x; this offset stays on
                            // the view if the icon is shown again later in this activity.
                            imgReminder.setTranslationX(e2.getX());
                            imgGesture.setVisibility(View.INVISIBLE);
                            tvGesture.setVisibility(View.INVISIBLE);

                            Toast.makeText(getApplicationContext(), "Reminder removed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the speech engine, whose setup finishes asynchronously in onInit, where the default
     * locale is applied unless setup reported ERROR.
     */
    private void SetTextToSpeech(){
        btnListen = (ImageButton) findViewById(R.id.btnListen);
        talk = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR){
                    talk.setLanguage(Locale.getDefault());
                }
            }
        });

        btnListen.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Speaks currentNote.MyNote, which only saveNote and onBackPressed update, so
                // unsaved edits in the text field are not read aloud, and a new note created with
                // empty text says nothing.
                if(!currentNote.MyNote.equals("")){
                    String tts = currentNote.MyNote;
                    // The four-argument speak overload exists from API 21; older devices use the
                    // deprecated HashMap form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        ttsGreater21(tts, talk);
                    }else{
                        ttsUnder20(tts, talk);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine's service connection that SetTextToSpeech opened.
        talk.shutdown();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void ttsUnder20(String text,TextToSpeech iTalk) {
        // QUEUE_FLUSH drops anything still queued, so each press restarts speech with the fixed
        // utterance ID "MessageId".
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        iTalk.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text, TextToSpeech iTalk) {
        // The utterance ID is this activity's hash code as a string, the same for every press.
        String utteranceId=this.hashCode() + "";
        iTalk.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /**
     * Copies the field text into currentNote and stamps the update time; then it updates a stored
     * note or inserts a new one. Finally it hands the pending reminder to AddReminder, flagging
     * whether the note was just inserted.
     */
    public void saveNote(View tView){
        boolean newNote = false;
        EditText noteText = (EditText) findViewById(R.id.noteText);
        this.currentNote.MyNote = noteText.getText().toString();
        this.currentNote.MyUpdateDate = ActivityHelper.GetDateTime();

        if(this.currentNote != null && this.currentNote.ID != -1){
            this.currentNote.MyUpdateDate = ActivityHelper.GetDateTime();
            this.notesDBHelper.UpdateNote(this.currentNote);
            newNote = false;
        }
        else{
            // Keeping the ID that AddNote returns makes any further save take the update branch
            // instead of inserting a duplicate.
            this.currentNote.ID = this.notesDBHelper.AddNote(this.currentNote);
            newNote = true;
        }

        AddReminder(this.reminder, newNote, this.notesDBHelper);

        Toast.makeText(this.context, "Your Voice-it was Saved!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a stored note can be deleted; for an unsaved note the button does nothing, and the
     * confirmed action runs in dialogClickListener.
     */
    public void deleteNote(View tView){
        if(this.currentNote.ID != -1){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Delete your Voice-it?")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        }

    }

    /**
     * The chosen colour comes back in onActivityResult under REQ_CODE_COLOR_INPUT.
     */
    public void showColorPicker(View tView){
        Intent colorPickerIntent = new Intent(this.context, ColorPickerActivity.class);
        this.startActivityForResult(colorPickerIntent, REQ_CODE_COLOR_INPUT);
    }

    public void showShare(View tView){
        startActivity(ActivityHelper.ShowShareDialog(this,this.currentNote));
    }

    /**
     * Sends the ID as a string ("-1" for an unsaved note) and the last saved text; this uses the
     * same request code as showQuickReminder, so both results take one path.
     */
    public void showNoteReminder(View tView) {
        Intent calendarIntent = new Intent(this.context, AddReminderActivity.class);
        calendarIntent.putExtra(Constants.NOTE_ID, String.valueOf(this.currentNote.ID));
        calendarIntent.putExtra(Constants.NOTE_DATA, String.valueOf(this.currentNote.MyNote));
        this.startActivityForResult(calendarIntent, REQ_REMINDER_INPUT);
    }

    public void showQuickReminder(View tView) {
        Intent calendarIntent = new Intent(this.context, AddQuickReminderActivity.class);
        calendarIntent.putExtra(Constants.NOTE_ID, String.valueOf(this.currentNote.ID));
        calendarIntent.putExtra(Constants.NOTE_DATA, String.valueOf(this.currentNote.MyNote));
        this.startActivityForResult(calendarIntent, REQ_REMINDER_INPUT);
    }

    /**
     * Saves on back only when needed. A note with no stored row is inserted only if its trimmed
     * text is non-empty. A stored note is updated, with a new update time and a toast, only when
     * its text differs from the stored copy.
     */
    public void onBackPressed(){
        boolean newNote = false;
        EditText noteText = (EditText) findViewById(R.id.noteText);
        this.currentNote.MyNote = noteText.getText().toString();

        // Relies on GetNote returning null when no row has that ID, which is how a note with ID -1
        // takes the insert path.
        Note tNote = this.notesDBHelper.GetNote(this.currentNote.ID);
        if(tNote == null)
        {
            // For example, text of "   " trims to "", so a blank new note is never inserted.
            if(!noteText.getText().toString().trim().equals("")){
                this.currentNote.ID = this.notesDBHelper.AddNote(this.currentNote);
                newNote = true;
            }
        }
        else{
            // Only the text is compared; a colour change on a stored note was already written in
            // onActivityResult.
            if(!tNote.MyNote.equals(this.currentNote.MyNote)){
                this.currentNote.MyUpdateDate = ActivityHelper.GetDateTime();
                this.notesDBHelper.UpdateNote(this.currentNote);
                Toast.makeText(this.context, "Your Voice-it was Updated!", Toast.LENGTH_SHORT).show();
            }
        }
        // A blank new note keeps ID -1, so any pending reminder for it is dropped instead of being
        // stored against no note.
        if(this.currentNote.ID != -1)
            AddReminder(this.reminder, newNote, this.notesDBHelper);

        // Set before super.onBackPressed() so the caller receives it when this activity finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * On Yes, deletes the note, cancels and hides any stored reminder, then finishes with
     * RESULT_OK; No only closes the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE){
                //Yes button clicked
                Reminder iReminder = notesDBHelper.GetReminderByNote(currentNote.ID);
                notesDBHelper.DeleteNote(String.valueOf(currentNote.ID));
                //Remove reminder, if any
                if(iReminder != null){
                    ActivityHelper.CancelAlarm(context, iReminder.ID);
                    //Delete reminder from view
                    ImageView imgReminder = (ImageView) findViewById(R.id.imgNoteReminder);
                    TextView tvReminder = (TextView) findViewById(R.id.txtNoteReminder);
                    ImageView imgGesture = (ImageView) findViewById(R.id.imgRtSwipe);
                    TextView tvGesture = (TextView) findViewById(R.id.txtRtSwipe);
                    tvReminder.setText("");
                    tvReminder.setVisibility(View.INVISIBLE);
                    imgReminder.setVisibility(View.INVISIBLE);
                    imgGesture.setVisibility(View.INVISIBLE);
                    tvGesture.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "Reminder removed!", Toast.LENGTH_SHORT).show();
                }

                setResult(RESULT_OK);
                finish();
            }
        }
    };


    /**
     * Applies results from the colour picker and the reminder screens; neither branch writes a
     * reminder, which waits for a save or a back press.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case REQ_CODE_COLOR_INPUT:
                if(resultCode==RESULT_OK){
                    // Expects an OK result to carry a COLOR_PICKED extra naming one of the
                    // colours SetColor and GetBackgroundColor handle.
                    String newColorPicked = data.getStringExtra(Constants.COLOR_PICKED);
                    // A stored note gets the colour written at once; an unsaved note keeps it in
                    // memory until saveNote or onBackPressed inserts it.
                    this.currentNote.MyColor=newColorPicked;
                    EditText noteText = (EditText) findViewById(R.id.noteText);
                    LinearLayout fullNote = (LinearLayout) findViewById(R.id.fullNote);
                    TextView noteTitle = (TextView) findViewById(R.id.noteTitle);
                    TextView noteTitleUpdated = (TextView) findViewById(R.id.noteTitleUpdated);

                    this.SetColor(noteText, noteTitle, noteTitleUpdated);

                    noteText.setBackgroundResource(ActivityHelper.GetBackgroundColor(newColorPicked));
                    fullNote.setBackgroundResource(ActivityHelper.GetBackgroundColor(newColorPicked));

                    if(this.currentNote.ID != -1)
                        this.notesDBHelper.UpdateNote(this.currentNote);
                }
                break;

            case REQ_REMINDER_INPUT:
                if(resultCode==RESULT_OK && data != null) {
                    String reminderDate = data.getStringExtra(Constants.REMINDER_DATE);
                    String reminderTime = data.getStringExtra(Constants.REMINDER_TIME);
                    // The returned Reminder becomes the pending reminder, replacing any earlier
                    // one that was not saved.
                    this.reminder = (Reminder) data.getSerializableExtra(Constants.REMINDER);

                    ImageView imgReminder = (ImageView) findViewById(R.id.imgNoteReminder);
                    TextView tvReminder = (TextView) findViewById(R.id.txtNoteReminder);
                    ImageView imgGesture = (ImageView) findViewById(R.id.imgRtSwipe);
                    TextView tvGesture = (TextView) findViewById(R.id.txtRtSwipe);

                    //If date & time are selected display Reminder Icon and Reminder Text
                    if(!reminderDate.isEmpty()) {
                        imgReminder.setVisibility(View.VISIBLE);
                        tvReminder.setText("Reminder set for: " + reminderDate + " @ " + reminderTime);
                        // White resets the red text SetReminder uses for an expired reminder.
                        tvReminder.setTextColor(this.getResources().getColor(R.color.white));
                        tvReminder.setVisibility(View.VISIBLE);
                        imgGesture.setVisibility(View.VISIBLE);
                        tvGesture.setVisibility(View.VISIBLE);
                    }
                    else{ //If date & time are deleted then reset everything
                        // An empty date clears only the pending reminder and the display; a
                        // reminder already stored and its alarm are left untouched here.
                        this.reminder = null;
                        imgReminder.setVisibility(View.INVISIBLE);
                        tvReminder.setText("");
                        tvReminder.setVisibility(View.INVISIBLE);
                        imgGesture.setVisibility(View.INVISIBLE);
                        tvGesture.setVisibility(View.INVISIBLE);
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Requests the soft keyboard for the given field with no flags, the same call the text field's
     * click listener makes.
     */
    private void ShowKeyboard(final EditText ettext){
        InputMethodManager imm = (InputMethodManager)getSystemService(   Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ettext, 0);
    }

    /**
     * Note text is gray on the "black" and "red" backgrounds and noteTextColor on any other. The
     * title strips are gray on "white" and lightgray otherwise. For example, "red" gives gray text
     * with lightgray strips.
     */
    private void SetColor(EditText noteText, TextView noteTitle, TextView noteTitleUpdated){
        if(this.currentNote.MyColor.equals("black") || this.currentNote.MyColor.equals("red"))
            noteText.setTextColor(this.getResources().getColor(R.color.gray));
        else
            noteText.setTextColor(this.getResources().getColor(R.color.noteTextColor));

        if(this.currentNote.MyColor.equals("white")){
            noteTitle.setBackgroundColor(this.getResources().getColor(R.color.gray));
            noteTitleUpdated.setBackgroundColor(this.getResources().getColor(R.color.gray));
        }
        else
        {
            noteTitle.setBackgroundColor(this.getResources().getColor(R.color.lightgray));
            noteTitleUpdated.setBackgroundColor(this.getResources().getColor(R.color.lightgray));
        }

    }

    /**
     * Reparses the stored "MM/dd/yyyy HH:mm:ss" strings and shows them as day name and date plus a
     * 12-hour time in the default locale. KK runs 0 to 11, so 12:30:00 displays as "00:30 PM".
     */
    public void SetDateForNoteDisplay(TextView noteTitle, TextView noteTitleUpdated, Note tNote){
        SimpleDateFormat displayDate = new SimpleDateFormat("EEE, dd MMMM");
        SimpleDateFormat displayTime = new SimpleDateFormat("KK:mm a");
        String createDate="";
        String createTime="";
        String updateDate="";
        String updateTime="";

        // Both dates share one try: if the update date fails to parse, only the Updated line is
        // left blank; if the creation date fails, both lines show empty values.
        try {
            Date iCreateDate = (new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())).parse(tNote.MyCreateDate);
            createDate = displayDate.format(iCreateDate);
            createTime = displayTime.format(iCreateDate);
            Date iUpdateDate = (new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())).parse(tNote.MyUpdateDate);
            updateDate = displayDate.format(iUpdateDate);
            updateTime = displayTime.format(iUpdateDate);
        }
        catch (ParseException pex){
            pex.printStackTrace();
        }
        noteTitle.setText("Created: " + createDate + "\n" + "@ " + createTime);
        noteTitleUpdated.setText("Updated: " + updateDate + "\n" + "@ " + updateTime);
    }

    /**
     * Inserts the reminder when none is stored for the note (taking the returned ID) and otherwise
     * updates the stored one. It then ties the reminder to the note. An alarm is set only when the
     * note was inserted in the same call.
     */
    private void AddReminder(Reminder reminder, boolean isNewNote, NoteDBHelper notesDBHelper){
        if(reminder != null){
            if(notesDBHelper.GetReminderByNote(this.currentNote.ID) == null)
                reminder.ID = notesDBHelper.AddReminder(reminder,this.currentNote.ID);
            else
                notesDBHelper.UpdateReminder(reminder);

            reminder.NoteID_FK = this.currentNote.ID;
            if(isNewNote)
                ActivityHelper.SetAlarm(context, reminder, String.valueOf(this.currentNote.ID), this.currentNote.MyNote,
                        ActivityHelper.GetReminderYear(reminder.ReminderDate),
                        ActivityHelper.GetReminderMonth(reminder.ReminderDate),
                        ActivityHelper.GetReminderDay(reminder.ReminderDate),
                        ActivityHelper.GetReminderHour(reminder.ReminderTime),
                        ActivityHelper.GetReminderMinute(reminder.ReminderTime));

        }
    }

}
