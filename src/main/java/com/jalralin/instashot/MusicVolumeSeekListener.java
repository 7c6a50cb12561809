/*
 * Links the music volume seek bar to the audio player. User moves set the volume to progress /
 * 100, so 50 gives 0.5, and refresh the volume icons. The final volume is logged on release.
 */
package com.jalralin.instashot;

import android.widget.SeekBar;

import com.jalralin.dialog.ReportLogger;

final class MusicVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoEditActivity activity;

    MusicVolumeSeekListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        // Changes made in code are ignored, so only the user changes the player's volume.
        if (fromUser) {
            activity.audioPlayer.setVolume(progress / 100f);
            activity.updateVolumeIcons();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        ReportLogger.appendLog((new StringBuilder())
                .append("VideoEditActivity:SetMusicVolume:")
                .append(activity.audioPlayer.getVolume()).toString());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }
}
