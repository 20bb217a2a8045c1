/*
 * Shows the images from ActivityHelper.GetBackgroundImages in a grid and, on a tap, returns that
 * image's drawable id under Constants.SELECTED_BACKGROUND with RESULT_OK, then closes. The array
 * field is filled in onCreate and read by both the adapter and the click listener, so each grid
 * position indexes the same array.
 */
package com.bridator.voicenotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the background images and returns the drawable id of the one tapped.
 */
public class BackgroundPickerActivity extends Activity {

	private Integer[] backgroundImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background_picker);

		backgroundImages = ActivityHelper.GetBackgroundImages();

		GridView gridview = (GridView) findViewById(R.id.backgroundGrid);
		// Resource id 0 is passed because getView builds every cell itself and never inflates the
		// adapter's own layout.
		gridview.setAdapter(new ArrayAdapter<Integer>(this, 0, backgroundImages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused, and every property including the image is set again,
				// so a reused cell never keeps another position's picture.
				ImageView image = (convertView == null) ? new ImageView(getContext()) : (ImageView) convertView;
				// Each cell fills its column and is 300 pixels high; CENTER_CROP fills that box by
				// cropping, not stretching.
				image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageResource(backgroundImages[position]);
				return image;
			}
		});
		gridview.setOnItemClickListener(backgroundClicked);
	}

	AdapterView.OnItemClickListener backgroundClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(Constants.SELECTED_BACKGROUND, backgroundImages[position].intValue());
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	};
}
