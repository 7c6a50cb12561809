package com.jalralin.instashot;

/**
 * Puts the ready native ad first in the ad strip and scrolls the strip to it.
 */
final class ShowCachedAdTask implements Runnable {
    final AdStateListener listener;

    ShowCachedAdTask(AdStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        BaseActivity activity = listener.activity;
        // Scrolls to index 0 only when an ad view was placed; otherwise the strip is left as it
        // is.
        if (activity.getNativeAdView(activity.adContainer, false) != null) {
            activity.scrollToFirstAd(0);
        }
    }
}
