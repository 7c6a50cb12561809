package com.jalralin.instashot;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The OK button of the launcher's "video not supported" dialog (a video widget launch on a device
 * whose codec check failed): closes the dialog and the launcher, which forwards nowhere.
 */
final class VideoNotSupportedListener implements DialogInterface.OnClickListener {
    final Activity activity;

    VideoNotSupportedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the activity finishes, so it does not outlive the
        // activity.
        dialog.dismiss();
        activity.finish();
    }
}
