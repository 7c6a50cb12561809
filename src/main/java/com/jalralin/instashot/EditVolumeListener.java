package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.EventLogger;

/**
 * The volume button of the music edit bar opens the volume dialog.
 */
final class EditVolumeListener implements View.OnClickListener {
    final VideoEditActivity activity;

    EditVolumeListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The event is logged on every tap, before the dialog opens.
        EventLogger.logEvent(activity, "VideoEdit", "Music", "EditVolume");
        activity.showMusicVolumeDialog();
    }
}
