/*
 * Applies a music style chosen in a dialog. The clicked view is mapped to an index, that style's
 * name is stored on the activity, and then the dialog closes and the stored style is applied.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

import com.jalralin.instashot.data.MaskResources;

// Picks a bundled music style and applies it.
final class AudioOptionClickListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    AudioOptionClickListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        activity.currentMusicStyleName = MaskResources.musicStyleNames[VideoEditActivity
                .selectMusicStyle(activity, view)];
        dialog.dismiss();
        VideoEditActivity.applyMusicStyle(activity, activity.currentMusicStyleName);
    }
}
