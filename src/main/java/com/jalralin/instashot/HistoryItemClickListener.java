package com.jalralin.instashot;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped history entry is returned to the caller as the chosen tags.
 */
final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    final HistoryTagAcitivity activity;

    HistoryItemClickListener(HistoryTagAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries of this list must be Strings; any other item type fails the cast.
        HistoryTagAcitivity.returnSelectedTag(activity, (String) parent.getItemAtPosition(position));
    }
}
