package com.jalralin.instashot.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The crop an image item carries: left, top, width and height as fractions of the image after
 * the filter's matrix (the rotation the image was shown with) has been applied to it. It travels
 * in intents and saved states as a Parcelable and crops a decoded bitmap on the CPU.
 */
public final class ISCropFilter implements Parcelable, Cloneable {
    private float left;
    private float top;
    private float width;
    private float height;
    private Matrix matrix = new Matrix();
    private boolean initialized = false;

    /**
     * The whole image: no crop.
     */
    public ISCropFilter() {
        this(0.0f, 0.0f, 1.0f, 1.0f);
    }

    public ISCropFilter(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    private ISCropFilter(Parcel in) {
        this.left = in.readFloat();
        this.top = in.readFloat();
        this.width = in.readFloat();
        this.height = in.readFloat();
        float[] values = new float[9];
        in.readFloatArray(values);
        this.matrix.setValues(values);
        this.initialized = in.readByte() != 0;
    }

    public final void setMatrix(Matrix matrix) {
        this.matrix = new Matrix(matrix);
        this.initialized = true;
    }

    public final Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * True once a matrix has been set and not reset since.
     */
    public final boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Called as the crop comes back to the editor. The matrix stays: the fractions were measured
     * on the image it turns (EXIF rotation times the editor's rotation and flips), while the
     * editor drops its own turn.
     */
    public final void reset() {
    }

    public final boolean hasCrop() {
        return this.left != 0.0f || this.top != 0.0f || this.width != 1.0f || this.height != 1.0f;
    }

    /**
     * Turns the bitmap by the matrix, then cuts the crop out of it; without a matrix or a crop the
     * bitmap is returned as it is.
     */
    public final Bitmap apply(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap source = bitmap;
        if (!this.matrix.isIdentity()) {
            source = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), this.matrix, true);
        }
        if (!hasCrop()) {
            return source;
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int x = Math.max(0, Math.min(Math.round(this.left * sourceWidth), sourceWidth - 1));
        int y = Math.max(0, Math.min(Math.round(this.top * sourceHeight), sourceHeight - 1));
        int cropWidth = Math.max(1, Math.min(Math.round(this.width * sourceWidth), sourceWidth - x));
        int cropHeight = Math.max(1, Math.min(Math.round(this.height * sourceHeight), sourceHeight - y));
        return Bitmap.createBitmap(source, x, y, cropWidth, cropHeight);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        ISCropFilter copy = (ISCropFilter) super.clone();
        copy.matrix = new Matrix(this.matrix);
        return copy;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.left);
        dest.writeFloat(this.top);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        float[] values = new float[9];
        this.matrix.getValues(values);
        dest.writeFloatArray(values);
        dest.writeByte((byte) (this.initialized ? 1 : 0));
    }

    public static final Parcelable.Creator<ISCropFilter> CREATOR = new Parcelable.Creator<ISCropFilter>() {
        @Override
        public ISCropFilter createFromParcel(Parcel in) {
            return new ISCropFilter(in);
        }

        @Override
        public ISCropFilter[] newArray(int size) {
            return new ISCropFilter[size];
        }
    };
}
