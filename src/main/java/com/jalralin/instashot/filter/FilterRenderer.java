package com.jalralin.instashot.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.dialog.CloudSettings;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * GPU filter rendering. BLACK_LIST_DEVICES and WHITE_LIST_DEVICES are the built-in device lists
 * used while the cloud settings hold no image filter lists of their own.
 */
public final class FilterRenderer {
    public static final String[] BLACK_LIST_DEVICES = new String[]{};

    public static final String[] WHITE_LIST_DEVICES = new String[]{};

    /**
     * The one-time GPU test is only worth running on a device that neither list already decides.
     */
    public static boolean canRunGpuTest(Context context) {
        return !CloudSettings.isInImageFilterBlackList(context)
                && !CloudSettings.isInImageFilterWhiteList(context);
    }

    /**
     * Draws the bitmap through the property's GPUImage filter off screen.
     */
    public static Bitmap renderBitmap(Context context, Bitmap bitmap, ISGPUFilter property) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(new FilterProvider(context).createFilter(property.getType(), bitmap.getWidth(), bitmap.getHeight()));
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
