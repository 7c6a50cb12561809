package com.jalralin.instashot;

import android.view.View;

/**
 * Apply button of the crop page: returns to the editor with the chosen crop.
 */
final class CropApplyListener implements View.OnClickListener {
    final ImageCropActivity activity;

    CropApplyListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The helper is static, so the activity is passed in explicitly.
        ImageCropActivity.applyCrop(activity);
    }
}
