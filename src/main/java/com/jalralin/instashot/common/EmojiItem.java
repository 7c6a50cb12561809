/*
 * Sticker item that draws a bitmap drawable chosen by name. Bitmaps and their decode options are
 * cached in static maps keyed by that name and shared by every instance. loadEmoji relies on
 * layoutWidth and layoutHeight already being set: it sizes the bitmap against them, places it with
 * the matrix and builds the padded outline. Drawing fetches the bitmap by name on each call, so
 * after releaseCache the next draw reloads it from resources. drawToBitmap and exportEmoji map the
 * same matrix from layout pixels to an output size.
 */
package com.jalralin.instashot.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.PointUtils;
import com.jalralin.dialog.ReportLogger;

import java.util.Map;

import videoeditor.video.star.videostars.R;

public class EmojiItem extends TimedItem {
    private static ArrayMap<String, Bitmap> bitmapCache;
    private static ArrayMap<String, BitmapFactory.Options> optionsCache;
    private String emojiName;
    private Paint paint;
    private float bitmapWidth;
    private float bitmapHeight;

    static {
        EmojiItem.bitmapCache = new ArrayMap<String, Bitmap>();
        EmojiItem.optionsCache = new ArrayMap<String, BitmapFactory.Options>();
    }

    public EmojiItem() {
        this.paint = new Paint(3);
        // this.context is already set here because the TimedItem constructor runs first and
        // assigns the application context.
        this.paint.setColor(this.context.getResources().getColor(R.color.emoji_selected_color));
        this.paint.setStyle(Paint.Style.FILL);
    }

    public final boolean loadEmoji(final String emojiName) {
        this.emojiName = emojiName;
        final Bitmap bitmap = this.getBitmap(emojiName);
        if (ImageUtils.isBitmapValid(bitmap)) {
            int inSampleSize = 1;
            if (EmojiItem.optionsCache.containsKey(emojiName)) {
                inSampleSize = EmojiItem.optionsCache.get(emojiName).inSampleSize;
            }
            // Fraction of the layout width that the longer bitmap side should fill. A 200x100
            // bitmap in a 1080 layout gets scale 0.13*1080/200 = 0.702, or 1.89 for a sticker_
            // name.
            float ratio = 0.13f;
            if (this.emojiName.contains("right_top_corner_mark")) {
                ratio = 0.43f;
            }
            else if (this.emojiName.contains("sticker_")) {
                ratio = 0.35f;
            }
            this.scale = ratio * this.layoutWidth / Math.max(bitmap.getWidth(), bitmap.getHeight());
            this.bitmapWidth = (float)bitmap.getWidth();
            this.bitmapHeight = (float)bitmap.getHeight();
            // Padding is drawn in bitmap space and then enlarged by the matrix, so dividing by
            // scale keeps it near its pixel size on screen: 15 px at scale 0.702 becomes 21 units.
            this.boundPadding = (int)(this.boundPadding / this.scale);
            this.matrix.reset();
            if (this.emojiName.contains("right_top_corner_mark")) {
                // Puts the bitmap's right edge on the layout's right edge, then scales about
                // (layoutWidth, 0) so it stays pinned to the top-right corner.
                this.matrix.postTranslate(this.layoutWidth - this.bitmapWidth, 0.0f);
                this.matrix.postScale((float)this.scale, (float)this.scale, (float)this.layoutWidth, 0.0f);
            }
            else {
                // The random offsets are divided by scale because the translation is applied
                // before the scale, which multiplies them back to roughly their pixel size.
                final int offsetX = AppUtils.dpToPx(this.context, (float)PointUtils.randomIndex());
                final int offsetY = AppUtils.dpToPx(this.context, (float)PointUtils.randomIndex());
                this.matrix.postTranslate((this.layoutWidth - this.bitmapWidth) / 2.0f - (int)(offsetX / this.scale), (this.layoutHeight - this.bitmapHeight) / 2.0f - (int)(offsetY / this.scale));
                this.matrix.postScale((float)this.scale, (float)this.scale, (float)(this.layoutWidth / 2), (float)(this.layoutHeight / 2));
            }
            // Size of the previous outline; both values are 0 on the first load because the arrays
            // start zeroed.
            final float oldWidth = this.originalPoints[2] - this.originalPoints[0];
            final float oldHeight = this.originalPoints[5] - this.originalPoints[1];
            final float newWidth = this.bitmapWidth + (this.boundPadding + this.boundWidth) * 2;
            final float newHeight = this.bitmapHeight + (this.boundPadding + this.boundWidth) * 2;
            // The outline surrounds the bitmap by padding plus bound width on every side, with
            // corners clockwise from top-left and the center last.
            this.originalPoints[0] = -(this.boundPadding + this.boundWidth);
            this.originalPoints[1] = -(this.boundPadding + this.boundWidth);
            this.originalPoints[2] = this.originalPoints[0] + newWidth;
            this.originalPoints[3] = -(this.boundPadding + this.boundWidth);
            this.originalPoints[4] = this.originalPoints[0] + newWidth;
            this.originalPoints[5] = this.originalPoints[1] + newHeight;
            this.originalPoints[6] = -(this.boundPadding + this.boundWidth);
            this.originalPoints[7] = this.originalPoints[1] + newHeight;
            this.originalPoints[8] = this.originalPoints[0] + newWidth / 2.0f;
            this.originalPoints[9] = this.originalPoints[1] + newHeight / 2.0f;
            // On a reload, shifts by half the size difference so the new box is centered where the
            // old one was. Going from 120 wide to 100 wide moves it 10 units right in bitmap
            // space.
            if (oldWidth != 0.0f && oldHeight != 0.0f) {
                this.matrix.preTranslate((oldWidth - newWidth) / 2.0f, (oldHeight - newHeight) / 2.0f);
            }
            this.matrix.mapPoints(this.currentPoints, this.originalPoints);
            return true;
        }
        Logger.e("EmojiItem", "Load Emoji Failed!");
        EventLogger.logEvent(this.context, "EmojiItem", "LoadEmoji", "Failed");
        return false;
    }

