package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.EventLogger;

/**
 * The reselect button of the music edit bar opens the music dialog again.
 */
final class ReselectMusicListener implements View.OnClickListener {
    final VideoEditActivity activity;

    ReselectMusicListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Logged under Music as Reselect before the music dialog opens again.
        EventLogger.logEvent(activity, "VideoEdit", "Music", "Reselect");
        activity.showChooseMusicDialog();
    }
}
