/*
 * Logs a Main/RemoveAds event with an empty label, then shows the remove-watermark dialog as the
 * remove-ads offer.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.EventLogger;

/**
 * The main screen's remove-ads button: offers the remove-ads purchase.
 */
final class RemoveAdsClickListener implements View.OnClickListener {
    final MainActivity activity;

    RemoveAdsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Logged on every tap, whether or not a purchase follows.
        EventLogger.logEvent(activity, "Main", "RemoveAds", "");
        DialogFactory.showRemoveWatermarkDialog(activity);
    }
}
