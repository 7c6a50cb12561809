package com.jalralin.instashot;

import android.view.View;

/**
 * Back button of the tag history: closes it without choosing an entry.
 */
final class HistoryBackListener implements View.OnClickListener {
    final HistoryTagAcitivity activity;

    HistoryBackListener(HistoryTagAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Nothing is returned to the caller, so it sees the history closed without a choice.
        activity.finish();
    }
}
