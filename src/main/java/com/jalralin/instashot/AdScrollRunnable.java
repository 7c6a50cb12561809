package com.jalralin.instashot;

/**
 * Scrolls the ad strip to the given offset once the scroll view has been laid out.
 */
final class AdScrollRunnable implements Runnable {
    final BaseActivity activity;
    final int offset;

    AdScrollRunnable(BaseActivity activity, int offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public final void run() {
        activity.adScrollView.smoothScrollTo(offset, 0);
    }
}
