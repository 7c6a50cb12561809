package com.jalralin.instashot;

import android.view.View;

/**
 * Original: a free crop rectangle, starting on the whole image.
 */
final class CropOriginalListener implements View.OnClickListener {
    final ImageCropActivity activity;

    CropOriginalListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.highlightRatioIcon(activity.originalChecked);
        // No ratio: a free rectangle starting on the whole image.
        ImageCropActivity.setCropRatio(activity, -1, -1);
    }
}
