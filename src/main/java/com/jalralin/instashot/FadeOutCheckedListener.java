package com.jalralin.instashot;

import android.widget.CompoundButton;

/**
 * The fade-out check box turns the player's fade-out over the last 3 s on or off.
 */
final class FadeOutCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final VideoEditActivity activity;

    FadeOutCheckedListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Takes effect on the player at once; the check state is not stored here.
        activity.videoView.setFadeOut(isChecked);
    }
}
