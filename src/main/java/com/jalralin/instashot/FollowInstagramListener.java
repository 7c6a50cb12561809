/*
 * Opens the Instagram page through SocialLauncher, then logs a FollowMe event naming the current
 * screen.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.SocialLauncher;

/**
 * Follow-me panel of the result page: opens the Instagram page.
 */
final class FollowInstagramListener implements View.OnClickListener {
    final ResultPageActivity activity;

    FollowInstagramListener(ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SocialLauncher.openInstagram(activity);
        // Same category as the Google+ button; only the action "instagram" tells the two taps
        // apart in the log.
        EventLogger.logEvent(activity, "FollowMe", "instagram", "with " + activity.getScreenName());
    }
}
