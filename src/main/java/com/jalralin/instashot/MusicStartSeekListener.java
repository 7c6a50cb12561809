/*
 * Drives the seek bar that sets where the added music starts. Each progress change moves the audio
 * player's start time, and user drags also show a time label above the bottom layout. The video
 * pauses while the thumb is held and plays again on release, when the new start time is logged and
 * the label hidden.
 */
package com.jalralin.instashot;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.ReportLogger;

import videoeditor.video.star.videostars.R;

final class MusicStartSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoEditActivity activity;

    MusicStartSeekListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        // This also runs for changes made in code, so setting the bar's progress moves the start
        // time as well. The raw progress value goes to setStartTime and formatDuration alike.
        activity.audioPlayer.setStartTime(progress);

        if (fromUser && activity.musicCutTimeText != null) {
            FrameLayout.LayoutParams frameLayoutParams = (android.widget.FrameLayout.LayoutParams) activity.musicCutTimeText
                    .getLayoutParams();
            // The label is placed 64 dp above the bottom layout's current height, recomputed on
            // every drag so it follows that height.
            frameLayoutParams.bottomMargin = AppUtils.dpToPx(activity,
                    64.0F) + activity.findViewById(R.id.bottom_layout).getHeight();
            activity.musicCutTimeText.setLayoutParams(frameLayoutParams);
            activity.musicCutTimeText.bringToFront();
            activity.musicCutTimeText.setText(AppUtils
                    .formatDuration(progress));
            activity.musicCutTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        activity.videoView.pause();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.videoView.play();
        ReportLogger.appendLog((new StringBuilder())
                .append("VideoEditActivity:SetMusicStartTime:")
                .append(activity.audioPlayer.getStartTime()).toString());
        TextView musicCutTextView = (TextView) activity
                .findViewById(R.id.music_cut_bar_time);
        if (musicCutTextView != null) {
            musicCutTextView.setVisibility(View.GONE);
        }
    }
}
