package com.bridator.voicenotes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Simple comparator used for descending sort order.
 */

class StringDateComparator implements Comparator<Note> {
    /**
     * The newest update date comes first. A date that cannot be parsed keeps the current time, so
     * it sorts as newest.
     */
    @Override
    public int compare(Note a, Note b) {
        Date one = new Date();
        Date two = new Date();
        SimpleDateFormat fmt = null;

        try {
            fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
            one = fmt.parse(a.MyUpdateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Parsed on its own, so an unparsable first date leaves the second one read.
        try {
            two = fmt.parse(b.MyUpdateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1 * one.compareTo(two);
    }
}
