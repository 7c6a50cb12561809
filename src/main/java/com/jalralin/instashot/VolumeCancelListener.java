/*
 * The cancel button logs the choice, sets the video and music players back from the activity's two
 * backup fields, then closes the dialog.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

import com.jalralin.dialog.EventLogger;

/**
 * Cancel of the volume dialog puts back the volumes copied when it opened.
 */
final class VolumeCancelListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    VolumeCancelListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent(activity, "VideoEdit", "Music", "Volume/Cancel");
        // Each player is restored from its own backup field.
        activity.videoView.setVolume(activity.backupVideoVolume);
        activity.audioPlayer.setVolume(activity.backupMusicVolume);
        dialog.dismiss();
    }
}
