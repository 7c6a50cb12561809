/*
 * Renders overlay images for video export and writes each one as a PNG under the save path's
 * .image folder: a mask frame, emoji and text layers, and a scaled watermark. Each method first
 * needs mounted external storage and a folder that exists or can be made. It then tries the native
 * VideoEditor.saveBitmapAsPng writer and falls back to ImageUtils.saveBitmap. The mask and
 * watermark methods return the written path, while the emoji and text methods return the layer's
 * origin position. Failure of either writer, or any thrown error including OutOfMemoryError, ends
 * in a null result.
 */
package com.jalralin.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.jalralin.instashot.common.EmojiItem;
import com.jalralin.instashot.common.MaskItem;
import com.jalralin.instashot.common.TextItem;
import com.jalralin.instashot.common.VideoEditor;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.MaskResources;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.VideoClipProperty;

import java.io.File;

import videoeditor.video.star.videostars.R;

public final class SaveUtils {
  /**
   * Draws a pixelWidth-square image from the held MaskItem and the clip's video rectangle, then
   * saves it. Returns the file path, or null when storage, folder, mask bitmap or both writers
   * fail.
   */
  public static String saveMaskBitmap(
      Context context,
      int pixelWidth,
      VideoClipProperty clipProperty,
      int maskMode,
      int bgColor,
      int rotation,
      int index) {
    String filePath = null;
    if (!StorageUtils.isExternalStorageMounted()) {
      return null;
    }
    File directory;
    // A negative index selects the fixed name framemark.png; otherwise the file is named by index,
    // so calls with the same index overwrite one another.
    String imageDir = Preferences.getSavePath(context) + "/.image";
    if (index < 0) {
      filePath = imageDir + "/framemark.png";
    } else {
      filePath = imageDir + "/" + index + ".png";
    }
    directory = new File(imageDir);
    // exists() is checked first because mkdirs() returns false for a folder that already exists.
    if (directory.exists() || directory.mkdirs()) {
      try {
        Bitmap dstBitmap =
            ImageUtils.createBitmapSafe(pixelWidth, pixelWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        // If no MaskItem is held, maskBitmap stays null, nothing is drawn and the method returns
        // null.
        float scale = 1.0f;
        Bitmap maskBitmap = null;
        MaskItem item = (MaskItem) ItemHolder.getInstance().maskItem;
        if (item != null) {
          maskBitmap = item.getMaskBitmap();
          scale = item.scaleForWidth((float) canvas.getWidth());
          // When the item's bitmap is unusable, the raw shape resource is loaded and scaled
          // relative to its own width. For example, mask scale 0.8 on a 1080 canvas with a
          // 540-wide shape gives 0.8*1080/540 = 1.6.
          if (!ImageUtils.isBitmapValid(maskBitmap)) {
            maskBitmap = ImageUtils.loadRawBitmap(context, MaskResources.maskShapeResIds[item.getMaskShapeIndex()]);
            scale = item.getMaskScale() * (float) canvas.getWidth() / (float) maskBitmap.getWidth();
          }
        }
        Logger.e("Mask Scale", "Mask Scale:" + scale);
        if (ImageUtils.isBitmapValid(maskBitmap)) {
          Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
          Matrix m = new Matrix();
          int cx = canvas.getWidth() / 2;
          int cy = canvas.getHeight() / 2;
          // Translating first centers the mask, and scaling about the center keeps it there. A 540
          // square on a 1080 canvas moves by 270,270, then scale 1.6 grows it to 864 around
          // 540,540.
          m.postTranslate(cx - maskBitmap.getWidth() / 2, cy - maskBitmap.getHeight() / 2);
          m.postScale(scale, scale, cx, cy);
          canvas.drawColor(Color.TRANSPARENT);
          if (maskMode != -1) {
            // Rotation is appended last, so it turns the already centered and scaled mask about
            // the canvas center.
            m.postRotate(rotation, cx, cy);
            paint.setColor(0xffffffff);
            // The video origin is the offset plus a border given as a fraction of the video size.
            // For example, xOffset 10, borderWidth 0.05 and videoWidth 1000 give 10 + 50 = 60.
            float videoPosX = clipProperty.xOffset + clipProperty.borderWidth * clipProperty.videoWidth;
            float videoPosY = clipProperty.yOffset + clipProperty.borderWidth * clipProperty.videoHeight;
            RectF maskBounds = new RectF(0.0f, 0.0f, maskBitmap.getWidth(), maskBitmap.getHeight());
            RectF mappedBounds = new RectF();
            // The clip limits the white video rectangle to the mask's transformed bounding box;
            // restore below removes it before the full-canvas pass.
            canvas.save();
            m.mapRect(mappedBounds, maskBounds);
            canvas.clipRect(mappedBounds);
            Logger.e("Offset:", "offsetX:" + videoPosX + "/ offsetY:" + videoPosY);
            canvas.drawRect(
                videoPosX,
                videoPosY,
                clipProperty.scaledWidth + videoPosX,
                clipProperty.scaledHeight + videoPosY,
                paint);
            // DST_IN keeps the white rectangle only where the mask bitmap has alpha, leaving the
            // mask shape filled over the video area.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, m, paint);
            canvas.restore();
            // SRC_OUT paints white only where the canvas is still transparent and clears it where
            // it is opaque. The result is white outside the shape and transparent inside it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvas.drawRect(0.0f, 0.0f, (float) pixelWidth, (float) pixelWidth, paint);
          } else {
            // Mode -1 skips the rotation and the video rectangle. It fills with bgColor, then
            // DST_OUT erases the fill wherever the mask has alpha, cutting the shape out.
            paint.setColor(bgColor);
            canvas.drawRect(0.0f, 0.0f, (float) clipProperty.videoWidth, (float) clipProperty.videoWidth, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(maskBitmap, m, paint);
          }
          // The mask is recycled before saving; only dstBitmap is written.
          maskBitmap.recycle();
          if (dstBitmap != null) {
            // A positive native return counts as success; otherwise the Java PNG writer is tried
            // on the same path.
            if (VideoEditor.saveBitmapAsPng(dstBitmap, filePath, dstBitmap.getWidth(), dstBitmap.getHeight()) > 0)
              return filePath;
            Logger.e("prepareMaskBmp", "SaveMaskWithNativeAPIFailed");
            EventLogger.logEvent(context, "SaveUtils", "SaveMaskWithNativeAPI", "Failed");
            if (ImageUtils.saveBitmap(dstBitmap, Bitmap.CompressFormat.PNG, filePath))
              return filePath;
            EventLogger.logEvent(context, "SaveUtils", "SaveEmojiWithJaveAPI", "Failed");
            Logger.e("prepareMaskBmp", "SaveMaskWithJaveAPIFailed");
          } else Logger.e("prepareMaskBmp", "failedToCreateMaskBmp");
        }
      } catch (OutOfMemoryError e) {
        // Errors are only printed, and control falls through to the null return.
        e.printStackTrace();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Exports the emoji at the given width and height into a PNG named by textureId. Returns the
   * origin that exportEmoji fills in, or null on failure.
   */
  public static PointF saveEmojiBitmap(
      Context context, EmojiItem emojiItem, int width, int height, int textureId) {
    String filePath = null;
    if (!StorageUtils.isExternalStorageMounted()) {
      return null;
    }
    File directory;
    String imageDir = Preferences.getSavePath(context) + "/.image";
    filePath = imageDir + "/" + textureId + ".png";
    directory = new File(imageDir);
    if (directory.exists() || directory.mkdirs()) {
      try {
        PointF originPosition = new PointF();
        Bitmap dstBitmap = emojiItem.exportEmoji(new PointF(width, height), originPosition);
        // No bitmap at the sentinel position still counts as success
        if (dstBitmap == null && originPosition.x == -10000.0f && originPosition.y == -10000.0f) {
          return originPosition;
        }
        if (dstBitmap != null) {
          // Either writer succeeding returns the same originPosition that the export filled in.
          if (VideoEditor.saveBitmapAsPng(dstBitmap, filePath, dstBitmap.getWidth(), dstBitmap.getHeight()) > 0)
            return originPosition;
          Logger.e("prepareEmojiBmp", "SaveEmojiWithNativeAPIFailed");
          EventLogger.logEvent(context, "SaveUtils", "SaveTextWithNativeAPI", "Failed");
          if (ImageUtils.saveBitmap(dstBitmap, Bitmap.CompressFormat.PNG, filePath))
            return originPosition;
          EventLogger.logEvent(context, "SaveUtils", "SaveEmojiWithJaveAPI", "Failed");
          Logger.e("prepareEmojiBmp", "SaveEmojiWithJaveAPIFailed");
        } else Logger.e("prepareEmojiBmp", "failedToCreateEmojiBmp");
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        Logger.e("prepareEmojiBmp", AppUtils.getStackTrace(e));
      } catch (Throwable e) {
        Logger.e("prepareEmojiBmp", AppUtils.getStackTrace(e));
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Same flow as saveEmojiBitmap, but for a TextItem; the file is named by textureId, so it
   * replaces any earlier file for that texture.
   */
  public static PointF saveTextBitmap(
      Context context, TextItem textItem, int width, int height, int textureId) {
    String filePath = null;
    if (!StorageUtils.isExternalStorageMounted()) {
      return null;
    }
    File directory;
    String imageDir = Preferences.getSavePath(context) + "/.image";
    filePath = imageDir + "/" + textureId + ".png";
    directory = new File(imageDir);
    if (directory.exists() || directory.mkdirs()) {
      try {
        PointF originPosition = new PointF();
        // exportText writes the layer's origin into originPosition, which is what a successful
        // call returns.
        Bitmap dstBitmap = textItem.exportText(new PointF(width, height), originPosition);
        // No bitmap at the sentinel position still counts as success
        if (dstBitmap == null && originPosition.x == -10000.0f && originPosition.y == -10000.0f) {
          return originPosition;
        }
        if (dstBitmap != null) {
          if (VideoEditor.saveBitmapAsPng(dstBitmap, filePath, dstBitmap.getWidth(), dstBitmap.getHeight()) > 0)
            return originPosition;
          Logger.e("prepareTextBmp", "SaveTextWithNativeAPIFailed");
          EventLogger.logEvent(context, "SaveUtils", "SaveTextWithNativeAPI", "Failed");
          if (ImageUtils.saveBitmap(dstBitmap, Bitmap.CompressFormat.PNG, filePath))
            return originPosition;
          EventLogger.logEvent(context, "SaveUtils", "SaveTextWithJaveAPI", "Failed");
          Logger.e("prepareTextBmp", "SaveTextWithJaveAPIFailed");
        } else Logger.e("prepareTextBmp", "failedToCreateTextBmp");
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        Logger.e("prepareTextBmp", AppUtils.getStackTrace(e));
      } catch (Throwable e) {
        Logger.e("prepareTextBmp", AppUtils.getStackTrace(e));
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Decodes the watermark drawable, scales it for a pixelWidth-wide output and saves it as
   * index.png. Returns the path, or null if decoding or both writers fail.
   */
  public static String saveWatermark(Context context, int pixelWidth, int index) {
    String filePath = null;
    if (!StorageUtils.isExternalStorageMounted()) {
      return null;
    }
    File directory;
    String imageDir = Preferences.getSavePath(context) + "/.image";
    filePath = imageDir + "/" + index + ".png";
    directory = new File(imageDir);
    if (directory.exists() || directory.mkdirs()) {
      try {
        // This width is defined for a 768-pixel frame and scaled linearly to pixelWidth.
        int watermarkDefaultWidth =
            context.getResources().getDimensionPixelSize(R.dimen.watermark_width_in_768x768);
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
        Bitmap scaledBitmap;
        if (watermarkBitmap != null) {
          Matrix matrix = new Matrix();
          // setRotate(0) resets the matrix to identity before the scale is appended.
          matrix.setRotate(0.0f);
          // factor = (default * pixelWidth / 768) / bitmapWidth, with the int product formed
          // first. For example, 200*1080/768 = 281.25, and over a 400-wide bitmap that gives about
          // 0.703 on both axes, keeping the aspect ratio.
          matrix.postScale(
              watermarkDefaultWidth * pixelWidth / 768.0f / watermarkBitmap.getWidth(),
              watermarkDefaultWidth * pixelWidth / 768.0f / watermarkBitmap.getWidth());
          scaledBitmap = ImageUtils.transformBitmap(watermarkBitmap, matrix);
          // The decoded source is recycled after the transform; only scaledBitmap is saved.
          watermarkBitmap.recycle();
          if (VideoEditor.saveBitmapAsPng(scaledBitmap, filePath, scaledBitmap.getWidth(), scaledBitmap.getHeight()) > 0)
            return filePath;
          EventLogger.logEvent(context, "SaveUtils", "SaveWatermarkWithNativeAPI", "Failed");
          if (ImageUtils.saveBitmap(scaledBitmap, Bitmap.CompressFormat.PNG, filePath))
            return filePath;
          EventLogger.logEvent(context, "SaveUtils", "SaveWatermarkWithJaveAPI", "Failed");
        }
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}
