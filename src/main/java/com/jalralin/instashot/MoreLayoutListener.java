package com.jalralin.instashot;

import android.view.ViewTreeObserver;

/**
 * Once the main screen is laid out, places the more panel so that its bottom-right corner sits on
 * the centre of the more button's icon, then stops listening.
 */
final class MoreLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;

    MoreLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first so this runs once; the alignment changes layout, which would call it
        // again.
        activity.moreFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        MainActivity.alignToViewCenter(activity.selectMoreIcon, activity.moreContentView, 0f, 0f);
    }
}
