package com.drasavio.psk31;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The logbook list's adapter: each map of the list fills one row of the given layout, key by key
 * into the views of the same position in to.
 */
class SpecialAdapter extends SimpleAdapter {

    public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                          String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
