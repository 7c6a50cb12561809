package com.jalralin.instashot;

import android.content.DialogInterface;

import com.jalralin.instashot.ga.StepReporter;

/**
 * When the volume dialog closes its icons are let go, so updateVolumeIcons no longer touches
 * them.
 */
final class VolumeDialogDismissListener implements DialogInterface.OnDismissListener {
    final VideoEditActivity activity;

    VolumeDialogDismissListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Runs however the dialog closes, so the icon references are dropped with the dialog and
        // the screen-out step is reported.
        VideoEditActivity.clearVideoVolumeIcon(activity);
        VideoEditActivity.clearMusicVolumeIcon(activity);
        StepReporter.reportScreenOut("Music_Volume_Dlg");
    }
}
