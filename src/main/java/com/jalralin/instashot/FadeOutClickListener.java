/*
 * Keeps the dialog's fade-out checkbox and the video view's fade-out flag in step: each click
 * inverts the box and passes the new value to the video view.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import videoeditor.video.star.videostars.R;

// Toggles the fade-out checkbox of the dialog and applies it to the video.
final class FadeOutClickListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    FadeOutClickListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CheckBox fadeoutCheckBox = (CheckBox) dialog
                .findViewById(R.id.fade_out_checkbox);

        // This reads the state before the click, so an unchecked box becomes checked and fade-out
        // is turned on, and the reverse.
        if (!fadeoutCheckBox.isChecked()) {
            fadeoutCheckBox.setChecked(true);
            activity.videoView.setFadeOut(true);
        } else {
            fadeoutCheckBox.setChecked(false);
            activity.videoView.setFadeOut(false);
        }
    }
}
