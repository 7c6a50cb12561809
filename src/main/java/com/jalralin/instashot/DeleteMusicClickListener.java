/*
 * Removes the music added to the video. It clears the stored path and URI, swaps the music panel
 * for the toolbar and button fragments, detaches the player from the video view, releases it,
 * marks the project for saving and leaves music edit mode.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.instashot.common.AudioPlayer;
import com.jalralin.instashot.ga.StepReporter;

final class DeleteMusicClickListener implements View.OnClickListener {
    final VideoEditActivity activity;

    DeleteMusicClickListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View deleteButton) {
        EventLogger.logEvent(activity, "VideoEdit", "Music", "Delete");
        activity.musicFilePath = null;
        activity.musicUri = null;

        // hide the music edit panel.
        activity.musicEditLayout.setVisibility(View.GONE);
        activity.setFragmentVisible("ToolbarFragment",true);
        activity.setFragmentVisible("ButtonFragment",true);

        if (activity.videoView != null) {
            // The volume is reset to 1.0 so the video's own sound plays at full level once the
            // music is gone.
            activity.videoView.setAudioPlayer((AudioPlayer) null);
            activity.videoView.setVolume(1.0f);
        }

        if (activity.audioPlayer != null) {
            activity.audioPlayer.release();
        }

        VideoEditActivity.markNeedSave(activity);

        // leave music edit mode.
        activity.editState = -1;
        VideoEditActivity.clearMusicEditing(activity);

        StepReporter.reportScreenOut("Music_Edit");
    }
}
