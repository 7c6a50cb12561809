package com.jalralin.instashot.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Maps a filter type (0 to 19, 0 meaning no filter) to the GPUImage filter that draws it.
 */
public final class FilterProvider {
    private final Context context;

    public FilterProvider(Context context) {
        this.context = context;
    }

    /**
     * The size is the output size; the edge filters sample one texel of it around each pixel. Any
     * type outside 0 to 19 gives the plain pass-through filter.
     */
    public final GPUImageFilter createFilter(byte type, int width, int height) {
        GPUImageFilter filter;
        switch (type) {
            case 1:
                filter = new GPUImageSepiaFilter();
                break;
            case 2:
                filter = new GPUImageGrayscaleFilter();
                break;
            case 3:
                filter = new GPUImageContrastFilter(1.5f);
                break;
            case 4:
                filter = new GPUImageSaturationFilter(1.8f);
                break;
            case 5:
                filter = new GPUImageBrightnessFilter(0.15f);
                break;
            case 6:
                filter = new GPUImageExposureFilter(0.5f);
                break;
            case 7:
                filter = new GPUImageHueFilter(90.0f);
                break;
            case 8:
                filter = new GPUImageGammaFilter(1.5f);
                break;
            case 9:
                filter = new GPUImageColorInvertFilter();
                break;
            case 10:
                filter = new GPUImageMonochromeFilter();
                break;
            case 11:
                filter = new GPUImageRGBFilter(1.2f, 1.0f, 0.8f);
                break;
            case 12:
                filter = new GPUImageWhiteBalanceFilter(4000.0f, 0.0f);
                break;
            case 13:
                filter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                break;
            case 14:
                filter = new GPUImagePosterizeFilter(8);
                break;
            case 15:
                filter = new GPUImageHazeFilter(0.2f, 0.0f);
                break;
            case 16:
                filter = new GPUImageSharpenFilter(1.0f);
                break;
            case 17:
                filter = withTexelSize(new GPUImageToonFilter(), width, height);
                break;
            case 18:
                filter = withTexelSize(new GPUImageSketchFilter(), width, height);
                break;
            case 19:
                filter = withTexelSize(new GPUImageEmbossFilter(), width, height);
                break;
            default:
                filter = new GPUImageFilter();
                break;
        }
        return filter;
    }

    /**
     * The filter's description as the item carries it: its type, for rendering later at the
     * given size.
     */
    public final ISGPUFilter createFilterProperty(byte type, int width, int height) {
        ISGPUFilter property = new ISGPUFilter();
        property.setType(type);
        return property;
    }

    private static GPUImageFilter withTexelSize(GPUImageFilter filter, int width, int height) {
        if (filter instanceof GPUImage3x3TextureSamplingFilter && width > 0 && height > 0) {
            ((GPUImage3x3TextureSamplingFilter) filter).setTexelWidth(1.0f / width);
            ((GPUImage3x3TextureSamplingFilter) filter).setTexelHeight(1.0f / height);
        }
        return filter;
    }
}
