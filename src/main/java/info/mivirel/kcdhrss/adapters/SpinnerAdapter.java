/*
 * Adapts a string array to a Spinner: the closed spinner shows the chosen string in the platform's
 * simple spinner row, and the open list uses the platform's drop-down row.
 */
package info.mivirel.kcdhrss.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A spinner adapter over a fixed array of strings, using the platform's spinner rows.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
