package com.jalralin.instashot.filter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.instashot.InstashotApplication;

/**
 * The colour filter an image item carries: its type (0 to 19, 0 meaning none). It travels in
 * intents and saved states as a Parcelable and is applied to a decoded bitmap through
 * FilterRenderer.
 */
public final class ISGPUFilter implements Parcelable, Cloneable {
    private byte type = 0;

    public ISGPUFilter() {
    }

    private ISGPUFilter(Parcel in) {
        this.type = in.readByte();
    }

    public final byte getType() {
        return this.type;
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final boolean isEnabled() {
        return this.type != 0;
    }

    /**
     * Returns the filtered bitmap, or the given one when no filter is set or rendering gives
     * nothing.
     */
    public final Bitmap apply(Bitmap bitmap) {
        if (!isEnabled() || bitmap == null) {
            return bitmap;
        }
        Bitmap filtered = FilterRenderer.renderBitmap(InstashotApplication.getAppContext(), bitmap, this);
        return filtered != null ? filtered : bitmap;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.type);
    }

    public static final Parcelable.Creator<ISGPUFilter> CREATOR = new Parcelable.Creator<ISGPUFilter>() {
        @Override
        public ISGPUFilter createFromParcel(Parcel in) {
            return new ISGPUFilter(in);
        }

        @Override
        public ISGPUFilter[] newArray(int size) {
            return new ISGPUFilter[size];
        }
    };
}
