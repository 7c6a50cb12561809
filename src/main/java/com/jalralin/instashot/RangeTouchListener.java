package com.jalralin.instashot;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the time-axis list's touches to the fragment's gesture detector, which reports double
 * taps; the list still gets every touch.
 */
final class RangeTouchListener implements View.OnTouchListener {
    final TimeAxisRangeFragment fragment;

    RangeTouchListener(TimeAxisRangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        fragment.gestureDetector.onTouchEvent(event);
        // Returning false leaves the touch unconsumed, so the list still scrolls and reports item
        // clicks after the detector has seen it.
        return false;
    }
}
