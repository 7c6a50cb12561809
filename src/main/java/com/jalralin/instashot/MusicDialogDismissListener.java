package com.jalralin.instashot;

import android.content.DialogInterface;

import com.jalralin.instashot.ga.StepReporter;

/**
 * When the music dialog closes, a built-in track still previewing stops and its player goes.
 */
final class MusicDialogDismissListener implements DialogInterface.OnDismissListener {
    final VideoEditActivity activity;

    MusicDialogDismissListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Null when no built-in track was previewed.
        if (activity.musicTrack != null) {
            activity.musicTrack.release();
            // Cleared so a released player is never used again.
            activity.musicTrack = null;
        }
        StepReporter.reportScreenOut("Music_Choose_Dlg");
    }
}
