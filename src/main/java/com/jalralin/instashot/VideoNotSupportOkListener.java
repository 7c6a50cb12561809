package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

/**
 * The OK button of the main screen's "video not supported" dialog: it only closes the dialog.
 */
final class VideoNotSupportOkListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    VideoNotSupportOkListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
