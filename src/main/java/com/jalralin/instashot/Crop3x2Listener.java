package com.jalralin.instashot;

import android.view.View;

/**
 * 3:2 crop ratio, or 2:3 for a portrait image.
 */
final class Crop3x2Listener implements View.OnClickListener {
    final ImageCropActivity activity;

    Crop3x2Listener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The highlight is the same in both orientations; only the ratio turns.
        activity.highlightRatioIcon(activity.checked3x2);
        // A portrait image gets the ratio turned, e.g. 2:3.
        if (activity.orientationFlag3x2) {
            // With the flag set, the ratio stays 3:2 as named.
            ImageCropActivity.setCropRatio(activity, 3, 2);
        } else {
            ImageCropActivity.setCropRatio(activity, 2, 3);
        }
    }
}
