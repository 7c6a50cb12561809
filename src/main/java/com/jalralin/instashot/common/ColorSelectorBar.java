/*
 * Builds its swatches once, in whichever constructor runs: one plain view per COLORS entry, laid
 * out in a horizontal row. Each swatch stores its colour as its tag and has this bar as its click
 * listener. A tap reads the tag back and passes the colour on; with no listener set, taps do
 * nothing.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalralin.dialog.AppUtils;

/**
 * A row of colour swatches; a tap on one reports its colour to the listener.
 */
public final class ColorSelectorBar extends LinearLayout implements View.OnClickListener {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Fifteen opaque ARGB colours; their order is the swatch order from left to right.
     */
    private static final int[] COLORS = new int[]{
            Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800,
            0xFF795548
    };

    private OnColorSelectedListener listener;

    public ColorSelectorBar(Context context) {
        super(context);
        init(context);
    }

    public ColorSelectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Each swatch is 36 dp square with 4 dp on every side, so it takes 44 dp of row width and
        // all fifteen take 660 dp.
        int size = AppUtils.dpToPx(context, 36.0f);
        int margin = AppUtils.dpToPx(context, 4.0f);
        for (int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            // The colour is boxed to an Integer here, which onClick casts back.
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(swatch, lp);
        }
    }

    public final void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            // In this class only the swatches get this listener, so each tag read here is an
            // Integer set in init.
            listener.onColorSelected((Integer) v.getTag());
        }
    }
}
