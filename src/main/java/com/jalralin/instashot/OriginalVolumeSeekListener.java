/*
 * Sets the video's own sound level from the bar. On user changes, the video view's volume becomes
 * progress / 100 (80 gives 0.8) and the volume icons are refreshed; the final volume is logged
 * when the thumb is released.
 */
package com.jalralin.instashot;

import android.widget.SeekBar;

import com.jalralin.dialog.ReportLogger;

// Original video volume seek bar listener.
final class OriginalVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoEditActivity activity;

    OriginalVolumeSeekListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        // Changes made in code are skipped, so setting the bar's position does not touch the video
        // volume.
        if (fromUser) {
            activity.videoView.setVolume(progress / 100f);
            activity.updateVolumeIcons();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        ReportLogger.appendLog((new StringBuilder())
                .append("VideoEditActivity:SetOrgVolume:")
                .append(activity.videoView.getVolume()).toString());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }
}
