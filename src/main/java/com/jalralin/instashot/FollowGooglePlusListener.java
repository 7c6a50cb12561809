/*
 * Opens the Google+ page through SocialLauncher, then logs a FollowMe event naming the current
 * screen.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.SocialLauncher;

/**
 * Follow-me panel of the result page: opens the Google+ page.
 */
final class FollowGooglePlusListener implements View.OnClickListener {
    final ResultPageActivity activity;

    FollowGooglePlusListener(ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SocialLauncher.openGooglePlus(activity);
        // The label is "with " followed by getScreenName(), and the action "google+" tells this
        // tap apart from Instagram.
        EventLogger.logEvent(activity, "FollowMe", "google+", "with " + activity.getScreenName());
    }
}
