package com.jalralin.instashot.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the more panel over the main screen. Collapsed, the panel is invisible (it keeps its size
 * for placing) and touches pass through; expanded, a tap beside the panel collapses it.
 */
public class WSMoreFrameLayout extends FrameLayout {

    public WSMoreFrameLayout(Context context) {
        super(context);
    }

    public WSMoreFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public final boolean isExpanded() {
        View content = getContentView();
        return content != null && content.getVisibility() == View.VISIBLE;
    }

    public final void expand() {
        View content = getContentView();
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    public final void collapse() {
        View content = getContentView();
        if (content != null) {
            content.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isExpanded()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            collapse();
        }
        return true;
    }
}
