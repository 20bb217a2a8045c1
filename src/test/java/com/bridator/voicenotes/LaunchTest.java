/*
 * Robolectric tests of the first screen. The launcher intent must resolve to MainActivity.
 * MainActivity must show the EULA dialog, the ad view and the notes grid, newest update first, on
 * the default background. Accepting the EULA stores the eula_1 preference so the next launch shows
 * no dialog. Cancelling it finishes the activity and stores nothing.
 */
package com.bridator.voicenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 1: the launcher activity starts with the EULA, the ad banner and the notes grid, newest first. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabaseHelper();
    }

    /**
     * Resolves the launcher intent within the app's own package and asserts that the first match
     * is MainActivity. It then runs MainActivity through setup() with that same intent, so a
     * launcher entry pointing elsewhere fails here.
     */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Stores a note with a chosen update date, so sort order can be set without waiting on the
     * clock.
     */
    private static void storeNoteUpdatedAt(String text, String updated) {
        Note note = ActivityHelper.CreateNote(text);
        // MyNote is set again to the raw text, so the stored text is exactly what was passed.
        note.MyNote = text;
        note.MyUpdateDate = updated;
        TestSupport.db().AddNote(note);
    }

    @Test
    public void firstLaunchShowsEulaOnceAndTheGridWithTheDefaultBackground() {
        // As plain strings, "03/01/2025" sorts after "01/02/2026", so a newest-first text sort
        // would list "older" first. The expected order below shows the dates are compared as
        // dates.
        storeNoteUpdatedAt("older", "03/01/2025 09:00:00");
        storeNoteUpdatedAt("newer", "01/02/2026 10:00:00");
        MainActivity main = launch();

        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(eula);
        assertTrue(eula.isShowing());
        assertNotNull(main.findViewById(R.id.adView));
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        TestSupport.idle();
        assertEquals("newer", TestSupport.cellText(main, 0));
        assertEquals("older", TestSupport.cellText(main, 1));
        // This pins the resource id to the same literal that the stored preference is compared
        // with on the next line.
        assertEquals(2131165344, R.drawable.ocean1);
        assertEquals(Integer.valueOf(2131165344), NoteDBHelper.getInstance(main).GetUserPreference().MyBackgroundID);
        // The grid background was built from ocean1, the default when nothing has been picked.
        assertEquals(R.drawable.ocean1, shadowOf(grid.getBackground()).getCreatedFromResId());

        TestSupport.click(eula.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(eula.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("eula_1", false));

        // Clearing the recorded dialogs makes the null check see only what the second launch
        // showed.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingTheEulaClosesTheApp() {
        MainActivity main = launch();
        TestSupport.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("eula_1", false));
    }
}
