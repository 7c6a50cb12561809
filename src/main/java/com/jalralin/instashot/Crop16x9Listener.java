package com.jalralin.instashot;

import android.view.View;

/**
 * 16:9 crop ratio, or 9:16 for a portrait image.
 */
final class Crop16x9Listener implements View.OnClickListener {
    final ImageCropActivity activity;

    Crop16x9Listener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The highlight is the same in both orientations; only the ratio turns.
        activity.highlightRatioIcon(activity.checked16x9);
        // A portrait image gets the ratio turned, e.g. 9:16.
        if (activity.orientationFlag16x9) {
            // With the flag set, the ratio stays 16:9 as named.
            ImageCropActivity.setCropRatio(activity, 16, 9);
        } else {
            ImageCropActivity.setCropRatio(activity, 9, 16);
        }
    }
}
