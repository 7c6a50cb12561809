/*
 * Keeps the text's style in fields and turns it into a StaticLayout plus a bitmap of the layout's
 * size, which drawContent, drawToBitmap and exportText all draw through the item's matrix.
 * refreshLayout is the only path that measures the text, rebuilds the box corners in
 * originalPoints, moves the matrix and then renders. getTextBitmap calls it lazily whenever
 * bitmapDirty is set or the bitmap has been recycled. The bitmap is created, erased and recycled
 * under the item's lock. saveState and restoreState carry the style through the inherited bundle,
 * and a restore forces a new layout.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.TypefaceCache;

import videoeditor.video.star.videostars.R;

/**
 * A text item: the text is laid out with its font, size, colour and alignment and drawn into the
 * item's bitmap, which is then placed through the matrix like an emoji's image. Style setters only
 * mark the bitmap out of date; it is drawn again on the next use.
 */
public class TextItem extends TimedItem {
    /**
     * Never null: setText maps null to an empty string, and restoreState falls back to the current
     * value.
     */
    private String text = "";
    private int textColor = Color.WHITE;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Held in pixels; starts at 30 sp converted with the item's context.
     */
    private float fontSize;
    private String fontPath = "Roboto-Medium.ttf";
    /**
     * Null means updatePaint loads it again from fontPath through TypefaceCache on the next
     * layout.
     */
    private Typeface typeface;
    private final TextPaint textPaint;
    private final Paint borderPaint;
    private StaticLayout textLayout;
    private Bitmap textBitmap;
    /**
     * Set by every style setter, by release and by restoreState; only renderBitmap clears it.
     */
    private boolean bitmapDirty = true;
    /**
     * Checked only by drawContent; drawToBitmap and exportText draw the text regardless.
     */
    private boolean visibleOnCanvas = true;
    /**
     * This flag and textChanged are only set, saved and restored here; nothing in this class reads
     * them for drawing.
     */
    private boolean placeholder = false;
    private boolean textChanged = false;

