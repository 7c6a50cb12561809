/*
 * Holds one photo placed on the editing canvas and renders it two ways: a screen preview from a
 * downsampled bitmap, and a full-size export. initImage or reloadImage decode the URI at layout
 * density and run it through the crop filter, then the GPU filter. setBitmap then stores the
 * result and rebuilds the blurred background, and updateMatrix positions it. prepareForSave must
 * run before drawToBitmap: it frees the preview and decodes the larger filtered bitmap and blur
 * source, which drawToBitmap consumes and then recycles. The background is a solid color, a
 * blurred or square-cropped copy of the photo or of a separate URI, and an optional mask shape
 * clips the photo; preview drawing, bitmap swaps and release share a lock on the class object.
 */
package com.jalralin.instashot.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcelable;

import com.jalralin.dialog.CrashReporter;
import com.jalralin.dialog.FileUtils;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.PointUtils;
import com.jalralin.dialog.MemoryUtils;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.ElapsedTimer;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.ISViewUtils;
import com.jalralin.instashot.data.MaskResources;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.filter.ISCropFilter;
import com.jalralin.instashot.filter.ISGPUFilter;

import java.security.InvalidParameterException;

public class ImageItem extends BaseItem {
    /**
     * Size of the filtered preview bitmap in its own pixels, set from scaledBitmap after each
     * decode. It serves as the untransformed image rectangle for matrix math, corner points and
     * export scaling.
     */
    protected int imageWidth;
    protected int imageHeight;
    protected Uri imageUri;
    /**
     * Optional separate picture used as the background source instead of the photo itself; null
     * means the photo is blurred.
     */
    protected Uri blurBgUri;
    /**
     * Filtered preview decoded near layout size; drawn by drawContent and freed by prepareForSave
     * and release.
     */
    protected Bitmap scaledBitmap;
    /**
     * Background drawn behind the photo, built by createBlurBitmap. It is reused while valid; once
     * invalid, it is rebuilt from customBlurBitmap or filteredBitmap.
     */
    protected Bitmap blurBitmap;
    protected Bitmap colorBitmap;
    protected Bitmap maskBitmap; //遮罩位图
    /**
     * -1 paints backgroundColor, 0 uses an unblurred centered square crop, and 1 to 4 pick a
     * thumbnail size and blur radius in createBlurBitmap. Other values keep the 64 pixel, radius
     * 25 defaults. The constructor reads the initial value from preferences.
     */
    protected int blurLevel = -1;
    /**
     * Width of the mask shape as a fraction of the canvas width, applied in drawMasked.
     */
    protected float maskScale = 0.9f;
    /**
     * Position in MaskResources.maskShapeResIds; zero or below means no mask.
     */
    private int maskShapeIndex = 0;
    protected boolean maskShapeEnabled = false;
    /**
     * Rotation read from the image's metadata. It is applied only through the crop filter matrix,
     * and only while that filter is not yet initialized.
     */
    protected int exifDegree = 0;
    /**
     * Long side over short side of the preview bitmap, so 800x600 gives 1.333. It stays 1.0 until
     * a bitmap with nonzero sides is loaded.
     */
    protected float fullModeScale = 1.0f;

    /**
     * Pixel size of the source file from a bounds-only decode; drives the sample size for both
     * preview and export decodes.
     */
    protected int orgImageWidth = 0;
    protected int orgImageHeight = 0;

    /**
     * Passed to ISViewUtils.getBorderRatio to get the inset as a fraction of each side; 0 means no
     * border clip.
     */
    protected int borderLevel = 0;
    /**
     * Selects placement in updateMatrix: 1 centers and fits, 2 fills the bordered area, and 3 to 6
     * shift the fitted image. Mode 7 skips the border and draws a transparent background.
     */
    protected int positionMode = 1;
    /**
     * Filters
     */
    protected ISCropFilter cropFilter = new ISCropFilter();
    /**
     * Applied after cropFilter in applyFilters; when enabled, prepareForSave picks its own
     * power-of-two sample size.
     */
    protected ISGPUFilter gpuFilter = new ISGPUFilter();

    /**
     * Blur background
     */
    protected int blurBgExifDegree = 0;
    /**
     * Source size of the background image. initImage copies the photo size into it, and
     * updateBlurBitmap replaces it with the custom URI's bounds.
     */
    private int blurBgOrgImageWidth = 0;
    private int blurBgOrgImageHeight = 0;

    /**
     * Decoded at save time from blurBgUri, or the same object as filteredBitmap when there is no
     * custom URI; null when blurLevel is -1.
     */
    private Bitmap customBlurBitmap; //自定义的模糊图片
    /**
     * Full-resolution filtered bitmap produced by prepareForSave and recycled at the end of
     * drawToBitmap.
     */
    private Bitmap filteredBitmap;  //编辑后的位图,方便保存时创建模糊图片

    /**
     * Scratch buffer for the nine matrix entries written into the state bundle; restoreState
     * replaces it with the saved array.
     */
    private float[] matrixValues = new float[9];

    public ImageItem() {
        blurLevel = Preferences.getBlurLevel(InstashotApplication.getAppContext());
    }

    public final boolean hasBlurBgUri() {
        return blurBgUri != null;
    }

    public final void setCropFilter(ISCropFilter cropFilter) {
        this.cropFilter = cropFilter;
    }

    public final ISGPUFilter getGpuFilter() {
        return gpuFilter;
    }

