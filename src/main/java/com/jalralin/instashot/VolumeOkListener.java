package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

import com.jalralin.dialog.EventLogger;

/**
 * OK of the volume dialog keeps the video and music volumes as set.
 */
final class VolumeOkListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    VolumeOkListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent(activity, "VideoEdit", "Music", "Volume/Ok");
        // Only OK marks the edit as needing a save; the volumes stay as the sliders left them.
        VideoEditActivity.markNeedSave(activity);
        dialog.dismiss();
    }
}