    public TextItem() {
        // Relies on the context already being set by TimedItem's constructor, which runs before
        // this line.
        this.fontSize = AppUtils.spToPx(this.context, 30);
        this.textPaint = new TextPaint(3);
        this.borderPaint = new Paint(3);
        this.borderPaint.setColor(this.context.getResources().getColor(R.color.emoji_selected_color));
        this.borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The placeholder shown in a new text item until the user types.
     */
    public static String getDefaultText(Context context) {
        return context.getString(R.string.text_default_hint);
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        // Marks the bitmap out of date only; the box is resized on the next getTextBitmap.
        this.text = text != null ? text : "";
        this.bitmapDirty = true;
    }

    public final void setTextColor(int color) {
        this.textColor = color;
        this.bitmapDirty = true;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final Layout.Alignment getAlignment() {
        return this.alignment;
    }

    public final void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        this.bitmapDirty = true;
    }

    public final void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        this.bitmapDirty = true;
    }

    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        this.bitmapDirty = true;
    }

    public final void setFontPath(String fontPath) {
        // Records the name only; the paint keeps the current typeface, and the bitmap is not
        // marked out of date.
        this.fontPath = fontPath;
    }

    /**
     * The asset file name of the font, one of FontPanelFragment's FONT_FILES.
     */
    public final String getFontPath() {
        return this.fontPath;
    }

    public final float getFontSize() {
        return this.fontSize;
    }

    public final String getStyleName() {
        // Returns the same value as getFontPath.
        return this.fontPath;
    }

    public final void setVisibleOnCanvas(boolean visible) {
        this.visibleOnCanvas = visible;
    }

    public final void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public final void setTextChanged(boolean changed) {
        this.textChanged = changed;
    }

    /**
     * Lays the text out again and resizes the item's box around it. A new item is centred in the
     * layout; an item that already has a box keeps its centre.
     */
    public final void refreshLayout() {
        updatePaint();
        // Caps text width so the padded box fits the layout. With layoutWidth 1000, boundPadding
        // 10 and boundWidth 5, the cap is 970. A layout width of 0 or less leaves the width
        // uncapped.
        int maxWidth = this.layoutWidth > 0 ? this.layoutWidth - 2 * (this.boundPadding + this.boundWidth) : Integer.MAX_VALUE;
        int textWidth = 1;
        // The limit -1 keeps trailing empty lines, and each line is measured on its own, so the
        // widest line sets the layout width.
        for (String line : this.text.split("\n", -1)) {
            textWidth = Math.max(textWidth, (int) Math.ceil(this.textPaint.measureText(line)));
        }
        // The width stays at least 1, because StaticLayout and Bitmap.createBitmap need a positive
        // size, even for empty text.
        textWidth = Math.max(1, Math.min(textWidth, maxWidth));
        this.textLayout = new StaticLayout(this.text, this.textPaint, textWidth, this.alignment, 1.0f, 0.0f, false);
        float bitmapWidth = textWidth;
        // Empty text still gives a 1-pixel-high bitmap.
        float bitmapHeight = Math.max(1, this.textLayout.getHeight());

        // Measures the earlier box size first, so a changed text keeps its old centre.
        float oldWidth = this.originalPoints[2] - this.originalPoints[0];
        float oldHeight = this.originalPoints[5] - this.originalPoints[1];
        float boxWidth = bitmapWidth + (this.boundPadding + this.boundWidth) * 2;
        float boxHeight = bitmapHeight + (this.boundPadding + this.boundWidth) * 2;
        // The box surrounds the bitmap by padding plus border width on every side, with the bitmap
        // at local 0,0. Entries 0 to 7 are the corners clockwise from top-left, and 8 and 9 are
        // the centre.
        this.originalPoints[0] = -(this.boundPadding + this.boundWidth);
        this.originalPoints[1] = -(this.boundPadding + this.boundWidth);
        this.originalPoints[2] = this.originalPoints[0] + boxWidth;
        this.originalPoints[3] = this.originalPoints[1];
        this.originalPoints[4] = this.originalPoints[2];
        this.originalPoints[5] = this.originalPoints[1] + boxHeight;
        this.originalPoints[6] = this.originalPoints[0];
        this.originalPoints[7] = this.originalPoints[5];
        this.originalPoints[8] = this.originalPoints[0] + boxWidth / 2.0f;
        this.originalPoints[9] = this.originalPoints[1] + boxHeight / 2.0f;
        // An old box with zero width or height means the item has never been laid out. Otherwise
        // preTranslate works in local units: an old box 100 wide and a new one 140 wide shift the
        // origin by -20, so the box grows 20 on each side.
        if (oldWidth != 0.0f && oldHeight != 0.0f) {
            this.matrix.preTranslate((oldWidth - boxWidth) / 2.0f, (oldHeight - boxHeight) / 2.0f);
        } else {
            this.matrix.reset();
            // A new item's bitmap is centred in the layout. A 200 by 60 bitmap in a 1000 by 1000
            // layout starts at 400, 470.
            this.matrix.postTranslate((this.layoutWidth - bitmapWidth) / 2.0f, (this.layoutHeight - bitmapHeight) / 2.0f);
        }
        // currentPoints holds the box in layout coordinates, as the matrix now places it.
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        // Rendering comes last, because it needs the layout built above.
        renderBitmap();
    }

    /**
     * Takes the style set on the item into its bitmap and box.
     */
    public final void applyTextChanges() {
        // Marks the item as edited before laying it out again.
        this.textChanged = true;
        refreshLayout();
    }

    private void updatePaint() {
        // A typeface given through setTypeface wins; the font file is read only when none is set.
        if (this.typeface == null && this.fontPath != null) {
            this.typeface = TypefaceCache.loadTypeface(this.context, this.fontPath);
        }
        this.textPaint.setTypeface(this.typeface);
        this.textPaint.setTextSize(this.fontSize);
        this.textPaint.setColor(this.textColor);
    }

    /**
     * Draws the laid-out text into the item's bitmap, the bitmap's size being the layout's.
     */
    private void renderBitmap() {
        // refreshLayout builds the layout and then calls back into this method, so the recursion
        // stops after one round.
        if (this.textLayout == null) {
            refreshLayout();
            return;
        }
        int width = Math.max(1, this.textLayout.getWidth());
        int height = Math.max(1, this.textLayout.getHeight());
        synchronized (this) {
            // The bitmap is reused when it is still valid and already the layout's size; otherwise
            // it is recycled and replaced.
            if (!ImageUtils.isBitmapValid(this.textBitmap) || this.textBitmap.getWidth() != width || this.textBitmap.getHeight() != height) {
                ImageUtils.recycleBitmap(this.textBitmap);
                this.textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                // Clears the previous text, since a reused bitmap still holds the old glyphs.
                this.textBitmap.eraseColor(Color.TRANSPARENT);
            }
            Canvas canvas = new Canvas(this.textBitmap);
            this.textLayout.draw(canvas);
        }
        this.bitmapDirty = false;
    }

    private Bitmap getTextBitmap() {
        // Also rebuilds after release or an outside recycle, even when no style changed.
        if (this.bitmapDirty || !ImageUtils.isBitmapValid(this.textBitmap)) {
            refreshLayout();
        }
        return this.textBitmap;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // Hidden items skip drawing but keep their bitmap.
        if (!this.visibleOnCanvas) {
            return;
        }
        Bitmap bitmap = getTextBitmap();
        canvas.save();
        canvas.concat(this.matrix);
        canvas.setDrawFilter(this.drawFilter);
        if (ImageUtils.isBitmapValid(bitmap)) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
        canvas.restore();
    }

    @Override
    public final void drawBorder(Canvas canvas) {
        if (this.selected) {
            canvas.save();
            canvas.concat(this.matrix);
            canvas.setDrawFilter(this.drawFilter);
            // The width and corner radius are divided by scale because the rectangle is drawn in
            // the item's own units through the matrix.
            this.borderPaint.setStrokeWidth((float) (this.boundWidth / this.scale));
            canvas.drawRoundRect(new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]), (float) (this.boundRoundCornerWidth / this.scale), (float) (this.boundRoundCornerWidth / this.scale), this.borderPaint);
            canvas.restore();
        }
    }

    /**
     * Draws the text onto a saved image, mapping the layout square onto the image as
     * EmojiItem.drawToBitmap does.
     */
    @Override
    public final void drawToBitmap(Bitmap bitmap) {
        ReportLogger.appendLog("TextItem/Save");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix(this.matrix);
        // The layout square is scaled to the image's longer side, then the overflow on the other
        // axis is cut evenly. With a 1920 by 1080 image and layoutWidth 1080, n is about 1.78 and
        // the drawing shifts up by 420.
        float n = (float) Math.max(width, height) / this.layoutWidth;
        matrix.postScale(n, n, 0.0f, 0.0f);
        if (width > height) {
            // Integer division, so an odd difference rounds the shift toward zero.
            matrix.postTranslate(0.0f, (float) (-((width - height) / 2)));
        } else {
            matrix.postTranslate((float) (-((height - width) / 2)), 0.0f);
        }
        canvas.setMatrix(matrix);
        canvas.setDrawFilter(this.drawFilter);
        Bitmap textBitmap = getTextBitmap();
        if (ImageUtils.isBitmapValid(textBitmap)) {
            canvas.drawBitmap(textBitmap, 0.0f, 0.0f, null);
        }
    }

    /**
     * Renders only the text, clipped to the container size in containerSize, and writes the
     * top-left position of the result into position; off-screen text gives null at (-10000,
     * -10000), as EmojiItem.exportEmoji does.
     */
    public final Bitmap exportText(PointF containerSize, PointF position) {
        float x = containerSize.x;
        float y = containerSize.y;
        // The same square mapping as drawToBitmap, but the text rectangle is mapped rather than
        // drawn, so its position and size are known before the bitmap is allocated.
        float n = Math.max(x, y) / this.layoutWidth;
        Matrix matrix = new Matrix(this.matrix);
        matrix.postScale(n, n);
        // The box without padding and border, which is exactly the text bitmap's area.
        RectF rect = new RectF(this.originalPoints[0] + (this.boundPadding + this.boundWidth), this.originalPoints[1] + (this.boundPadding + this.boundWidth), this.originalPoints[4] - (this.boundPadding + this.boundWidth), this.originalPoints[5] - (this.boundPadding + this.boundWidth));
        if (x < y) {
            matrix.postTranslate(-(y - x) / 2.0f, 0.0f);
        } else if (x > y) {
            matrix.postTranslate(0.0f, -(x - y) / 2.0f);
        }
        RectF mapped = new RectF();
        matrix.mapRect(mapped, rect);
        position.x = mapped.left;
        position.y = mapped.top;
        Bitmap bitmap;
        try {
            float w = mapped.width();
            float h = mapped.height();
            // Each edge past the container shrinks the size. A left edge at -30 removes 30 pixels
            // and pins position.x to 0, so the text is drawn 30 pixels off the new bitmap's left
            // and is cut there.
            if (mapped.left < 0.0f) {
                w += mapped.left;
                position.x = 0.0f;
            }
            if (mapped.top < 0.0f) {
                h += mapped.top;
                position.y = 0.0f;
            }
            if (mapped.right > x) {
                w -= mapped.right - x;
            }
            if (mapped.bottom > y) {
                h -= mapped.bottom - y;
            }
            // Moves the result so the position written out becomes the new bitmap's origin.
            matrix.postTranslate(-position.x, -position.y);
            // Text entirely outside the container leaves no area, so nothing is allocated.
            if (w <= 0.0f || h <= 0.0f) {
                position.x = -10000.0f;
                position.y = -10000.0f;
                bitmap = null;
            } else {
                bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.setMatrix(matrix);
                canvas.setDrawFilter(this.drawFilter);
                Bitmap textBitmap = getTextBitmap();
                if (ImageUtils.isBitmapValid(textBitmap)) {
                    canvas.drawBitmap(textBitmap, 0.0f, 0.0f, null);
                }
            }
        } catch (Throwable t) {
            // Any failure here, an OutOfMemoryError from createBitmap included, gives null instead
            // of propagating.
            t.printStackTrace();
            Logger.e("TextItem", AppUtils.getStackTrace(t));
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public final void release() {
        synchronized (this) {
            // Recycled under the same lock that renderBitmap uses, so a render in progress does
            // not see its bitmap recycled midway.
            ImageUtils.recycleBitmap(this.textBitmap);
            this.textBitmap = null;
        }
        this.bitmapDirty = true;
    }

    @Override
    public final void saveState() {
        super.saveState();
        this.bundle.putString("Text", this.text);
        this.bundle.putInt("TextColor", this.textColor);
        // The enum's name is stored so that valueOf can rebuild it in restoreState.
        this.bundle.putString("TextAlignment", this.alignment.name());
        this.bundle.putFloat("FontSize", this.fontSize);
        this.bundle.putString("FontPath", this.fontPath);
        this.bundle.putBoolean("Placeholder", this.placeholder);
        this.bundle.putBoolean("TextChanged", this.textChanged);
    }

    @Override
    public final void restoreState() {
        super.restoreState();
        this.text = this.bundle.getString("Text", this.text);
        this.textColor = this.bundle.getInt("TextColor", this.textColor);
        // valueOf throws IllegalArgumentException for a name that is not an Alignment constant.
        this.alignment = Layout.Alignment.valueOf(this.bundle.getString("TextAlignment", this.alignment.name()));
        this.fontSize = this.bundle.getFloat("FontSize", this.fontSize);
        this.fontPath = this.bundle.getString("FontPath", this.fontPath);
        // The typeface is loaded again from the restored font file.
        this.typeface = null;
        this.placeholder = this.bundle.getBoolean("Placeholder", this.placeholder);
        this.textChanged = this.bundle.getBoolean("TextChanged", this.textChanged);
        // Forces the next draw to lay out and render the restored style.
        this.bitmapDirty = true;
    }
}
