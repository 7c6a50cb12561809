/*
 * Loads the crop page's bitmap on a worker thread and posts the result to the UI thread. There it
 * hides the progress layout, shows a toast on failure, or highlights the original-ratio icon and
 * applies the starting crop ratio.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.AppUtils;

import videoeditor.video.star.videostars.R;

/**
 * Decodes the crop page's image off the main thread, then
 * on the main thread hides the progress, shows the image and starts on the original, free crop.
 */
final class CropImageLoader implements Runnable {
    final ImageCropActivity activity;

    CropImageLoader(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runs on the calling thread; the boolean it returns is treated as a failure flag.
        final boolean failed = activity.initOriginalBitmap();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have been destroyed while the decode ran; in that case no view
                // is touched.
                if (activity.isDestroyed) {
                    return;
                }
                if (activity.progressLayout != null) {
                    activity.progressLayout.setVisibility(View.GONE);
                }
                if (failed) {
                    AppUtils.showToast(activity, activity.getString(R.string.open_image_failed_hint));
                    return;
                }
                activity.highlightRatioIcon(activity.originalChecked);
                // The crop starts with the ratio pair -1, -1, together with the original icon
                // highlighted.
                ImageCropActivity.setCropRatio(activity, -1, -1);
            }
        });
    }
}
