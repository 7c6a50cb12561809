/*
 * Reads the activity's result path and screen width, does the decoding on the calling thread, and
 * posts only the final setImageBitmap to the UI thread. A missing path or an invalid bitmap ends
 * the run quietly, leaving the thumbnail unchanged.
 */
package com.jalralin.instashot;

import android.graphics.Bitmap;
import android.net.Uri;

import com.jalralin.dialog.ImageUtils;

import java.io.File;

/**
 * Decodes a small copy of the saved image off the UI thread and shows it in the page's thumbnail.
 */
final class ThumbnailLoader implements Runnable {
    final ResultPageActivity activity;

    ThumbnailLoader(ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.resultPath == null) {
            return;
        }
        // The screen width is passed as both the requested width and height, so a 1080 px wide
        // screen asks for a 1080 by 1080 bound.
        int size = activity.getResources().getDisplayMetrics().widthPixels;
        final Bitmap bitmap = ImageUtils.decodeSampledBitmap(activity, size, size,
                Uri.fromFile(new File(activity.resultPath)));
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null thumbnail view skips the update instead of throwing.
                if (activity.thumbnail != null) {
                    activity.thumbnail.setImageBitmap(bitmap);
                }
            }
        });
    }
}
