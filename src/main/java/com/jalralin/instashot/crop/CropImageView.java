/*
 * Keeps one base matrix that fitImage recomputes whenever the bitmap or the view size changes, and
 * copies it into the HighlightView so the crop rectangle stays over the same image pixels. Touches
 * go to the highlight only once one is set. A drag passes resizeCrop the handle chosen at
 * touch-down and the movement since the previous event.
 */
package com.jalralin.instashot.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the bitmap to crop fitted and centred in the view, draws the crop highlight over it and
 * routes drags to the highlight: the middle third moves it, the other cells move their edges.
 */
public class CropImageView extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private Bitmap bitmap;
    private HighlightView highlightView;
    /**
     * A value of 1 means no handle is held, so moves are ignored; it is reset to 1 when the touch
     * ends.
     */
    private int motionEdge = 1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        fitImage();
    }

    /**
     * The matrix that maps the bitmap into the view.
     */
    public final Matrix getBaseMatrix() {
        return this.baseMatrix;
    }

    final void setHighlightView(HighlightView highlightView) {
        this.highlightView = highlightView;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the width and height are 0, so fitImage leaves the matrix empty; this
        // refits once the real size is known.
        fitImage();
    }

    /**
     * Scales the bitmap to fit the view and centres it; the highlight follows the new mapping.
     */
    private void fitImage() {
        this.baseMatrix.reset();
        if (this.bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio fits the whole bitmap. A 2000 by 1000 bitmap in a 1000 by 1000
            // view gets scale 0.5 and is moved down (1000 - 500) / 2 = 250.
            float scale = Math.min((float) getWidth() / this.bitmap.getWidth(), (float) getHeight() / this.bitmap.getHeight());
            this.baseMatrix.postScale(scale, scale);
            this.baseMatrix.postTranslate((getWidth() - this.bitmap.getWidth() * scale) / 2.0f,
                    (getHeight() - this.bitmap.getHeight() * scale) / 2.0f);
        }
        setImageMatrix(this.baseMatrix);
        if (this.highlightView != null) {
            // The highlight must get the new mapping before it recomputes its on-screen crop
            // rectangle.
            this.highlightView.imageMatrix.set(this.baseMatrix);
            this.highlightView.updateCropRect();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.highlightView != null) {
            this.highlightView.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.highlightView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The handle is fixed at touch-down, and 32 selects moving the whole highlight;
                // every other grabbed value scales it.
                this.motionEdge = this.highlightView.getHandleAt(event.getX(), event.getY());
                if (this.motionEdge != 1) {
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                    this.highlightView.setHandleMode(this.motionEdge == 32 ? HighlightView.Mode.MODE_MOVE : HighlightView.Mode.MODE_SCALE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.motionEdge != 1) {
                    // Passes only the step since the last event, so the highlight applies the
                    // movement incrementally.
                    this.highlightView.resizeCrop(this.motionEdge, event.getX() - this.lastX, event.getY() - this.lastY);
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.motionEdge = 1;
                this.highlightView.setHandleMode(HighlightView.Mode.MODE_NONE);
                break;
        }
        // Every event is consumed once a highlight exists, so the move and up events keep arriving
        // for the drag.
        return true;
    }
}
