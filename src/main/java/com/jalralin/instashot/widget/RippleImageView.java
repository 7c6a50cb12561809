/*
 * Draws an optional foreground drawable over the normal image. setForegroundResource picks or
 * clears that drawable and asks for a redraw, and onDraw paints it last, stretched over the whole
 * view.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button of the sticker tabs that draws a foreground (the selection mark) over its image.
 */
public class RippleImageView extends ImageView {
    /**
     * Null means nothing is drawn over the image.
     */
    private Drawable foreground;

    public RippleImageView(Context context) {
        super(context);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setForegroundResource(int resId) {
        // A resId of 0 clears the foreground. invalidate makes onDraw run again so the change
        // shows at once.
        foreground = resId != 0 ? getResources().getDrawable(resId) : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foreground != null) {
            // Bounds are set on each draw, so the foreground follows any change in the view's
            // size.
            foreground.setBounds(0, 0, getWidth(), getHeight());
            foreground.draw(canvas);
        }
    }
}
