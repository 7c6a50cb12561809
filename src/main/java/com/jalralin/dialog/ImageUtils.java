/*
 * Helpers that decode, size, rotate, transform, blur and save Android bitmaps, and read a file
 * path or rotation from a content or file URI. URI decoding runs in two passes:
 * decodeSampledBitmap first reads only the bounds, then turns the display limits into a sample
 * size through computeDensitySampleSize and computeSampleSize, and finally decodes through
 * decodeUriBitmapWithRetry. That method wraps decodeUriBitmap and halves the resolution after each
 * OutOfMemoryError. decodeUriBitmap records failure kinds in the shared ActivityState.errorCode.
 * Allocation helpers such as createBitmapSafe return null instead of throwing, so callers check
 * results with isBitmapValid.
 */
package com.jalralin.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images;
import android.view.View;

import com.jalralin.instashot.data.ActivityState;
import com.jalralin.stackblur.BlurManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {
    public static Bitmap loadRawBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        // With inScaled off, the decoded size matches the raw file's pixels and is not scaled to
        // the screen density.
        options.inScaled = false;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId),
            null, options);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri == null) {
            return path;
        } else if (uri.toString().startsWith("file:///")) {
            return Uri.decode(uri.getEncodedPath());

        } else {

            String[] projection = new String[]{Images.Media.DATA,
                Images.Media._ID, Images.Media.TITLE, Images.Media.DISPLAY_NAME};

            Cursor cursor = null;
            try {
                // Any failure from here on, including a null cursor or a query with no row, is
                // printed and ends in null. The finally block closes the cursor even when the
                // return inside the try succeeds.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(columnIndex);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    public static Bitmap decodeSampledBitmap(Context context, int maxSizeLargerDimension,
                                             int maxSizeSmallerDimension, Uri uri) {
        Bitmap inputBitmap = null;
        // The do/while(false) wrapper lets each break skip straight to the return. An
        // OutOfMemoryError, including one rethrown by decodeUriBitmapWithRetry, is printed, and
        // the method then returns null.
        do {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;
                // inJustDecodeBounds fills only outWidth and outHeight; no pixels are allocated.
                decodeUriBitmap(context, uri, options);

                int originalHeight = options.outHeight;
                int originalWidth = options.outWidth;
                // BitmapFactory sets the bounds to -1 when the stream could not be decoded, so a
                // negative value means there is nothing to sample.
                if (originalWidth < 0 || originalHeight < 0) {
                    break;
                }
                // Width goes in the larger-dimension slot and height in the smaller one. The
                // options object is then reused for the real decode.
                options.inSampleSize = computeDensitySampleSize(context,
                    maxSizeLargerDimension, maxSizeSmallerDimension, originalWidth,
                    originalHeight);
                options.inJustDecodeBounds = false;

                // Up to two extra attempts at coarser sampling are allowed before an
                // OutOfMemoryError is thrown.
                Bitmap result = decodeUriBitmapWithRetry(context, uri, options, 2);
                if (result != null) {
                    inputBitmap = result;
                }
                break;
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
        } while (false);
        return inputBitmap;
    }

    public static Bitmap decodeUriBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // A null result is also what the bounds-only pass of decodeSampledBitmap gets back; in
            // that pass only the options carry data. The finally block closes the stream a second
            // time.
            inputStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Logger.e("ImageUtils", AppUtils.getStackTrace(e));
            // Each failure kind stores its own code in the shared ActivityState.errorCode before
            // null is returned.
            ActivityState.errorCode.set(768);
            e.printStackTrace();
        } catch (IOException e) {
            ActivityState.errorCode.set(768);
            Logger.e("ImageUtils", AppUtils.getStackTrace(e));
            e.printStackTrace();
        } catch (NullPointerException e) {
            ActivityState.errorCode.set(770);
            Logger.e("ImageUtils", AppUtils.getStackTrace(e));
            e.printStackTrace();
        } catch (SecurityException e) {
            ActivityState.errorCode.set(771);
            Logger.e("ImageUtils", AppUtils.getStackTrace(e));
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    Logger.e("ImageUtils", AppUtils.getStackTrace(ex));
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Bitmap decodeUriBitmapWithRetry(Context context, Uri uri,
                                                  BitmapFactory.Options options, int maxRetry) {
        Bitmap bitmap = null;
        do {
            try {
                // decodeUriBitmap catches the checked and runtime failures itself, so only an
                // OutOfMemoryError reaches the retry branch. A null bitmap means a non-memory
                // failure and is returned at once without retrying.
                bitmap = decodeUriBitmap(context, uri, options);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                // retry at half the resolution
                options.inSampleSize <<= 1;
                // Worked example with maxRetry 2 and an OutOfMemoryError every time: the sample
                // size goes 1, 2, 4 across three attempts while maxRetry goes 1, 0, -1. The loop
                // then ends and an OutOfMemoryError is thrown. The caller's options object is left
                // with the doubled inSampleSize.
                maxRetry--;
            } catch (NullPointerException e2) {
                e2.printStackTrace();
                return null;
            } catch (SecurityException e3) {
                e3.printStackTrace();
                return null;
            } catch (Exception e4) {
                e4.printStackTrace();
                return null;
            }
        } while (bitmap == null && maxRetry >= 0);
        if (bitmap == null) {
            throw new OutOfMemoryError();
        }
        return bitmap;
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int maxSizeLargerDimension,
                                               int maxSizeSmallerDimension) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only measures the resource. The stream it consumed is closed and a
        // fresh one is opened for the real decode.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream inputStream = res.openRawResource(resId);
        BitmapFactory.decodeStream(inputStream, null, options);
        try {
            inputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        inputStream = res.openRawResource(resId);
        options.inJustDecodeBounds = false;
        // The larger-dimension limit is passed as reqWidth and the smaller one as reqHeight.
        options.inSampleSize = calculateInSampleSize(options, maxSizeLargerDimension,
            maxSizeSmallerDimension);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try {
            inputStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap decodeResourceSafe(Resources res, int resId) {
        Bitmap bitmap = null;
        try {
            // Catching Throwable also turns an OutOfMemoryError into a null result.
            return BitmapFactory.decodeResource(res, resId);
        } catch (Throwable e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        int sampleSize = 1;
        double originalWidth = options.outWidth;
        double originalHeight = options.outHeight;
        int highestWidth;
        int highestHeight;
        // reqHeight acts as a pixel budget here. The factor is the ceiling of
        // sqrt(width*height/reqHeight); -1 disables it by using factor 1.
        if (reqHeight == -1) {
            highestWidth = 1;
        } else {
            highestWidth = (int) Math.ceil(Math.sqrt((originalWidth * originalHeight)
                / ((double) reqHeight)));
        }
        if (reqWidth == -1) {
            highestHeight = 128;
        } else {
            highestHeight = (int) Math.min(Math.floor(originalWidth / ((double) reqWidth)),
                Math.floor(originalHeight / ((double) reqWidth)));
        }
        // Unless reqWidth is -1, the larger of the two factors is kept.
        if (!(highestHeight < highestWidth || (reqHeight == -1 && reqWidth == -1))) {
            if (reqWidth != -1) {
                highestWidth = highestHeight;
            }
        }
        // Factors up to 8 round up to a power of two; larger ones round up to a multiple of 8.
        // Example with 4000x3000, reqWidth 1000 and reqHeight 1000000: sqrt(12) gives 4, the side
        // ratio gives min(4,3)=3, 4 is kept, and the loop gives 1, 2, 4, so 4 is returned.
        if (highestWidth <= 8) {
            while (sampleSize < highestWidth) {
                sampleSize <<= 1;
            }
        } else {
            sampleSize = ((highestWidth + 7) / 8) * 8;
        }
        return sampleSize;
    }

    public static int computeSampleSize(int maxSizeLargerDimension, int maxSizeSmallerDimension,
                                        int h, int w) {
        int sampleSize = 1;
        // Non-positive limits, or an image already inside both limits, keep the sample size at 1.
        if (!(maxSizeLargerDimension <= 0 || maxSizeSmallerDimension <= 0 || (w <= maxSizeSmallerDimension && h <= maxSizeLargerDimension))) {
            int halfHeight = h / 2;
            int halfWidth = w / 2;
            // The size doubles until half of each dimension fits its limit. Example with limits
            // 1024 and 768, h=4000 and w=3000: at 1, 1500>768, so the size becomes 2; at 2, 750
            // and 1000 both fit, so 2 is returned.
            while (halfWidth / sampleSize > maxSizeSmallerDimension || halfHeight / sampleSize > maxSizeLargerDimension) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public static int computeDensitySampleSize(Context context, int maxWidth, int maxHeight, int w,
                                               int h) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Above 320 dpi the limits shrink by 320/density; for example, 1080 at 480 dpi becomes
        // 720. Math.max keeps them at least 1, because a limit of 0 would turn sampling off in
        // computeSampleSize.
        if (density > 320) {
            maxWidth = Math.max(1, (maxWidth * 320) / density);
            maxHeight = Math.max(1, (maxHeight * 320) / density);
        }
        // The width is passed in the parameter named h and the height in w, matching the
        // larger/smaller order of the limits.
        return computeSampleSize(maxWidth, maxHeight, w, h);
    }

    public static int getExifRotation(String fileName) {
        int rotation = 0;
        if (Build.VERSION.SDK_INT > 5) {
            try {
                // The standard EXIF orientation values 3, 6 and 8 are the pure rotations. The
                // default 1 and the mirrored values fall through as 0. A read error also leaves 0.
                switch (new ExifInterface(fileName).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1)) {
                    case 3:
                        rotation = 180;
                        break;
                    case 6:
                        rotation = 90;
                        break;
                    case 8:
                        rotation = 270;
                        break;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return rotation;
    }

    public static int getUriRotation(Context context, Uri uri) {
        int rotation = 0;
        if (Build.VERSION.SDK_INT > 5) {
            try {
                if (uri.toString().startsWith("file:///")) {
                    rotation = getExifRotation(Uri.decode(uri.getEncodedPath()));
                } else {
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{
                        "orientation"}, null, null, null);
                    // -1 marks a query that did not return exactly one row, so callers can tell it
                    // apart from a real 0. Any exception leaves the result at 0.
                    if (cursor.getCount() != 1) {
                        rotation = -1;
                    } else {
                        cursor.moveToFirst();
                        rotation = cursor.getInt(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rotation;
    }

    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        // Up to three attempts are made, with two garbage-collection requests before each retry.
        // The third attempt runs only when the second did not produce a bitmap.
        boolean createFailed = false;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e) {
                e.printStackTrace();
                createFailed = true;
            }
        }
        if (bitmap == null || createFailed) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        // Only multiples of 90 degrees are accepted; any other angle, or a null source, gives
        // null.
        if (src == null || degree % 90 != 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate((float) degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    public static Bitmap transformBitmap(Bitmap src, Matrix matrix) {
        Bitmap bitmap = null;
        if (!(src == null || src.getWidth() <= 0 || src.getHeight() <= 0 || matrix == null)) {
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix,
                true);
            // createBitmap may hand back the source itself. Copying guarantees a separate bitmap,
            // so fitBitmapToSize can recycle the source without destroying the result.
            if (bitmap == src) {
                bitmap = src.copy(src.getConfig(), false);
            }
        }
        return bitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return false;
        }
        return true;
    }

    public static Bitmap blurBitmap(Bitmap bitmap, int blurSize) {
        BlurManager effectBlur = new BlurManager(bitmap);
        try {
            return effectBlur.blur(blurSize);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        boolean rtn = false;
        if (!(path == null || bitmap == null)) {
            File file = new File(path);
            // Any existing file is deleted first. The quality value 100 matters only for lossy
            // formats.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                Boolean compressRtn = Boolean.valueOf(bitmap.compress(format, 100, out));
                out.close();
                // True only when compress reports success and the stream closed without error.
                if (compressRtn.booleanValue()) {
                    rtn = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return rtn;
    }

    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable background) {
        // setBackground exists from API 16 onward; older releases use setBackgroundDrawable, which
        // is why the NewApi lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    public static Bitmap createColorBitmap(int color) {
        int size = 64;
        Bitmap bitmap = createBitmapSafe(size, size, Bitmap.Config.ARGB_8888);
        // A failed allocation gives null instead of an unpainted bitmap.
        if (isBitmapValid(bitmap)) {
            new Canvas(bitmap).drawColor(color);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap fitBitmapToSize(Bitmap bitmap, Matrix matrix, int width, int height) {
        // An identity matrix returns the input untouched. Every other path recycles the input, so
        // callers must use only the returned bitmap.
        if (!matrix.isIdentity()) {
            Matrix fitMatrix = new Matrix(matrix);
            float scale = AppUtils.getMatrixScale(fitMatrix);
            float bw = bitmap.getWidth() * scale;
            float bh = bitmap.getHeight() * scale;
            // The scaled bitmap's longer side is fitted to the larger target side. Example: a
            // 2000x1000 bitmap with matrix scale 0.5 gives 1000x500, and a target of 800x600 gives
            // keyScale 0.8.
            float keyScale = ((float) Math.max(width, height)) / Math.max(bw, bh);
            fitMatrix.postScale(keyScale, keyScale);
            int rate = 1;
            // shrink further on each failure until the transformed bitmap can be created
            while (true) {
                Bitmap result;
                try {
                    result = transformBitmap(bitmap, fitMatrix);
                    if (result == null && rate < 4) {
                        rate *= 2;
                        // Scales add up across retries: 1/2 and then 1/4 give 1/8 in total. A null
                        // result stops retrying once rate reaches 4, but memory errors and other
                        // exceptions keep shrinking without a limit.
                        fitMatrix.postScale(1.0f / ((float) rate), 1.0f / ((float) rate));
                        continue;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    rate *= 2;
                    fitMatrix.postScale(1.0f / ((float) rate), 1.0f / ((float) rate));
                    continue;
                } catch (IllegalArgumentException e2) {
                    e2.printStackTrace();
                    result = null;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    rate *= 2;
                    fitMatrix.postScale(1.0f / ((float) rate), 1.0f / ((float) rate));
                    continue;
                }
                // Reached with the result or with null after an IllegalArgumentException; the
                // input is recycled either way.
                bitmap.recycle();
                bitmap = result;
                return bitmap;
            }
        }
        return bitmap;
    }
}
