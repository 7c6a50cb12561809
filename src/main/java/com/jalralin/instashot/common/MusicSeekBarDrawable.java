/*
 * Draws the track directly from the SeekBar's current max and progress on every draw, so it holds
 * no progress state of its own; level changes only trigger a redraw, and alpha and colour filter
 * go to its one shared paint.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.jalralin.dialog.AppUtils;

/**
 * Track of the music start-time bar: the whole track in grey, and the part the music plays from
 * the chosen start in the accent colour.
 */
public final class MusicSeekBarDrawable extends Drawable {
    private final SeekBar seekBar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int trackHeight;

    public MusicSeekBarDrawable(Context context, SeekBar seekBar) {
        this.seekBar = seekBar;
        // Track thickness is a fixed 4 dp, converted to pixels once here.
        this.trackHeight = AppUtils.dpToPx(context, 4.0f);
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Centres the band vertically in the bounds, whatever height the SeekBar gives the
        // drawable.
        float top = bounds.centerY() - trackHeight / 2.0f;
        float bottom = top + trackHeight;
        paint.setColor(Color.rgb(0x49, 0x49, 0x49));
        canvas.drawRect(bounds.left, top, bounds.right, bottom, paint);
        int max = seekBar.getMax();
        // The accent part starts at the progress fraction of the width. With bounds left 0, width
        // 400, max 100 and progress 25, startX is 100, so 100 to 400 is coloured. A max of 0
        // colours the whole track and avoids dividing by zero.
        float startX = max > 0 ? bounds.left + bounds.width() * (float) seekBar.getProgress() / max : bounds.left;
        paint.setColor(Color.rgb(0xC6, 0xD4, 0x24));
        canvas.drawRect(startX, top, bounds.right, bottom, paint);
    }

    @Override
    protected final boolean onLevelChange(int level) {
        // Progress changes reach a drawable as level changes, so redrawing here keeps the accent
        // start in step with the thumb.
        invalidateSelf();
        return true;
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
