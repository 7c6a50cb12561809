/*
 * Marks the 1:1 icon and fixes the crop at a square; unlike the other ratios, there is no portrait
 * variant to choose.
 */
package com.jalralin.instashot;

import android.view.View;

/**
 * 1:1 crop ratio.
 */
final class Crop1x1Listener implements View.OnClickListener {
    final ImageCropActivity activity;

    Crop1x1Listener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.highlightRatioIcon(activity.checked1x1);
        ImageCropActivity.setCropRatio(activity, 1, 1);
    }
}
