/*
 * Draws a shape mask centered on the canvas, then paints a frame bitmap only into the area the
 * mask leaves transparent, using the SRC_OUT transfer mode. applyMaskShape loads the shape bitmap
 * by index from MaskResources. The frame bitmap comes from setBackgroundColor, which builds a
 * solid-color bitmap, or from setFrameBitmap. Every bitmap swap and draw locks on MaskItem.class,
 * so one lock is shared by all instances. saveState and restoreState keep the scale, index and
 * enabled flag, and a restore reloads the shape bitmap.
 */
package com.jalralin.instashot.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.dialog.CrashReporter;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.data.MaskResources;

public class MaskItem extends BaseItem {
    // Specify scale for current mask, it will be recovered when save or restore
    // state.
    protected float mMaskScale;

    /**
     * The constructor sets this to true; disable() or a shape index of zero or below clears it.
     */
    protected boolean mMaskShapeEnabled = false;
    private int mMaskShapeIndex = 0;

    protected Bitmap mMaskBitmap;
    protected Bitmap mFrameBitmap;
    /**
     * Holds the last value passed to setBackgroundColor, and -1 until that is called.
     */
    protected int mFrameIndex = -1;

    private android.graphics.Paint mPaint;

    public MaskItem() {
        this.mMaskScale = 0.9f; // Default scale shape
        this.mPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG | android.graphics.Paint.FILTER_BITMAP_FLAG);
        mMaskShapeEnabled = true; // Default is enabled
    }

    @Override
    public final void drawToBitmap(android.graphics.Bitmap destBitmap) {
    }

    /**
     * Rebuilds the frame from the current background color and reloads the shape, but only while
     * enabled; the result is always true.
     */
    public final boolean reapply() {
        if (mMaskShapeEnabled) {
            setBackgroundColor(backgroundColor);
            applyMaskShape(mMaskShapeIndex);
        }
        return true;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        synchronized (MaskItem.class) {
            Bitmap blurBitmap;
            Paint paint = mPaint;
            float maskScale = mMaskScale;

            // The do-while(false) block lets a break skip all drawing when no mask is ready.
            do {
                // Nothing is drawn unless the mask is enabled and its shape is loaded
                if (!mMaskShapeEnabled || !ImageUtils.isBitmapValid(mMaskBitmap)) {
                    break;
                }

                // Draw the mask shape centered on the canvas
                if (ImageUtils.isBitmapValid(mMaskBitmap)) {
                    Bitmap maskBitmap = this.mMaskBitmap;
                    // Ratio of target width to bitmap width: scale 0.9, canvas 1000 px and mask
                    // 500 px give 1.8.
                    float scaleRatio = maskScale * canvas.getWidth()
                            / mMaskBitmap.getWidth();

                    Matrix maskMatrix = new Matrix();
                    int containerWidth = canvas.getWidth() / 2;
                    int containerHeight = canvas.getHeight() / 2;
                    // Translating first centers the unscaled bitmap, and scaling about the canvas
                    // center then keeps it centered at any ratio.
                    maskMatrix.postTranslate(
                            containerWidth - maskBitmap.getWidth() / 2,
                            containerHeight - maskBitmap.getHeight() / 2);
                    maskMatrix.postScale(scaleRatio, scaleRatio, containerWidth,
                            containerHeight);
                    try {
                        canvas.drawBitmap(maskBitmap, maskMatrix, paint);
                    } catch (Exception e) {
                        CrashReporter.report(context, e, "maskBitmap="
                                + maskBitmap);
                    }
                }

                // SRC_OUT keeps frame pixels only where the mask left the canvas transparent, so
                // the frame fills the area outside the shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                // Draw the frame bitmap outside the mask shape
                if (ImageUtils.isBitmapValid(this.mFrameBitmap)) {
                    blurBitmap = this.mFrameBitmap;
                    Rect tempS = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
                    // The frame is mapped onto a square whose side is the larger layout dimension.
                    int confinedSize = Math.max(layoutWidth, layoutHeight);
                    RectF destF = new RectF(0, 0, confinedSize, confinedSize);

                    // Scale the background matrix so the frame fills the canvas width
                    Matrix backgroundMatrix2 = new Matrix(backgroundMatrix);
                    RectF adj1 = new RectF();
                    backgroundMatrix2.mapRect(adj1, destF);
                    // Mapped width of that square against the canvas: a mapped width of 500 on a
                    // 1000 px canvas gives 2.0, so the frame spans the canvas width.
                    float zoomScale = (float) canvas.getWidth() / Math.abs(adj1.left - adj1.right);
                    backgroundMatrix2.postScale(zoomScale, zoomScale);
                    backgroundMatrix2.mapRect(adj1, destF);

                    canvas.save();
                    // After the zoom, adj1 is mapped again, and shifting by its negated corner
                    // moves the mapped square's top-left corner to the origin.
                    canvas.translate(-adj1.left, -adj1.top);
                    canvas.concat(backgroundMatrix2);
                    try {
                        canvas.drawBitmap(blurBitmap, tempS, destF, paint);
                    } catch (Exception e) {
                        CrashReporter.report(context, e, "blurBitmap="
                                + blurBitmap);
                    }
                    // Restore undoes the translate and concat so later drawing uses an untouched
                    // canvas.
                    canvas.restore();
                }
            } while (false);

            return;
        }
    }

    /**
     * Recycles the current frame before replacing it; an invalid argument leaves the frame null,
     * and drawContent then draws only the mask.
     */
    public final void setFrameBitmap(Bitmap bitmap) {
        synchronized (MaskItem.class) {
            if (ImageUtils.isBitmapValid(mFrameBitmap)) {
                mFrameBitmap.recycle();
                mFrameBitmap = null;
            }
            if (ImageUtils.isBitmapValid(bitmap)) {
                mFrameBitmap = Bitmap.createBitmap(bitmap);
            }
        }
    }

    public final void applyMaskShape(int maskShape) {
        synchronized (MaskItem.class) {
            if (ImageUtils.isBitmapValid(mMaskBitmap)) {
                mMaskBitmap.recycle();
                mMaskBitmap = null;
            }
            // An index of zero or below turns the mask off and loads no bitmap, but the index is
            // still kept so it can be saved.
            if (maskShape <= 0) {
                this.mMaskShapeEnabled = false;
                mMaskShapeIndex = maskShape;
            } else {
                this.mMaskShapeEnabled = true;
                mMaskShapeIndex = maskShape;
                // A positive index must lie within MaskResources.maskShapeResIds, or the array
                // access throws.
                int resourceId = MaskResources.maskShapeResIds[mMaskShapeIndex];

                mMaskBitmap = ImageUtils.loadRawBitmap(context, resourceId);
            }
        }
    }

    public final Bitmap getMaskBitmap() {
        return mMaskBitmap;
    }

    public final void setMaskScale(float maskScale) {
        this.mMaskScale = maskScale;
    }

    public final void disable() {
        synchronized (MaskItem.class) {
            mMaskShapeEnabled = false;
        }
    }

    public final boolean isMaskShapeEnabled() {
        return mMaskShapeEnabled;
    }

    public final float getMaskScale() {
        return mMaskScale;
    }

    public final int getMaskShapeIndex() {
        return mMaskShapeIndex;
    }

    @Override
    public final void setBackgroundColor(int color) {
        // The color value is also stored as mFrameIndex, and the solid frame is rebuilt only while
        // the mask is enabled.
        super.setBackgroundColor(color);
        mFrameIndex = color;
        if (mMaskShapeEnabled) {
            synchronized (MaskItem.class) {
                if (ImageUtils.isBitmapValid(mFrameBitmap)) {
                    mFrameBitmap.recycle();
                    mFrameBitmap = null;
                }
                mFrameBitmap = ImageUtils.createColorBitmap(color);
            }
        }
    }

    public final float scaleForWidth(float w) {
        float scaleRatio = 1.0f;
        if (ImageUtils.isBitmapValid(mMaskBitmap)) {
            float maskWidth = mMaskBitmap.getWidth();
            // Same ratio drawContent uses for width w; with no valid mask the result stays 1.0.
            scaleRatio = mMaskScale * w / maskWidth;
        }
        return scaleRatio;
    }

    @Override
    public final void release() {
        // Both bitmaps are recycled and set to null but the enabled flag is kept, so drawContent
        // stops at its validity check.
        synchronized (MaskItem.class) {
            if (ImageUtils.isBitmapValid(mFrameBitmap)) {
                mFrameBitmap.recycle();
                mFrameBitmap = null;
                Logger.e("", "mFrameBitmap is recycled:");
            }

            if (ImageUtils.isBitmapValid(mMaskBitmap)) {
                mMaskBitmap.recycle();
                this.mMaskBitmap = null;
                Logger.e("", "mMaskBitmap is recycled:");
            }
        }
    }

    @Override
    public final void saveState() {
        super.saveState();
        // These keys must match the ones restoreState reads.
        bundle.putFloat("MaskScale", mMaskScale);
        bundle.putInt("MaskShapeIndex", mMaskShapeIndex);
        bundle.putBoolean("MaskShapeEnabled", mMaskShapeEnabled);
    }

    @Override
    public final void restoreState() {
        super.restoreState();
        // Missing keys fall back to the current field values.
        mMaskScale = bundle.getFloat("MaskScale", mMaskScale);
        mMaskShapeIndex = bundle.getInt("MaskShapeIndex", mMaskShapeIndex);
        mMaskShapeEnabled = bundle.getBoolean("MaskShapeEnabled",
                mMaskShapeEnabled);
        if (mMaskShapeEnabled) {
            // Only the shape bitmap is reloaded here; the frame bitmap is not rebuilt by this
            // method.
            applyMaskShape(mMaskShapeIndex);
        }
    }
}
