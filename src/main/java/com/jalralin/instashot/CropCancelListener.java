/*
 * Forwards the crop page's cancel click to ImageCropActivity.cancelCrop, holding the activity for
 * the listener's lifetime.
 */
package com.jalralin.instashot;

import android.view.View;

/**
 * Cancel button of the crop page: returns to the editor without a crop.
 */
final class CropCancelListener implements View.OnClickListener {
    final ImageCropActivity activity;

    CropCancelListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cancelCrop();
    }
}
