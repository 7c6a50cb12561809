/*
 * Stands in for the GPU (OpenGL ES 2 and EGL), which this JVM doesn't have, in GPUImage's off-screen
 * render. Robolectric routes GPUImage.getBitmapWithFilterApplied(Bitmap) to this shadow (named in
 * robolectric.properties, with jp.co.cyberagent.android.gpuimage instrumented): it hands back an
 * unfiltered copy of the bitmap, a new bitmap as the GPU path returns, so the filter set on the
 * GPUImage is not drawn. GPUImage's other code runs as it is.
 */
package com.jalralin.instashot.stubs;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // Immutable copy, unlike GPUImage's render, which returns a mutable bitmap.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
