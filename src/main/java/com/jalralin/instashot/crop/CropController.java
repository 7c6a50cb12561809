/*
 * Sets up the crop highlight for a CropImageView. createHighlight makes the HighlightView and
 * setImage provides the bitmap, in either order, since setup waits until both exist. Each call to
 * setup or to setAspectRatio rebuilds the crop rectangle from scratch, centred in the bitmap.
 * release detaches the highlight from the view and drops both references.
 */
package com.jalralin.instashot.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Keeps the crop highlight of a CropImageView: with an aspect ratio it is the largest centred
 * rectangle of that ratio in the image, and keeps the ratio while dragged; a ratio of zero or
 * less means a free rectangle starting on the whole image.
 */
public final class CropController {
    private final CropImageView imageView;
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;
    public HighlightView highlightView;

    /**
     * The context is not stored.
     */
    public CropController(Context context, CropImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Replaces any earlier highlight with a new, enabled one; the previous drag state is lost.
     */
    public final void createHighlight(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.highlightView = new HighlightView(this.imageView);
        this.highlightView.enabled = true;
        setupHighlight();
    }

    public final void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageView.setImageBitmap(bitmap);
        setupHighlight();
    }

    /**
     * Changing the ratio resets the crop to the new centred rectangle and discards any user
     * adjustment.
     */
    public final void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        setupHighlight();
    }

    /**
     * The highlight is shown only once it has an image to lie on.
     */
    private void setupHighlight() {
        if (this.highlightView == null || this.bitmap == null) {
            return;
        }
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        boolean keepAspect = this.aspectX > 0 && this.aspectY > 0;
        float cropWidth = width;
        float cropHeight = height;
        if (keepAspect) {
            // The products are widened to long so large sizes cannot overflow. A 4000 by 3000
            // bitmap at 1:1 has 4000 > 3000, so cropWidth becomes 3000 and left becomes 500.
            if ((long) width * this.aspectY > (long) height * this.aspectX) {
                cropWidth = (float) height * this.aspectX / this.aspectY;
            } else {
                cropHeight = (float) width * this.aspectY / this.aspectX;
            }
        }
        float left = (width - cropWidth) / 2.0f;
        float top = (height - cropHeight) / 2.0f;
        // The bounds are the whole bitmap in image coordinates, the current base matrix maps them
        // to the view, and the circle flag is always false here.
        this.highlightView.setup(this.imageView.getBaseMatrix(), new Rect(0, 0, width, height),
                new RectF(left, top, left + cropWidth, top + cropHeight), false, keepAspect);
        this.imageView.setHighlightView(this.highlightView);
    }

    /**
     * After release, setImage or setAspectRatio do nothing until createHighlight is called again.
     */
    public final void release() {
        this.imageView.setHighlightView(null);
        this.highlightView = null;
        this.bitmap = null;
    }
}
