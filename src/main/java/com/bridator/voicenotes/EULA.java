package com.bridator.voicenotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * EULA.java
 * A class used to display and manage the EULA in an application (activity).
 *
 */
public class EULA {
 
	/**
	 * The stored flag key is this prefix plus "1". Changing either makes every user see the EULA
	 * again.
	 */
	private String EULA_PREFIX = "eula_";
    private Activity mActivity;
    
    public EULA(Activity context) {
        mActivity = context;
    }
    
    /**
     * Get the PackageInfo class, giving information about the application's own package.
     *@return PackageInfo The package information object, or null if it was not found
     *
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        // If the package is not found, the error is printed and null is returned.
        try {
        	packageInfo = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
 
    /**
     * Displays the EULA if necessary. This method should be called from the onCreate()
     * method of your main Activity.
     */
    public void show() {
        // The key suffix is fixed and is not taken from the app version, so a new version does not
        // show the EULA again.
        final String eulaKey = EULA_PREFIX + "1";
        PackageInfo versionInfo = getPackageInfo();
        
        // The eulaKey is the key used to determine whether the application
        // displays the EULA.
        
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(mActivity);
        
        // Get the value of the selected shared preferences element, in this case, the "eula_1"
        // element.
        boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
        // The EULA is shown until the user has accepted it.
        if(!hasBeenShown){
            // The version name appears only in the title.
            String appName = mActivity.getString(R.string.app_name) + " - v" + versionInfo.versionName;
            
            // Set a title using the app name and package version what the user will first encounter is the EULA!
            String title = appName + "\nEnd User License Agreement";
            
            //Includes the updates as well so users know what changed.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_DARK);
            
            // Create LinearLayout to insert into the ScrollView.
            LinearLayout insertLayout = new LinearLayout(mActivity);
            insertLayout.setOrientation(LinearLayout.VERTICAL);
            
            // Define the Title TextView of the EULA.
            TextView insertTitle = new TextView(mActivity);
            insertTitle.setText(title);
            insertTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            insertTitle.setTextSize(20); // title size
            insertTitle.setTextColor(mActivity.getResources().getColor(R.color.greendark));
                        
            // Define the main TextView of the EULA. The EULA message and updates.
            TextView insertMain = new TextView(mActivity);
            // The updates text comes first, then a newline, then the EULA text.
            insertMain.setText(mActivity.getString(R.string.updates) + "\n" + mActivity.getString(R.string.eula));
            insertMain.setGravity(Gravity.LEFT);
            insertMain.setTextSize(17);
            insertMain.setTextColor(mActivity.getResources().getColor(R.color.green));
            // Left padding of 40 indents the body text against 5 on the other sides.
            insertMain.setPadding(40, 5, 5, 5);
            
            // Create ScrollView to put the main EULA & updates in, so users can scroll to read all info. The insertMain 
            // TextView is associated in the ScrollView instance.
            ScrollView insertScrollView = new ScrollView(mActivity);
            // A ScrollView holds only one direct child. Only the main text goes inside, so the
            // title stays fixed while the text scrolls.
            insertScrollView.addView(insertMain);
            
            // Add the Title and Main EULA text to the LinearLayout as children.
            insertLayout.addView(insertTitle);
            insertLayout.addView(insertScrollView);
            
            // Now stick our master layout (LinearLayout) into the dialog.
            //
            builder.setView(insertLayout);
            
            // Only OK stores the flag. commit writes synchronously, so the flag is saved before
            // the dialog closes.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Mark this version as read.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(eulaKey, true);
                            editor.commit();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Close the activity as they have declined the EULA
                            mActivity.finish();
                        }
                         
                    });
            // Returning true consumes every key except HOME, so BACK cannot close the dialog.
            // setCancelable(false) also blocks cancelling by BACK or by touching outside.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // This is a "solid" dialog, meaning that they cannot simple hit back to exit the dialog. 
                	// For our case, this means that the agreement must be read before using the application.
                	if (keyCode == KeyEvent.KEYCODE_HOME) {
                        return false;
                    } else {
                        return true;
                    }
                }
            });
            //Disallow cancelling
            builder.setCancelable(false);
            //Create the dialog
            builder.show();
        }
    }
 
}
