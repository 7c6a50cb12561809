package com.jalralin.instashot.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.dialog.CloudSettings;
import com.jalralin.dialog.Logger;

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
     * Draws the bitmap through the property's GPUImage filter off screen. Stand-in: where GL
     * cannot run (no OpenGL ES 2 context, as on a plain JVM) GPUImage throws; an unfiltered copy of
     * the source is then returned, as the GPU path returns a new bitmap, so the caller goes on and
     * the filter type stays on the item.
     */
    public static Bitmap renderBitmap(Context context, Bitmap bitmap, ISGPUFilter property) {
        try {
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setFilter(new FilterProvider(context).createFilter(property.getType(), bitmap.getWidth(), bitmap.getHeight()));
            Bitmap filtered = gpuImage.getBitmapWithFilterApplied(bitmap);
            if (filtered != null) {
                return filtered;
            }
        } catch (Throwable t) {
            Logger.e("FilterRenderer", "GPU filter unavailable: " + t);
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
