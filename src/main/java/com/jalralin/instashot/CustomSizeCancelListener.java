/*
 * Logs a Cancel event for the custom size dialog, then dismisses the dialog it was built with. The
 * back-key path is logged as KeyBack by CustomSizeCancelHandler.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

import com.jalralin.dialog.EventLogger;

/**
 * Cancel button of the custom size dialog.
 */
final class CustomSizeCancelListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    CustomSizeCancelListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent(activity, "VideoEdit", "Save/ChooseCustomQuality", "Cancel");
        dialog.dismiss();
    }
}
