package com.jalralin.instashot;

/**
 * Puts the ready native ad on the first page of the ad pager and moves the pager once.
 */
final class ShowAdPagerTask implements Runnable {
    final AdStateListener listener;

    ShowAdPagerTask(AdStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        BaseActivity activity = listener.activity;
        // The pager moves only when an ad view was actually placed; with no ad ready nothing
        // scrolls.
        if (activity.getNativeAdView(activity.adPager, true) != null) {
            activity.scrollPagerOnce();
        }
    }
}
