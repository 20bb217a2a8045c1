package com.bridator.voicenotes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each entry of a string list, such as "Mobile---5551234", as a grid cell with its text.
 */
public class SimpleArrayListAdapter extends ArrayAdapter<String> {

    public SimpleArrayListAdapter(Context aContext, ArrayList<String> entries) {
        super(aContext, android.R.layout.simple_list_item_1, entries);
    }
}