    public final String getEmojiName() {
        return this.emojiName;
    }

    public final Bitmap getBitmap(final String s) {
        Bitmap fromDisk;
        // Uses the cache first. The drawable is decoded only when the cached entry is missing or
        // invalid, and only a valid result is stored. The return value may be null or invalid,
        // which every caller here checks.
        if (!ImageUtils.isBitmapValid(fromDisk = EmojiItem.bitmapCache.get(s)) && ImageUtils.isBitmapValid(fromDisk = this.loadBitmapFromDisk(s)) && ImageUtils.isBitmapValid(fromDisk)) {
            Logger.e("EmojiItem", "Add Emoji Bitmap To Cache!");
            EmojiItem.bitmapCache.put(s, fromDisk);
        }
        return fromDisk;
    }

    private Bitmap loadBitmapFromDisk(final String s) {
        Logger.e("EmojiItem", "Get Emoji Bitmap From Disk!");
        // A drawable id of 0 or less means no resource of that name, and the method returns null
        // without caching options.
        final int drawableId = AppUtils.getDrawableId(this.context, s);
        Uri resourceUri;
        if (drawableId > 0) {
            resourceUri = AppUtils.getResourceUri(this.context, drawableId);
        }
        else {
            resourceUri = null;
        }
        Bitmap bitmap = null;
        if (resourceUri != null) {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            try {
                bitmap = ImageUtils.decodeUriBitmapWithRetry(this.context, resourceUri, opts, 1);
            }
            catch (OutOfMemoryError outOfMemoryError) {
                // On OutOfMemoryError the heap is collected and the decode retried with 2 instead
                // of 1; a second failure returns null.
                outOfMemoryError.printStackTrace();
                System.gc();
                try {
                    bitmap = ImageUtils.decodeUriBitmapWithRetry(this.context, resourceUri, opts, 2);
                }
                catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }
            // Options are cached even when decoding gave null, as long as the second attempt did
            // not throw.
            EmojiItem.optionsCache.put(s, opts);
        }
        return bitmap;
    }

