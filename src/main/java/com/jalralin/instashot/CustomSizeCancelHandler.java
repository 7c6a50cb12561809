package com.jalralin.instashot;

import android.content.DialogInterface;

import com.jalralin.dialog.EventLogger;

/**
 * Custom size dialog left with the back key; the dismiss listener does the rest.
 */
final class CustomSizeCancelHandler implements DialogInterface.OnCancelListener {
    final VideoEditActivity activity;

    CustomSizeCancelHandler(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This only logs; the dismiss that follows a cancel hides the keyboard and may reopen the
        // quality dialog.
        EventLogger.logEvent(activity, "VideoEdit", "Save/ChooseCustomQuality", "KeyBack");
    }
}
