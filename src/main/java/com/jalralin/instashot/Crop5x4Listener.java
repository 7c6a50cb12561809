package com.jalralin.instashot;

import android.view.View;

/**
 * 5:4 crop ratio, or 4:5 for a portrait image.
 */
final class Crop5x4Listener implements View.OnClickListener {
    final ImageCropActivity activity;

    Crop5x4Listener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The highlight is the same in both orientations; only the ratio turns.
        activity.highlightRatioIcon(activity.checked5x4);
        // A portrait image gets the ratio turned, e.g. 4:5.
        if (activity.orientationFlag5x4) {
            // With the flag set, the ratio stays 5:4 as named.
            ImageCropActivity.setCropRatio(activity, 5, 4);
        } else {
            ImageCropActivity.setCropRatio(activity, 4, 5);
        }
    }
}
