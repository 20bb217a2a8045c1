package com.bridator.voicenotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 17: a contact's phone entries in a grid; a tap returns the number with the note. */
@RunWith(RobolectricTestRunner.class)
public class ShareNoteActivityTest {

    @Test
    public void tappedEntryReturnsItsNumberAndTheNote() {
        Intent intent = new Intent(TestSupport.context(), ShareNoteActivity.class)
                .putStringArrayListExtra(Constants.PHONE_LIST, new ArrayList<>(Arrays.asList("Home---5550100", "Mobile---5551234")))
                .putExtra(Constants.CONTACT_NAME, "Ann")
                .putExtra(Constants.NOTE_DATA, "Buy milk");
        ShareNoteActivity share = Robolectric.buildActivity(ShareNoteActivity.class, intent).setup().get();
        TestSupport.idle();

        assertEquals("Contacts for: Ann", ((TextView) share.findViewById(R.id.textContactName)).getText().toString());
        GridView grid = (GridView) share.findViewById(R.id.contactGrid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Mobile---5551234", ((TextView) grid.getChildAt(1)).getText().toString());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertEquals("5551234", shadowOf(share).getResultIntent().getStringExtra(Constants.SELECTED_PHONE));
        assertEquals("Buy milk", shadowOf(share).getResultIntent().getStringExtra(Constants.NOTE_DATA));
    }
}
