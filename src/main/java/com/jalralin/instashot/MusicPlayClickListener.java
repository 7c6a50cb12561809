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

    MusicPlayClickListener(VideoEditActivity activity1, ImageView imageView, ImageView imageView1,
                           ImageView imageView2, ImageView imageView3, ImageView imageView4,
                           ImageView imageView5, ImageView imageView6, ImageView imageView7,
                           ImageView imageView8, ImageView imageView9, ImageView imageView10,
                           ImageView imageView11) {
        activity = activity1;
        icon0 = imageView;
        icon1 = imageView1;
        icon2 = imageView2;
        icon3 = imageView3;
        icon4 = imageView4;
        icon5 = imageView5;
        icon6 = imageView6;
        icon7 = imageView7;
        icon8 = imageView8;
        icon9 = imageView9;
        icon10 = imageView10;
        icon11 = imageView11;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 to 11, matching the twelve icons and MUSIC_STYLE_NAMES.
        int index = VideoEditActivity.selectMusicStyle(activity, view);
        boolean isPlaying = false;
        // The player is created lazily and reused across clicks.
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
                // State 5 is treated as playing, so the click pauses.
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

            // Only the playing track shows the active icon; after a pause every icon is inactive.
            int activatedResId = R.drawable.icon_volume;
            int deActivedResId = R.drawable.icon_headphone;

            // change ui
            icon0.setImageResource(isPlaying && index == 0 ? activatedResId
                    : deActivedResId);
            icon1.setImageResource(isPlaying && index == 1 ? activatedResId
                    : deActivedResId);
            icon2.setImageResource(isPlaying && index == 2 ? activatedResId
                    : deActivedResId);
            icon3.setImageResource(isPlaying && index == 3 ? activatedResId
                    : deActivedResId);
            icon4.setImageResource(isPlaying && index == 4 ? activatedResId
                    : deActivedResId);
            icon5.setImageResource(isPlaying && index == 5 ? activatedResId
                    : deActivedResId);
            icon6.setImageResource(isPlaying && index == 6 ? activatedResId
                    : deActivedResId);
            icon7.setImageResource(isPlaying && index == 7 ? activatedResId
                    : deActivedResId);
            icon8.setImageResource(isPlaying && index == 8 ? activatedResId
                    : deActivedResId);
            icon9.setImageResource(isPlaying && index == 9 ? activatedResId
                    : deActivedResId);
            icon10.setImageResource(isPlaying && index == 10 ? activatedResId
                    : deActivedResId);
            icon11.setImageResource(isPlaying && index == 11 ? activatedResId
                    : deActivedResId);
        }
    }
}
