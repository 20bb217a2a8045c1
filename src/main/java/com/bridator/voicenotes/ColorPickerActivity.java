/*
 * Shows the color picker and hands the tapped color back to the caller, together with the note ID
 * it was launched with, then finishes.
 */
package com.bridator.voicenotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ColorPickerActivity extends Activity {

	String noteID = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_picker);
		
		noteID = getIntent().getStringExtra(Constants.NOTE_ID);
	}

	public void pickColor(View v) {
		Intent resultIntent = new Intent();
		// The tapped view's tag is sent as the color; noteID stays null if no ID came in.
		resultIntent.putExtra(Constants.COLOR_PICKED, String.valueOf(v.getTag()));
		resultIntent.putExtra(Constants.NOTE_ID, noteID);
		
		ColorPickerActivity.this.setResult(RESULT_OK, resultIntent);
        ColorPickerActivity.this.finish();        		
		}
}
