package com.bridator.voicenotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, from a fixed launch count on, asks the user to rate the app
 * until the user rates it or refuses.
 */
public class AppRater {

	private static final String PREFS_NAME = "apprater";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false))
			return;

		int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
		prefs.edit().putInt(KEY_LAUNCH_COUNT, launchCount).commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT)
			showRateDialog(activity, prefs);
	}

	private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
		// Rating and refusing both end the asking; Later leaves it for the next launch.
		final DialogInterface.OnClickListener stopAsking = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				}
			}
		};

		new AlertDialog.Builder(activity)
				.setTitle("Rate " + activity.getString(R.string.app_name))
				.setMessage("If you enjoy " + activity.getString(R.string.app_name)
						+ ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", stopAsking)
				.setNeutralButton("Later", null)
				.setNegativeButton("No, thanks", stopAsking)
				.show();
	}
}