    public final ISCropFilter getCropFilter() {
        return cropFilter;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // Locking the class object rather than the instance serializes this draw with setBitmap,
        // release and prepareForSave across all items. Those methods therefore cannot replace or
        // recycle scaledBitmap while this draw runs.
        synchronized (ImageItem.class) {
            if (ImageUtils.isBitmapValid(scaledBitmap)) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

                // With a mask on, drawMasked paints both background and photo, so the background
                // and border steps below are skipped.
                if (maskShapeEnabled) {
                    drawMasked(canvas, scaledBitmap, matrix, paint, maskScale);
                } else {
                    // Background comes first: transparent in mode 7, the solid color at blur level
                    // -1, otherwise the blur bitmap if valid. A missing blur bitmap leaves the
                    // canvas untouched.
                    if (positionMode == 7) {
                        canvas.drawColor(Color.TRANSPARENT);
                    } else if (blurLevel == -1) {
                        canvas.drawColor(backgroundColor);
                    } else if (ImageUtils.isBitmapValid(blurBitmap)) {
                        drawBlurBitmap(blurBitmap, canvas, paint);
                    }
                    // The clip is set after the background, so the background still covers the
                    // border strip while the photo is cut to the inset rectangle.
                    clipCanvas(canvas, layoutWidth, layoutHeight);

                    // A failed draw is reported to the crash reporter instead of propagating out
                    // of drawContent.
                    try {
                        canvas.drawBitmap(scaledBitmap, matrix, paint);
                    } catch (Exception e) {
                        CrashReporter.report(context, e, "mBitmap=" + scaledBitmap);
                    }
                }
            }
        }
    }

    /**
     * Clips to a rectangle inset by the border ratio on every side; width 1000 and ratio 0.05 keep
     * x from 50 to 950. There is no clip in mode 7 or at border level 0.
     */
    private void clipCanvas(Canvas canvas, int width, int height) {
        if (borderLevel != 0 && positionMode != 7) {
            float offsetX = width * ISViewUtils.getBorderRatio(borderLevel);
            float offsetY = height * ISViewUtils.getBorderRatio(borderLevel);
            canvas.clipRect(new RectF(offsetX, offsetY, width - offsetX, height - offsetY));
        }
    }

    @Override
    public final int prepareForSave(int maxWidth, int maxHeight) {
        // The preview is freed first to leave memory for the larger export decode; drawContent
        // draws nothing until a bitmap is loaded again.
        synchronized (ImageItem.class) {
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }
        }

        // Both sides are limited by the larger requested side.
        int maxSize = Math.max(maxWidth, maxHeight);
        int inSampleSize;
        // With the GPU filter on, the sample size doubles until both sides fit. A 4000x3000 source
        // with maxSize 1080 tries 1 and 2, then stops at 4, giving 1000x750.
        if (gpuFilter.isEnabled()) {
            int maxHeight1 = orgImageHeight;
            int maxWidth1 = orgImageWidth;
            inSampleSize = 1;
            if (maxSize > 0 && maxSize > 0) {
                if (maxHeight1 > maxSize || maxWidth1 > maxSize) {
                    for (inSampleSize = 1; maxHeight1 / inSampleSize > maxSize ||
                            maxWidth1 / inSampleSize > maxSize; inSampleSize *= 2) {
                        ;
                    }
                }
            }
        } else {
            // Otherwise ImageUtils chooses the sample size for the same square limit.
            inSampleSize = ImageUtils.computeSampleSize(maxSize, maxSize,
                    orgImageWidth, orgImageHeight);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // One retry is passed to the decode helper.
        Bitmap bitmap = ImageUtils.decodeUriBitmapWithRetry(context, imageUri, options, 1);

        // Returns 773 when the source cannot be decoded and 262 when filtering yields no valid
        // bitmap; 0 means success.
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return 773;
        }
        /**
         * Init filters
         */
        filteredBitmap = applyFilters(bitmap);

        if (!ImageUtils.isBitmapValid(filteredBitmap)) {
            return 262;
        }

        // Cleared so a background source from an earlier save is not reused.
        customBlurBitmap = null;
        // Level 0 decodes the background near the full output size because it is used as an
        // unblurred square crop. Levels 1 to 4 draw it into a thumbnail of at most 256 pixels, so
        // decoding capped at 320 is enough.
        if (blurLevel != -1) {
            if (blurLevel != 0) {
                int size = Math.min(320, maxSize);
                options.inSampleSize = ImageUtils.computeSampleSize(size, size,
                        blurBgOrgImageWidth, blurBgOrgImageHeight);
            } else {
                options.inSampleSize = ImageUtils.computeSampleSize(maxWidth, maxHeight,
                        blurBgOrgImageWidth, blurBgOrgImageHeight);
            }
            // Without a custom URI the filtered photo becomes the background source, so
            // customBlurBitmap and filteredBitmap can be the same object.
            if (blurBgUri != null) {
                Bitmap newBmp = ImageUtils
                        .decodeUriBitmapWithRetry(context, blurBgUri, options, 1);
                customBlurBitmap = newBmp;
            } else {
                customBlurBitmap = filteredBitmap;
            }
        }
        return 0;
    }


    /**
     * Renders the export into the given bitmap from state built by prepareForSave, then recycles
     * filteredBitmap, customBlurBitmap and blurBitmap. It throws InvalidParameterException when
     * filteredBitmap is not valid, as happens when no prepareForSave succeeded before.
     */
    @Override
    public final void drawToBitmap(Bitmap bitmap) {
        ReportLogger.appendLog("ImageItem/Save");
        Canvas canvas = new Canvas(bitmap);
        if (!ImageUtils.isBitmapValid(filteredBitmap)) {
            throw new InvalidParameterException("FilteredBitmap is not valid");
        }
        // Output scale is based on the larger output side over layoutWidth.
        float newSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // The preview matrix maps preview pixels, so preScale first converts full-resolution
        // pixels to preview pixels and postScale then enlarges to output size. For example,
        // imageWidth 800 with a 3200-wide filtered bitmap gives 0.25, and a 2160 output over a
        // 1080 layout gives 2.
        Matrix matrix1 = new Matrix(matrix);
        matrix1.preScale(1.0f * imageWidth / filteredBitmap.getWidth(),
                1.0f * imageHeight / filteredBitmap.getHeight(), 0, 0);
        matrix1.postScale(newSize / layoutWidth, newSize / layoutWidth, 0, 0);

        // In mode 7 the output covers only the image. The matrix is shifted by the mapped top-left
        // corner times the larger output side over the larger mapped side.
        if (positionMode == 7) {
            // 保存fit模式下的位图
            RectF mappedBounds = getMappedBounds();
            float mappedWidth = Math.abs(mappedBounds.right - mappedBounds.left);
            float mappedHeight = Math.abs(mappedBounds.top - mappedBounds.bottom);
            float scaleSize = Math.max(bitmap.getWidth(), bitmap.getHeight()) / Math.max(mappedWidth, mappedHeight);
            matrix1.postTranslate(-scaleSize * mappedBounds.left, mappedBounds.top * -scaleSize);
        }

        if (maskShapeEnabled) {
            drawMasked(canvas, filteredBitmap, matrix1, paint, maskScale);
        } else {
            if (positionMode == 7) {
                canvas.drawColor(Color.TRANSPARENT);
            } else if (blurLevel == -1) {
                canvas.drawColor(backgroundColor);
            } else {
                // A square photo at level 0 with no custom background serves as its own
                // background, since a centered square crop would equal it.
                if (filteredBitmap.getWidth() == filteredBitmap.getHeight() && blurLevel == 0 && blurBgUri == null) {
                    blurBitmap = filteredBitmap;
                }
                //没有高斯模糊或者自定义高斯模糊信息则每次需要重新生成模糊图片
                if (!ImageUtils.isBitmapValid(blurBitmap)) {
                    // Prefers the custom background decoded by prepareForSave over the photo.
                    if (ImageUtils.isBitmapValid(customBlurBitmap)) {
                        blurBitmap = createBlurBitmap(customBlurBitmap);
                    } else {
                        blurBitmap = createBlurBitmap(filteredBitmap);
                    }
                }

                if (ImageUtils.isBitmapValid(blurBitmap)) {
                    Rect blurRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
                    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // Same placement as drawBlurBitmap, except the target rectangle is the output
                    // bitmap's own size.
                    Matrix savedBgMatrix = new Matrix(backgroundMatrix);
                    // The custom background's metadata rotation is applied around the layout
                    // center.
                    if (blurBgExifDegree != 0 && blurBgUri != null) {
                        savedBgMatrix.postRotate(blurBgExifDegree, layoutWidth / 2, layoutHeight / 2);
                    }
                    RectF mappedRect = new RectF();
                    savedBgMatrix.mapRect(mappedRect, rect);
                    // fullScale makes the mapped background exactly as wide as the canvas. The
                    // second mapRect gives the scaled bounds, whose top-left is then moved to the
                    // origin.
                    float fullScale = canvas.getWidth() / Math.abs(mappedRect.left - mappedRect.right);
                    savedBgMatrix.postScale(fullScale, fullScale);
                    savedBgMatrix.mapRect(mappedRect, rect);

                    canvas.save();
                    canvas.translate(-mappedRect.left, -mappedRect.top);
                    canvas.concat(savedBgMatrix);
                    canvas.drawBitmap(blurBitmap, blurRect, rect, paint);
                    canvas.restore();
                }
            }

            // The clip uses the output size, so the border is the same fraction of the image as on
            // screen.
            clipCanvas(canvas, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(filteredBitmap, matrix1, paint);
        }
        canvas.save();
        /**
         * Recycle filtered bitmap
         */
        filteredBitmap.recycle();
        // All save-time bitmaps are released below, so a second export needs another
        // prepareForSave.
        filteredBitmap = null;

        /**
         * Recycle blur custom bitmap
         */
        if (ImageUtils.isBitmapValid(customBlurBitmap)) {
            customBlurBitmap.recycle();
            customBlurBitmap = null;
        }

        // The preview's blur bitmap is recycled too, so drawContent draws no blur until
        // updateBlurBitmap runs again.
        if (ImageUtils.isBitmapValid(blurBitmap)) {
            blurBitmap.recycle();
            blurBitmap = null;
        }

        if (blurBitmap != null && blurBitmap.isRecycled())
            filteredBitmap = null;
    }

    /**
     * 重新加载图片
     */
    public final boolean reloadImage() {
        // Re-decodes the current image URI at layout density, for instance after prepareForSave
        // freed the preview.
        return reloadFromUri(imageUri);
    }

    /**
     * Decodes uri near layout density, filters it and installs it as the preview, adjusting the
     * matrix so the picture keeps its on-screen size. Returns false on unreadable bounds, decode
     * or filter failure, or out of memory.
     */
    private boolean reloadFromUri(Uri uri) {
        try {
            ReportLogger.appendLog("ImageItem/ReloadImage");
            int desiredWidth = layoutWidth;
            int desiredHeight = layoutHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // When uri is the same object as imageUri, the stored source size is reused. Any other
            // URI first needs a bounds-only decode, and negative bounds mean it cannot be read.
            if (imageUri == uri) {
                options.inSampleSize = ImageUtils.computeDensitySampleSize(context, desiredWidth, desiredHeight,
                        orgImageWidth, orgImageHeight);
            } else {
                options.inJustDecodeBounds = true;
                ImageUtils.decodeUriBitmap(context, uri, options);

                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                if (imageWidth < 0 || imageHeight < 0) {
                    return false;
                }
                options.inSampleSize = ImageUtils.computeDensitySampleSize(context, desiredWidth, desiredHeight,
                        imageWidth, imageHeight);
            }
            options.inJustDecodeBounds = false;

            Bitmap bitmap = ImageUtils.decodeUriBitmapWithRetry(context, uri, options, 1);
            if (ImageUtils.isBitmapValid(bitmap)) {
                Bitmap reloadedBitmap = applyFilters(bitmap);
                if (ImageUtils.isBitmapValid(reloadedBitmap)) {
                    setBitmap(reloadedBitmap);
                    // If the new bitmap has a different width, prescaling by old over new width
                    // keeps the displayed size: an old width of 800 and a new width of 400
                    // prescale by 2.
                    if (imageWidth != reloadedBitmap.getWidth()) {
                        float scale = imageWidth * 1f / reloadedBitmap.getWidth();
                        matrix.preScale(scale, scale);
                    }
                    imageWidth = reloadedBitmap.getWidth();
                    imageHeight = reloadedBitmap.getHeight();
                    // baseScale is the fit-inside factor used by resetScale; layout 1080x1920 with
                    // image 800x600 gives min(1.35, 3.2) = 1.35.
                    double scaleWidth = layoutWidth * 1.0 / imageWidth * 1.0;
                    double scaleHeight = layoutHeight * 1.0f / imageHeight * 1.0f;
                    baseScale = Math.min(scaleWidth, scaleHeight);
                    return true;
                }
            }
        } catch (OutOfMemoryError e) {
            EventLogger.logEvent(context, "ImageItem", "ReInit", "OOM");
            ReportLogger.appendLog("ReInit_OOM");
            Logger.e("", "ReInit_OOM MaxMemory:" + MemoryUtils.getMaxMemory()
                    + ",TotalMemory:" + MemoryUtils.getTotalMemory() + ",FreeMemory:" + MemoryUtils.getFreeMemory());
        }
        return false;
    }

    /**
     * First full load. It reads the rotation and source bounds, decodes at layout density, sets up
     * the crop filter, filters, and installs the preview. It then lays the image out with
     * updateMatrix and records the corner points, returning false and logging on any exception.
     */
    public final boolean initImage() {
        try {
            Uri uri = imageUri;
            ElapsedTimer.getInstance().start();
            exifDegree = ImageUtils.getUriRotation(context, uri);
            ElapsedTimer.getInstance().logElapsed("get exifDegree");

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            ImageUtils.decodeUriBitmap(context, uri, options);
            // The background source size defaults to the photo's own until a custom URI replaces
            // it.
            orgImageHeight = options.outHeight;
            orgImageWidth = options.outWidth;
            blurBgOrgImageHeight = orgImageHeight;
            blurBgOrgImageWidth = orgImageWidth;

            Logger.e("ImageItem", "imageUri=" + uri.toString());
            Logger.e("ImageItem", "orgImageHeight=" + orgImageHeight + ", orgImageWidth=" + orgImageWidth);

            // This file is broken
            if (orgImageWidth < 0 || orgImageHeight < 0) {
                // Sets the shared error code 772 when the source bounds are negative.
                ActivityState.errorCode.set(772);
                return false;
            }

            // 上报是横图还是竖图
            if (orgImageWidth > orgImageHeight) {
                EventLogger.logEvent(context, "ImageItem",
                        "VideoSize", "Horizontal");
            } else if (orgImageHeight > orgImageWidth) {
                EventLogger.logEvent(context, "ImageItem",
                        "VideoSize", "Vertical");
            } else {
                EventLogger.logEvent(context, "ImageItem",
                        "VideoSize", "Square");
            }

            int desiredWidth = layoutWidth;
            int desiredHeight = layoutHeight;

            // The sample size comes from layout size and screen density, so the preview is not
            // decoded at full resolution.
            options.inSampleSize = ImageUtils.computeDensitySampleSize(context, desiredWidth, desiredHeight,
                    orgImageWidth, orgImageHeight);
            options.inJustDecodeBounds = false;

            Bitmap bitmap = ImageUtils.decodeUriBitmapWithRetry(context, uri, options, 1);
            if (bitmap == null) {
                return false;
            }

            /**
             * Init filters
             */
            if (cropFilter == null) {
                Logger.e("ImageItem", "mCropFilter is Null");
            }
            // Only an uninitialized crop filter receives the metadata rotation about the layout
            // center, so restored crop settings are left alone.
            if (cropFilter != null && !cropFilter.isInitialized()) {
                int rotation = exifDegree;
                Matrix cropMatrix = new Matrix();
                cropMatrix.postRotate(rotation, layoutWidth / 2, layoutHeight / 2);
                cropFilter.setMatrix(cropMatrix);
            }

            Bitmap newBitmap = applyFilters(bitmap);
            // setBitmap also rebuilds the blur bitmap, so the background is ready before layout.
            setBitmap(newBitmap);

            //新位图方向与原尺寸相反时重置位置模式
            boolean landscapeSwitched =
                    scaledBitmap != null && imageWidth != 0 && imageHeight != 0
                            && positionMode != 7 && positionMode != 2
                            && ((imageWidth > imageHeight && scaledBitmap.getWidth() < scaledBitmap.getHeight())
                            || (imageWidth < imageHeight && scaledBitmap.getWidth() > scaledBitmap.getHeight()));
            // imageWidth and imageHeight still hold earlier values here, such as restored state,
            // so this comparison must come before they are overwritten below. Zero sizes and modes
            // 7 and 2 never reset the mode.
            if (landscapeSwitched) {
                positionMode = 1;
            }

            if (matrix == null) {
                Logger.e("ImageItem", "matrix=null");
            }

            imageWidth = newBitmap.getWidth();
            imageHeight = newBitmap.getHeight();
            if (imageWidth > 0 && imageHeight > 0) {
                fullModeScale = (float) Math.max(imageWidth, imageHeight)
                        / (float) Math.min(imageWidth, imageHeight);
            }

            // Corner points run clockwise from top-left, followed by the center in slots 8 and 9.
            // currentPoints holds their mapping under matrix and is refreshed after transforms.
            originalPoints[0] = 0;
            originalPoints[1] = 0;
            originalPoints[2] = imageWidth;
            originalPoints[3] = 0;
            originalPoints[4] = imageWidth;
            originalPoints[5] = imageHeight;
            originalPoints[6] = 0;
            originalPoints[7] = imageHeight;
            originalPoints[8] = imageWidth / 2;
            originalPoints[9] = imageHeight / 2;

            double scaleWidth = layoutWidth * 1.0 / imageWidth * 1.0;
            double scaleHeight = layoutHeight * 1.0f / imageHeight * 1.0f;
            baseScale = Math.min(scaleWidth, scaleHeight);

            // updateMatrix needs scaledBitmap, imageWidth and imageHeight already set, which is
            // why it runs after them.
            updateMatrix();

            matrix.mapPoints(currentPoints, originalPoints);
            return true;
        } catch (Exception e) {
            Logger.logException("ImageItem", "InitException", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 对位图添加滤镜
     *
     * @param bitmap 源位图
     * @return 新位图
     */
    private Bitmap applyFilters(Bitmap bitmap) {
        Bitmap newBitmap = bitmap;
        // Crop runs first, so the GPU filter receives the cropped bitmap.
        if (cropFilter != null) {
            newBitmap = cropFilter.apply(newBitmap);
        }
        if (gpuFilter != null) {
            newBitmap = gpuFilter.apply(newBitmap);
        }
        return newBitmap;
    }

    /**
     * 更新矩阵
     */
    public final void updateMatrix() {
        //当位图非空时
        if (scaledBitmap != null) {
            // Rebuilt from identity each time, so earlier zooms and moves are discarded.
            getMatrix().reset();

            // Fit-inside scale shrunk by both borders: layout 1000x1000, image 800x600 and border
            // ratio 0.05 give 1.25 x 0.9 = 1.125, an image of 900x675.
            scale = Math.min(
                    (float) layoutHeight / imageHeight,
                    (float) layoutWidth / imageWidth);

            float f = 0.0f;
            if (positionMode != 7) {
                f = ISViewUtils.getBorderRatio(borderLevel);
            }
            scale *= 1 - 2f * f;

            matrix.postScale((float) scale, (float) scale, 0, 0);

            // Centering offset: in that example (1000 - 900) / 2 = 50 across and (1000 - 675) / 2
            // = 162.5 down.
            float offsetWidth = (float) (layoutWidth - imageWidth * scale) / 2;
            //保证中心点在中心
            float offsetHeight = (float) (layoutHeight - imageHeight * scale) / 2;
            matrix.postTranslate(offsetWidth, offsetHeight);


            float borderWidth = layoutWidth * (1 - 2 * f);
            float borderHeight = layoutHeight * (1 - 2 * f);

            double imgWidth = scale * imageWidth;
            double imgHeight = scale * imageHeight;

            // Leftover room inside the border; 0 across and 225 down in the example.
            offsetWidth = (float) (borderWidth - imgWidth);
            offsetHeight = (float) (borderHeight - imgHeight);

            switch (positionMode) {
                // Fill enlarges about the layout center until both sides cover the bordered area,
                // here max(900/900, 900/675) = 1.333, and folds that factor into scale.
                case 2: {
                    double scaleFitWidth = borderWidth / (scale * imageWidth);
                    double scaleFitHeight = borderHeight / (scale * imageHeight);
                    matrix.postScale((float) Math.max(scaleFitWidth, scaleFitHeight),
                            (float) Math.max(scaleFitWidth, scaleFitHeight), layoutWidth / 2,
                            layoutHeight / 2);
                    scale *= Math.max(scaleFitWidth, scaleFitHeight);
                    break;
                }
                // Mode 3 moves the centered image left by half the horizontal room and down by all
                // the vertical room.
                case 3: {
                    matrix.postTranslate(-offsetWidth / 2, offsetHeight);
                    break;
                }
                // Mode 4 moves right by half the horizontal room and up by half the vertical room;
                // mode 5 moves right by half and down by all; mode 6 moves down by half.
                case 4: {
                    matrix.postTranslate(offsetWidth / 2, -offsetHeight / 2);
                    break;
                }
                case 5: {
                    matrix.postTranslate(offsetWidth / 2, offsetHeight);
                    break;
                }
                case 6: {
                    matrix.postTranslate(0, offsetHeight / 2);
                    break;
                }
            }
            // Rotation is applied last, about the layout center, so it turns the already placed
            // image.
            if (degree != 0) {
                matrix.postRotate(degree, layoutWidth / 2, layoutHeight / 2);
            }
        }
    }

    /**
     * 缩放
     *
     * @param scaleBy 缩放因子
     */
    public final void zoom(float scaleBy) {
        // Scales about the current center and refreshes the corner points that getScaleRatio and
        // isOutsideCanvas read.
        matrix.postScale(scaleBy, scaleBy, getCenterX(), getCenterY());
        matrix.mapPoints(currentPoints, originalPoints);
    }

    /**
     * Rebuilds blurBitmap whenever a preview exists. It uses the custom background URI when its
     * file exists, its bounds are readable and it decodes; otherwise it uses scaledBitmap. It also
     * records the custom image's rotation and size for drawing and saving.
     */
    private void updateBlurBitmap() {
        Bitmap newBmp = null;
        // Create blur bitmap
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            if (blurBgUri != null)
                if (FileUtils.exists(blurBgUri.getPath())) {
                    Uri blurBgUri = this.blurBgUri;
                    BitmapFactory.Options options;
                    int desiredWidth;
                    int desiredHeight;
                    if (blurBgUri != null) {
                        blurBgExifDegree = ImageUtils.getUriRotation(context, blurBgUri);
                        ElapsedTimer.getInstance().logElapsed("get exifDegree");

                        options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        ImageUtils.decodeUriBitmap(context, blurBgUri, options);
                        blurBgOrgImageHeight = options.outHeight;
                        blurBgOrgImageWidth = options.outWidth;

                        Logger.e("ImageItem", "blurBgOrgImageHeight=" + blurBgOrgImageHeight
                                + ", blurBgOrgImageWidth=" + blurBgOrgImageWidth);

                        if (blurBgOrgImageHeight < 0 || blurBgOrgImageWidth < 0) {
                            newBmp = createBlurBitmap(scaledBitmap);
                        } else {
                            desiredWidth = layoutWidth;
                            desiredHeight = layoutHeight;
                            options.inSampleSize = ImageUtils.computeSampleSize(desiredWidth, desiredHeight,
                                    blurBgOrgImageWidth, blurBgOrgImageHeight);
                            options.inJustDecodeBounds = false;
                            Bitmap bitmap = ImageUtils
                                    .decodeUriBitmapWithRetry(context, blurBgUri, options, 1);
                            if (bitmap != null) {
                                newBmp = createBlurBitmap(bitmap);
                            } else {
                                newBmp = createBlurBitmap(scaledBitmap);
                            }
                        }
                    } else {
                        newBmp = createBlurBitmap(scaledBitmap);
                    }
                } else {
                    newBmp = createBlurBitmap(scaledBitmap);
                }
            else
                newBmp = createBlurBitmap(scaledBitmap);

            // At blur level -1 createBlurBitmap returns null, so blurBitmap is cleared.
            blurBitmap = newBmp;
        }
    }

    /**
     * Returns null at level -1. Level 0 crops a centered square, so 800x600 gives a 600x600 crop
     * starting at x = 100. Other levels draw a centered, cover-scaled square thumbnail and blur
     * it.
     */
    private Bitmap createBlurBitmap(Bitmap bitmap) {
        Bitmap bmp = null;
        if (blurLevel == -1)
            return null;
        float imgSize = 64;
        int radius = 25;
        switch (blurLevel) {
            case 1:
                imgSize = 256;
                radius = 4;
                break;
            case 2:
                imgSize = 64;
                radius = 4;
                break;
            case 3:
                imgSize = 32;
                radius = 12;
                break;
            case 4:
                imgSize = 32;
                radius = 25;
                break;
        }
        if (blurLevel != 0) {
            Logger.e("ImageItem", "mBlurLevel=" + blurLevel + ", scaledSize=" + imgSize);
            Bitmap blurImg = Bitmap.createBitmap((int) imgSize, (int) imgSize, Bitmap.Config.ARGB_8888);
            float scale;
            float translateW = 0;
            float translateH = 0;
            Matrix matrix = new Matrix();
            Canvas canvas = new Canvas(blurImg);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Scaling makes the short side fill the thumbnail and centers the long side: 800x600
            // at level 3 scales by 32/600, about 0.053, to roughly 42.7 wide, shifted left about
            // 5.3.
            scale = (float) ((double) imgSize / Math.min(bitmap.getWidth(), bitmap.getHeight()));
            if (bitmap.getWidth() > bitmap.getHeight()) {
                translateW = -(scale * bitmap.getWidth() - imgSize) / 2;
            } else {
                translateH = -(scale * bitmap.getHeight() - imgSize) / 2;
            }
            matrix.postScale(scale, scale);
            matrix.postTranslate(translateW, translateH);
            canvas.drawBitmap(bitmap, matrix, paint);
            // Radius comes from the table above; higher levels blur a smaller thumbnail harder.
            bmp = ImageUtils.blurBitmap(blurImg, radius);
        } else {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                bmp = Bitmap
                        .createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(),
                                bitmap.getHeight());
            } else {
                bmp = Bitmap
                        .createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(),
                                bitmap.getWidth());
            }
        }
        return bmp;
    }

    /**
     * Axis-aligned bounds of the preview image under the current matrix, in layout coordinates;
     * after rotation this is the box around the turned image.
     */
    public final RectF getMappedBounds() {
        RectF rawBounds = new RectF(0, 0, imageWidth, imageHeight);
        RectF mappedBounds = new RectF();
        matrix.mapRect(mappedBounds, rawBounds);
        return mappedBounds;
    }

    /**
     * 释放内存
     */
    @Override
    public final void release() {
        synchronized (ImageItem.class) {
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
                Logger.e("", "mBitmap is recycled:" + scaledBitmap.isRecycled());
                scaledBitmap = null;
            }
        }
    }

    public final int getBorderLevel() {
        return borderLevel;
    }

    public final int getPositionMode() {
        return positionMode;
    }

    public final void setPositionMode(int positionMode) {
        this.positionMode = positionMode;
    }

    /**
     * Holding the class lock means drawContent cannot run between storing the new preview and
     * rebuilding its blur.
     */
    private void setBitmap(Bitmap newBitmap) {
        synchronized (ImageItem.class) {
            scaledBitmap = newBitmap;
            updateBlurBitmap();
        }
    }

    /**
     * Getter & Setter
     */
    public final Uri getImageUri() {
        return imageUri;
    }

    public final void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public final int getImageHeight() {
        return imageHeight;
    }

    public final int getImageWidth() {
        return imageWidth;
    }

    /**
     * 设置高斯模糊等级
     *
     * @param level 高斯模糊等级
     */
    public final void setBlurLevel(int level) {
        // Only a real change rebuilds blur and color bitmaps and marks the item changed; setting
        // the same level does nothing.
        if (level != blurLevel) {
            blurLevel = level;
            updateBlurBitmap();
            updateColorBitmap(backgroundColor);
            setChanged(true);
        }
    }

    /**
     * Goes back to the scale at which the whole image fits the layout.
     */
    public final void resetScale() {
        setScale(baseScale);
    }

    /**
     * Ignored while a mask is on. A square image is zoomed to 80 percent after fitting.
     */
    public final void fitToCanvas() {
        if (!maskShapeEnabled) {
            positionMode = 1;
            updateMatrix();
            if (imageWidth == imageHeight) {
                zoom(0.8f);
            }
        }
    }

    @Override
    public final void setBackgroundColor(int c) {
        super.setBackgroundColor(c);
        // The color bitmap is only rebuilt when a mask is on at blur level -1.
        updateColorBitmap(c);
    }

    /**
     * @param index 遮罩资源顺序
     */
    public final void setMaskShape(int index) {
        // Index 0 or below turns the mask off without freeing maskBitmap. A positive index must be
        // a valid position in MaskResources.maskShapeResIds, and the previous mask bitmap is
        // recycled before loading.
        if (index <= 0) {
            maskShapeEnabled = false;
            maskShapeIndex = index;
        } else {
            maskShapeEnabled = true;
            if (ImageUtils.isBitmapValid(maskBitmap)) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
            maskShapeIndex = index;
            int maskRes = MaskResources.maskShapeResIds[maskShapeIndex];
            maskBitmap = ImageUtils.loadRawBitmap(context, maskRes);
        }
    }

    public final int getMaskShapeIndex() {
        return maskShapeIndex;
    }

    public final void setMaskScale(float scale) {
        this.maskScale = scale;
    }

    public final float getMaskScale() {
        return maskScale;
    }

    public final int getBlurLevel() {
        return blurLevel;
    }

    public final float getFullModeScale() {
        return fullModeScale;
    }

    /**
     * True when a mode that fits the image onto the canvas (fit, fill or an edge) places it; false
     * in the original-ratio mode 7, where the canvas is cut to the image instead.
     */
    public final boolean isPositionFitted() {
        return positionMode != 7;
    }

    /**
     * Returns false when the mapped bounds equal the layout size exactly. Otherwise it returns
     * true if any canvas corner lies in the image bounds or any image corner lies in the canvas,
     * and false when neither holds.
     */
    public final boolean isOutsideCanvas() {
        final RectF mappedBounds = getMappedBounds();
        if (mappedBounds.width() == layoutWidth && mappedBounds.height() == layoutHeight)
            return false;
        final RectF canvasRect = new RectF(0, 0, layoutWidth, layoutHeight);

        PointF v1 = new PointF(0, 0);
        PointF v2 = new PointF(layoutWidth, 0);
        PointF v3 = new PointF(0, layoutHeight);
        PointF v4 = new PointF(layoutWidth, layoutHeight);
        if (mappedBounds.contains(v1.x, v1.y)
                || mappedBounds.contains(v2.x, v2.y)
                || mappedBounds.contains(v3.x, v3.y)
                || mappedBounds.contains(v4.x, v4.y))
            return true;
        float[] currentPoints = getCurrentPoints();
        if (canvasRect.contains(currentPoints[0], currentPoints[1])
                || canvasRect.contains(currentPoints[2], currentPoints[3])
                || canvasRect.contains(currentPoints[4], currentPoints[5])
                || canvasRect.contains(currentPoints[6], currentPoints[7]))
            return true;
        return false;
    }

    private Bitmap updateColorBitmap(int bgColor) {
        // Only a masked item at blur level -1 needs a color bitmap, which drawMasked uses as
        // background; otherwise the existing one is returned unchanged.
        if (maskShapeEnabled && blurLevel == -1) {
            if (ImageUtils.isBitmapValid(colorBitmap)) {
                colorBitmap.recycle();
                colorBitmap = null;
            }
            colorBitmap = ImageUtils.createColorBitmap(bgColor);
        }
        return colorBitmap;
    }

    /**
     * Draws in three passes with one paint. First the mask shape, then background and photo under
     * SRC_IN, so they keep only the mask's opaque pixels. Last the background again under
     * DST_ATOP, which keeps the masked result and fills the rest with background. Draws nothing
     * when no mask bitmap is loaded.
     */
    private void drawMasked(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint, float maskScale) {
        //当无效时，不进行遮罩保存
        if (!maskShapeEnabled || !ImageUtils.isBitmapValid(maskBitmap))
            return;

        //创建模糊位图
        if (bitmap.getWidth() == bitmap.getHeight() && blurLevel == 0 && blurBgUri == null) {
            blurBitmap = bitmap;
        }
        //没有高斯模糊或者自定义高斯模糊信息则每次需要重新生成模糊图片
        if (!ImageUtils.isBitmapValid(blurBitmap)) {
            if (ImageUtils.isBitmapValid(customBlurBitmap)) {
                blurBitmap = createBlurBitmap(customBlurBitmap);
            } else if (ImageUtils.isBitmapValid(filteredBitmap)) {
                blurBitmap = createBlurBitmap(filteredBitmap);
            }
        }

        // The background is the color bitmap at level -1, otherwise the blur bitmap; it may stay
        // null.
        Bitmap bgBitmap = null;
        if (blurLevel == -1 && ImageUtils.isBitmapValid(colorBitmap)) {
            bgBitmap = colorBitmap;
        } else if (blurLevel != -1) {
            bgBitmap = blurBitmap;
        }

        //先绘制遮罩
        Bitmap maskBitmap = this.maskBitmap;
        // The mask is centered and scaled to maskScale of the canvas width, keeping its aspect:
        // canvas 1000, mask 500 wide and maskScale 0.9 give a factor of 1.8, so it is 900 pixels
        // wide.
        float scaleX = canvas.getWidth() * maskScale / this.maskBitmap.getWidth();

        Matrix localMatrix = new Matrix();
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;
        localMatrix.postTranslate(centerX - maskBitmap.getWidth() / 2,
                centerY - maskBitmap.getHeight() / 2);
        localMatrix.postScale(scaleX, scaleX, centerX, centerY);

        try {
            canvas.drawBitmap(maskBitmap, localMatrix, paint);
        } catch (Exception e) {
            CrashReporter.report(context, e, "maskBitmap=" + maskBitmap);
        }
        // From here each draw is kept only where the mask is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (ImageUtils.isBitmapValid(bgBitmap)) {
            drawBlurBitmap(bgBitmap, canvas, paint);
        }
        //裁切边缘
        clipCanvas(canvas, canvas.getWidth(), canvas.getHeight());

        try {
            canvas.drawBitmap(bitmap, matrix, paint);
        } catch (Exception e) {
            CrashReporter.report(context, e, "bitmap=" + bitmap);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        //绘制背景图片
        if (ImageUtils.isBitmapValid(bgBitmap)) {
            drawBlurBitmap(bgBitmap, canvas, paint);
        }
    }

    /**
     * Stretches the background onto a square as large as the layout's longer side, placed by
     * backgroundMatrix plus any custom-image rotation. It is then scaled so its mapped width
     * equals the canvas width and shifted so its mapped top-left is the canvas origin.
     */
    private void drawBlurBitmap(Bitmap bitmap, Canvas canvas, Paint paint) {
        RectF rect;
        Rect blurRect;
        blurRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float width = Math.max(layoutWidth, layoutHeight);
        rect = new RectF(0, 0, width, width);

        Matrix savedBgMatrix = new Matrix(backgroundMatrix);
        if (blurBgExifDegree != 0 && blurBgUri != null) {
            savedBgMatrix.postRotate(blurBgExifDegree, layoutWidth / 2, layoutHeight / 2);
        }
        RectF mappedRect = new RectF();
        savedBgMatrix.mapRect(mappedRect, rect);
        float fullScale = canvas.getWidth() / Math.abs(mappedRect.left - mappedRect.right);
        savedBgMatrix.postScale(fullScale, fullScale);
        savedBgMatrix.mapRect(mappedRect, rect);

        canvas.save();
        canvas.translate(-mappedRect.left, -mappedRect.top);
        canvas.concat(savedBgMatrix);

        try {
            canvas.drawBitmap(bitmap, blurRect, rect, paint);
        } catch (Exception e) {
            CrashReporter.report(context, e, "blurBitmap=" + bitmap);
        }
        canvas.restore();
    }


    public final boolean isMaskShapeEnabled() {
        return maskShapeEnabled;
    }

    public final void disableMaskShape() {
        maskShapeEnabled = false;
    }

    /**
     * Save state & restore state
     */
    @Override
    public final void saveState() {
        super.saveState();
        if (imageUri != null) {
            bundle.putString("OrgFileUri", imageUri.toString());
        }
        bundle.putInt("Width", imageWidth);
        bundle.putInt("Height", imageHeight);
        bundle.putInt("PositionMode", positionMode);
        bundle.putInt("BlurLevel", blurLevel);

        bundle.putInt("OrgImageWidth", orgImageWidth);
        bundle.putInt("OrgImageHeight", orgImageHeight);
        bundle.putFloat("MaskScale", maskScale);
        bundle.putInt("MaskShapeIndex", maskShapeIndex);
        bundle.putBoolean("MaskShapeEnabled", maskShapeEnabled);
        try {
            /**
             * Save filters
             */
            bundle.putParcelable("gpuFilter", (Parcelable) gpuFilter.clone());
            bundle.putParcelable("cropFilter", (Parcelable) cropFilter.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        /**
         *  自定义模糊背景
         */
        if (blurBgUri != null) {
            bundle.putString("CustomBlurBgUri", blurBgUri.toString());
        } else {
            // An explicit null is written so restoreState clears any custom background.
            bundle.putString("CustomBlurBgUri", null);
        }
        bundle.putInt("BlurBgOrgImageWidth", blurBgOrgImageWidth);
        bundle.putInt("BlurBgOrgImageHeight", blurBgOrgImageHeight);

        // The full matrix is saved so restoreState brings back the exact placement, not only the
        // mode.
        getMatrix().getValues(matrixValues);
        bundle.putFloatArray("OldMatrixValues", matrixValues);
        bundle.putFloat("fullModeScale", fullModeScale);
    }

    @Override
    public final void restoreState() {
        // setBlurLevel runs before the custom background URI is set, and setBlurBgUri then
        // rebuilds the blur again. The matrix is applied last, and the corner points are remapped
        // from it.
        super.restoreState();

        String imageUriObj = bundle.getString("OrgFileUri");
        if (imageUriObj != null) {
            imageUri = Uri.parse(imageUriObj);
        }
        imageWidth = bundle.getInt("Width");
        imageHeight = bundle.getInt("Height");
        // Missing keys fall back to mode 1 and blur level -1.
        positionMode = bundle.getInt("PositionMode", 1);
        // setBlurLevel acts only when the level differs from the current one, so changed is forced
        // true right after.
        setBlurLevel(bundle.getInt("BlurLevel", -1));
        changed = true;

        orgImageWidth = bundle.getInt("OrgImageWidth", 0);
        orgImageHeight = bundle.getInt("OrgImageHeight", 0);

        maskScale = bundle.getFloat("MaskScale", maskScale);
        maskShapeIndex = bundle.getInt("MaskShapeIndex", maskShapeIndex);
        maskShapeEnabled = bundle.getBoolean("MaskShapeEnabled", maskShapeEnabled);
        fullModeScale = bundle.getFloat("fullModeScale", fullModeScale);

        // Restore filters
        Parcelable obj1 = bundle.getParcelable("gpuFilter");
        if (obj1 != null) {
            gpuFilter = (ISGPUFilter) obj1;
        }
        Parcelable obj2 = bundle.getParcelable("cropFilter");
        if (obj2 != null) {
            cropFilter = (ISCropFilter) obj2;
        }

        // The background color is applied before the mask loads; updateColorBitmap needs
        // maskShapeEnabled, which was restored above.
        if (maskShapeEnabled) {
            if (blurLevel == -1) {
                setBackgroundColor(backgroundColor);
            }
            setMaskShape(maskShapeIndex);
        }

        String savedBlurBg = bundle.getString("CustomBlurBgUri");
        if (savedBlurBg != null) {
            setBlurBgUri(Uri.parse(savedBlurBg));
        } else {
            setBlurBgUri(null);
        }
        // Read after setBlurBgUri, so the saved sizes replace any found by its bounds decode.
        blurBgOrgImageWidth = bundle.getInt("BlurBgOrgImageWidth", 0);
        blurBgOrgImageHeight = bundle.getInt("BlurBgOrgImageHeight", 0);

        matrixValues = bundle.getFloatArray("OldMatrixValues");
        if (matrixValues != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(matrixValues);
            setMatrix(matrix);
            // The corner points follow the restored matrix, as after every other transform.
            matrix.mapPoints(currentPoints, originalPoints);
        }
    }

    /**
     * Reads the mode from saved state, not the live field.
     */
    public final int getSavedPositionMode() {
        return bundle.getInt("PositionMode", 1);
    }

    /**
     * Maps the source file size, not the preview size, through the current matrix, so a 90 degree
     * rotation flips the answer.
     */
    public final boolean isLandscape() {
        RectF rawBounds = new RectF(0, 0, orgImageWidth, orgImageHeight);
        RectF mappedBounds = new RectF();
        Matrix mappedMatrix = new Matrix(matrix);
        mappedMatrix.mapRect(mappedBounds, rawBounds);
        return mappedBounds.width() > mappedBounds.height();
    }

    public final Uri getBlurBgUri() {
        return blurBgUri;
    }

    /**
     * Rebuilds the blur at once; null falls back to blurring the photo.
     */
    public final void setBlurBgUri(Uri blurBgUri) {
        this.blurBgUri = blurBgUri;
        updateBlurBitmap();
    }

    /**
     * Length of the image's top edge now, over its untransformed length; an 800-pixel edge shown
     * 1000 long gives 1.25.
     */
    @Override
    public final float getScaleRatio() {
        float width1 = PointUtils.distance(currentPoints[0], currentPoints[1], currentPoints[2], currentPoints[3]);
        float width2 = PointUtils.distance(originalPoints[0], originalPoints[1], originalPoints[2], originalPoints[3]);
        return width1 / width2;
    }
}