    public static boolean isReady() {
        return true;
    }

    @Override
    public final void drawContent(final Canvas canvas) {
        canvas.save();
        // Drawing happens in bitmap coordinates: with the matrix concatenated, the bitmap sits at
        // (0,0) and lines up with originalPoints.
        canvas.concat(this.matrix);
        canvas.setDrawFilter(this.drawFilter);
        Bitmap bitmap = this.getBitmap(this.emojiName);
        if (ImageUtils.isBitmapValid(bitmap)) {
            if (this.selected) {
                // Switches the shared paint to a stroke whose width is divided by scale so it
                // looks boundWidth pixels wide. drawBorder draws with this same paint, so its
                // border is outlined only once this has run and is filled otherwise.
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth((float)(this.boundWidth / this.scale));
            }
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
        }
        canvas.restore();
    }

    @Override
    public final void drawBorder(final Canvas canvas) {
        if (this.selected) {
            canvas.save();
            canvas.concat(this.matrix);
            canvas.setDrawFilter(this.drawFilter);
            // Rectangle from corner 0 to corner 2 in bitmap space, padding included; the corner
            // radius is divided by scale like the stroke width.
            canvas.drawRoundRect(new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]), (float)(this.boundRoundCornerWidth / this.scale), (float)(this.boundRoundCornerWidth / this.scale), this.paint);
            canvas.restore();
        }
    }

    @Override
    public final void drawToBitmap(final Bitmap bitmap) {
        ReportLogger.appendLog("EmojiItem/Save");
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Canvas canvas = new Canvas(bitmap);
        final Matrix matrix = new Matrix(this.matrix);
        // Treats the layout as a square of side layoutWidth scaled to the output's longer side,
        // then crops the shorter side evenly. For 1920x1080 output and a 1080 layout, n is about
        // 1.78 and the content moves up 420 pixels.
        final float n = (float)Math.max(bitmap.getWidth(), bitmap.getHeight()) / this.layoutWidth;
        matrix.postScale(n, n, 0.0f, 0.0f);
        if (width > height) {
            matrix.postTranslate(0.0f, (float)(-((width - height) / 2)));
        }
        else {
            matrix.postTranslate((float)(-((height - width) / 2)), 0.0f);
        }
        canvas.setMatrix(matrix);
        canvas.setDrawFilter(this.drawFilter);
        Bitmap bitmap2 = this.getBitmap(this.emojiName);
        if (ImageUtils.isBitmapValid(bitmap2)) {
            canvas.drawBitmap(bitmap2, 0.0f, 0.0f, this.paint);
        }
    }

    /**
     * Renders only the emoji, clipped to the container size in containerSize, and writes the top-left
     * position of the result into position.
     */
    public final Bitmap exportEmoji(final PointF containerSize, final PointF position) {
        Logger.e("saveEmojiOnly", "containerSize=" + containerSize.x + "," + containerSize.y + "," + 0);
        final float x = containerSize.x;
        final float y = containerSize.y;
        // Same square mapping as drawToBitmap, here sized to the container.
        final float n = Math.max(x, y) / this.layoutWidth;
        final Matrix matrix = new Matrix(this.matrix);
        matrix.postScale(n, n);
        matrix.postRotate(0.0f, Math.max(x, y) / 2.0f, Math.max(x, y) / 2.0f);
        // Bitmap bounds without the padding and bound width, so the export holds only the sticker
        // itself.
        final RectF rectF = new RectF(this.originalPoints[0] + (this.boundPadding + this.boundWidth), this.originalPoints[1] + (this.boundPadding + this.boundWidth), this.originalPoints[4] - (this.boundPadding + this.boundWidth), this.originalPoints[5] - (this.boundPadding + this.boundWidth));
        if (x < y) {
            matrix.postTranslate(-(y - x) / 2.0f, 0.0f);
        }
        else if (x > y) {
            matrix.postTranslate(0.0f, -(x - y) / 2.0f);
        }
        final RectF mappedRect = new RectF();
        matrix.mapRect(mappedRect, rectF);
        // Starts from the mapped top-left corner. Edges past the container are trimmed below: left
        // -50 and right 150 give width 150 at x = 0.
        position.x = mappedRect.left;
        position.y = mappedRect.top;
        Bitmap bitmap;
        try {
            float n2 = mappedRect.width();
            float n3 = mappedRect.height();
            Logger.e("saveEmojiOnly", "dstSize1=" + n2 + "," + n3);
            if (mappedRect.left < 0.0f) {
                n2 += mappedRect.left;
                position.x = 0.0f;
                Logger.e("saveEmojiOnly", "dstSize2=" + n2 + "," + n3);
            }
            if (mappedRect.top < 0.0f) {
                n3 += mappedRect.top;
                position.y = 0.0f;
                Logger.e("saveEmojiOnly", "dstSize3=" + n2 + "," + n3);
            }
            if (mappedRect.right > x) {
                n2 -= mappedRect.right - x;
                Logger.e("saveEmojiOnly", "dstSize4=" + n2 + "," + n3);
            }
            if (mappedRect.bottom > y) {
                n3 -= mappedRect.bottom - y;
                Logger.e("saveEmojiOnly", "dstSize5=" + n2 + "," + n3);
            }
            // Shifts the drawing so the kept region starts at the new bitmap's origin.
            matrix.postTranslate(-position.x, -position.y);
            Logger.e("saveEmojiOnly", "dstSize=" + n2 + "," + n3);
            if (n2 <= 0.0f || n3 <= 0.0f) {
                // Nothing of the emoji lies inside the container: report an off-screen position.
                position.x = -10000.0f;
                position.y = -10000.0f;
                bitmap = null;
            }
            else {
                // The size is truncated to whole pixels.
                bitmap = Bitmap.createBitmap((int)n2, (int)n3, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                canvas.setMatrix(matrix);
                canvas.setDrawFilter(this.drawFilter);
                Bitmap emojiBitmap = this.getBitmap(this.emojiName);
                if (ImageUtils.isBitmapValid(emojiBitmap)) {
                    canvas.drawBitmap(emojiBitmap, 0.0f, 0.0f, this.paint);
                }
            }
        }
        catch (Throwable t) {
            // Any throwable, including an OutOfMemoryError from createBitmap, yields null;
            // position keeps whatever was written above.
            t.printStackTrace();
            Logger.e("EmojiItem", AppUtils.getStackTrace(t));
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public final void release() {
        synchronized (EmojiItem.class) {
        }
    }

    public static void releaseCache() {
        // Recycles each valid cached bitmap and empties both caches. Items keep only names, so
        // their next getBitmap call decodes from resources again.
        for (Map.Entry<String, Bitmap> entry : EmojiItem.bitmapCache.entrySet()) {
            final Bitmap bitmap = entry.getValue();
            if (ImageUtils.isBitmapValid(bitmap)) {
                bitmap.recycle();
            }
        }
        EmojiItem.bitmapCache.clear();
        EmojiItem.optionsCache.clear();
        Logger.e("EmojiItem", "Emoji Bitmap Cache destory");
    }

    @Override
    public final void saveState() {
        super.saveState();
        this.bundle.putString("Emoji", this.emojiName);
    }

    @Override
    public final void restoreState() {
        super.restoreState();
        // Only the name is restored and the bitmap is fetched by it at draw time; originalPoints
        // and currentPoints are not part of the saved state.
        this.emojiName = this.bundle.getString("Emoji");
    }
}
