package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public final void setViewPager(ViewPager pager) {
        // The same pager again returns early, so this listener is not added twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // The old pager must stop driving this view.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // Start on the pager's current page rather than on 0.
            currentPage = viewPager.getCurrentItem();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Zero or one page draws no dots.
        if (count <= 1) {
            return;
        }
        // Sizes follow the height: radius is height / 4, centres are 3 radii apart, and the row is
        // centred. For height 40, width 200 and 3 pages: radius 10, gap 30, start (200 - 60) / 2 =
        // 70, so the dots sit at 70, 100 and 130.
        float radius = getHeight() / 4f;
        float gap = radius * 3f;
        float startX = (getWidth() - gap * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + gap * i, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
