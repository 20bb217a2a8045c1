/*
 * Shows one contact's phone entries in a grid and returns the chosen number to the calling
 * activity. onCreate reads the note text, the entry list and the contact name from the starting
 * intent. The click listener takes the text after PHONE_DELIMETER in the tapped entry and puts it
 * in the result as SELECTED_PHONE, along with the note data, then finishes. The result is
 * RESULT_OK even when no number is found.
 */
package com.bridator.voicenotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ShareNoteActivity extends Activity
{
    String noteData = null;
    ArrayList phones = new ArrayList();
    String contactName = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {  super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_picker);
        Intent intent = getIntent();

        //Get data
        noteData = intent.getStringExtra(Constants.NOTE_DATA);
        // Replaces the empty list set at the field with the list from the starting intent. The
        // listener later reads from this list by grid position.
        phones = intent.getStringArrayListExtra(Constants.PHONE_LIST);
        contactName =  intent.getStringExtra(Constants.CONTACT_NAME);


        TextView tv = (TextView)(findViewById(R.id.textContactName));
        tv.setText("Contacts for: " + contactName);
        GridView gridview = (GridView) findViewById(R.id.contactGrid);

        SimpleArrayListAdapter myArrayListAdapter = new SimpleArrayListAdapter(this.getApplicationContext(), this.phones);

        gridview.setAdapter(myArrayListAdapter);
        gridview.setOnItemClickListener(phoneItemClicked);
    }

    AdapterView.OnItemClickListener phoneItemClicked = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            Intent resultIntent = new Intent();
            String phoneEntry = null;

            resultIntent.putExtra(Constants.NOTE_DATA, noteData);

            //Get number.
            phoneEntry = phones.get(position).toString();
            if (phoneEntry != null){
                // split reads the delimiter as a regular expression. An entry without the
                // delimiter gives a one-element array, and reading index 1 then throws
                // ArrayIndexOutOfBoundsException.
                String[] entryParts = phoneEntry.split(Constants.PHONE_DELIMETER); //The number follows the delimiter.
                if (entryParts[1] != null) {
                    String matchingNumber = entryParts[1];
                    resultIntent.putExtra(Constants.SELECTED_PHONE, matchingNumber);
                    resultIntent.putExtra(Constants.NOTE_DATA, noteData);
                    Toast.makeText(ShareNoteActivity.this, "You picked: " + matchingNumber, Toast.LENGTH_LONG).show();
                }
            }
            // Runs even when no number was found; the caller then gets NOTE_DATA without
            // SELECTED_PHONE.
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };




}
