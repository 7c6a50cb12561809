package com.jalralin.instashot;

import android.view.View;

/**
 * 4:3 crop ratio, or 3:4 for a portrait image.
 */
final class Crop4x3Listener implements View.OnClickListener {
    final ImageCropActivity activity;

    Crop4x3Listener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The highlight is the same in both orientations; only the ratio turns.
        activity.highlightRatioIcon(activity.checked4x3);
        // A portrait image gets the ratio turned, e.g. 3:4.
        if (activity.orientationFlag4x3) {
            // With the flag set, the ratio stays 4:3 as named.
            ImageCropActivity.setCropRatio(activity, 4, 3);
        } else {
            ImageCropActivity.setCropRatio(activity, 3, 4);
        }
    }
}
