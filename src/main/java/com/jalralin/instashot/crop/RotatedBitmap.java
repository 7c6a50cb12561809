/*
 * Wraps a bitmap with a rotation in degrees and derives the matrix and output size needed to draw
 * it turned. createMatrix reads the rotated width and height, which isQuarterTurned decides by
 * whether the rotation is an odd number of quarter turns. A zero rotation yields the identity
 * matrix.
 */
package com.jalralin.instashot.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final int getRotation() {
        return this.rotation;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public RotatedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    final public Matrix createMatrix() {
        Matrix matrix = new Matrix();
        if (this.rotation != 0) {
            // The matrix moves the bitmap centre to the origin, rotates it, then moves it to the
            // centre of the rotated bounds. For a 100x200 bitmap at 90: translate (-50,-100),
            // rotate, translate (100,50).
            matrix.preTranslate((-(bitmap.getWidth() / 2)), (-(bitmap.getHeight() / 2)));
            matrix.postRotate(this.rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    private boolean isQuarterTurned() {
        // Integer division maps 90 and 270 to odd values and 180 to even, and -90 gives -1, which
        // is also odd. 45 gives 0, so it keeps the unrotated size.
        int i = this.rotation / 90;
        return (i % 2) != 0;
    }

    final public int getRotatedHeight() {
        if (isQuarterTurned()) {
            return bitmap.getWidth();
        }
        return bitmap.getHeight();
    }

    final public int getRotatedWidth() {
        if (isQuarterTurned()) {
            return bitmap.getHeight();
        }
        return bitmap.getWidth();
    }
}
