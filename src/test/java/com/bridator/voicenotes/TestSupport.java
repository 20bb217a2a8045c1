package com.bridator.voicenotes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

/**
 * NoteDBHelper keeps one helper for the whole process; each Robolectric test has its own
 * application and files, so the helper is dropped after each test.
 */
final class TestSupport {

    private TestSupport() {
    }

    static void resetDatabaseHelper() throws Exception {
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        NoteDBHelper helper = (NoteDBHelper) instance.get(null);
        if (helper != null)
            helper.close();
        instance.set(null, null);
    }

    /** Clicks the view and runs what the click posted to the main thread. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
