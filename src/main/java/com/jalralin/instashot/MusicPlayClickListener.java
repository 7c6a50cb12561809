/*
 * Serves the preview buttons of a list of bundled music styles. A click maps the view to a style
 * index and builds the path of that style's mp3 in the app's sound folder. It then pauses, resumes
 * or replaces the track on one preview player held by the activity. Afterwards all twelve icons
 * are redrawn, so only the clicked row shows the active icon, and only while it plays.
 */
package com.jalralin.instashot;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.common.AudioPlayer;
import com.jalralin.instashot.data.MaskResources;

import videoeditor.video.star.videostars.R;

// Previews a bundled music track and updates the track icons.
final class MusicPlayClickListener implements View.OnClickListener {
    final VideoEditActivity activity;
    /**
     * iconN belongs to style index N; the redraw below compares each icon's number with the
     * clicked index.
     */
    final ImageView icon0;
    final ImageView icon1;
    final ImageView icon2;
    final ImageView icon3;
    final ImageView icon4;
    final ImageView icon5;
    final ImageView icon6;
    final ImageView icon7;
    final ImageView icon8;
    final ImageView icon9;
    final ImageView icon10;
    final ImageView icon11;

    MusicPlayClickListener(VideoEditActivity activity, ImageView icon0, ImageView icon1,
                           ImageView icon2, ImageView icon3, ImageView icon4,
                           ImageView icon5, ImageView icon6, ImageView icon7,
                           ImageView icon8, ImageView icon9, ImageView icon10,
                           ImageView icon11) {
        this.activity = activity;
        this.icon0 = icon0;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.icon5 = icon5;
        this.icon6 = icon6;
        this.icon7 = icon7;
        this.icon8 = icon8;
        this.icon9 = icon9;
        this.icon10 = icon10;
        this.icon11 = icon11;
    }

    @Override
    public final void onClick(View view) {
        int index = VideoEditActivity.selectMusicStyle(activity, view);
        boolean isPlaying = false;
        // The preview player is created on the first click and reused afterwards, so later clicks
        // can compare its current data source.
        if (activity.musicTrack == null) {
            activity.musicTrack = new AudioPlayer(activity);
        }

        if (activity.musicTrack != null) {
            String path = AppUtils.getSoundDir(activity)
                    + "/" + MaskResources.musicStyleNames[index] + ".mp3";
            Uri tempUri = AppUtils.fileToUri(path);
            Uri trackDataSource = activity.musicTrack.getDataSource();
            // check if same track
            if (trackDataSource != null && trackDataSource.toString().equals(tempUri.toString())) {
                // Only state 5 pauses. Any other value from getState starts the track and marks it
                // as playing.
                if (activity.musicTrack.getState() == 5) {
                    //playing to pause
                    activity.musicTrack.pause();
                } else {
                    //restarted.
                    activity.musicTrack.start();
                    isPlaying = true;
                }
            } else {
                //replace with new track.
                activity.musicTrack.reset();
                activity.musicTrack.setDataSource(tempUri);
                activity.musicTrack.prepare();

                activity.musicTrack.start();
                isPlaying = true;
            }

            int activatedResId = R.drawable.icon_volume;
            int inactiveResId = R.drawable.icon_headphone;

            // change ui
            icon0.setImageResource(isPlaying && index == 0 ? activatedResId
                    : inactiveResId);
            icon1.setImageResource(isPlaying && index == 1 ? activatedResId
                    : inactiveResId);
            icon2.setImageResource(isPlaying && index == 2 ? activatedResId
                    : inactiveResId);
            icon3.setImageResource(isPlaying && index == 3 ? activatedResId
                    : inactiveResId);
            icon4.setImageResource(isPlaying && index == 4 ? activatedResId
                    : inactiveResId);
            icon5.setImageResource(isPlaying && index == 5 ? activatedResId
                    : inactiveResId);
            icon6.setImageResource(isPlaying && index == 6 ? activatedResId
                    : inactiveResId);
            icon7.setImageResource(isPlaying && index == 7 ? activatedResId
                    : inactiveResId);
            icon8.setImageResource(isPlaying && index == 8 ? activatedResId
                    : inactiveResId);
            icon9.setImageResource(isPlaying && index == 9 ? activatedResId
                    : inactiveResId);
            icon10.setImageResource(isPlaying && index == 10 ? activatedResId
                    : inactiveResId);
            icon11.setImageResource(isPlaying && index == 11 ? activatedResId
                    : inactiveResId);
        }
    }
}
