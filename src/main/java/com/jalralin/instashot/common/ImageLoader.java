package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.dialog.ImageUtils;

/**
 * Decodes images off the main thread at most at the given size and hands the bitmaps, in the
 * order of their URIs, to the callback on the main thread. A URI that cannot be decoded gives null
 * in its place.
 */
public final class ImageLoader {

    public interface LoadCallback {
        void onImagesLoaded(Bitmap[] bitmaps);
    }

    private final Context context;
    private final int maxWidth;
    private final int maxHeight;
    private final LoadCallback callback;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context, int maxWidth, int maxHeight, LoadCallback callback) {
        this.context = context;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.callback = callback;
    }

    public final void loadImages(final Uri[] uris) {
        // Each call starts its own thread and nothing is queued or cancelled. Results of
        // overlapping calls can therefore arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty uri array still ends in a callback, with an empty array.
                final Bitmap[] bitmaps = new Bitmap[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    // The larger limit is always passed first, so a 720×1280 and a 1280×720 loader
                    // both pass 1280, 720.
                    bitmaps[i] = ImageUtils.decodeSampledBitmap(context, Math.max(maxWidth, maxHeight),
                            Math.min(maxWidth, maxHeight), uris[i]);
                }
                // The callback runs on the main thread, after every uri has been tried.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImagesLoaded(bitmaps);
                    }
                });
            }
        }).start();
    }
}
