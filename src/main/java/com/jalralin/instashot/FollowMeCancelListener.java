package com.jalralin.instashot;

import android.view.View;

import com.jalralin.instashot.data.Preferences;

/**
 * Closes the follow-me panel of the result page for good: "isShowFollowME" is stored as false.
 */
final class FollowMeCancelListener implements View.OnClickListener {
    final ResultPageActivity activity;

    FollowMeCancelListener(ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // apply() writes in the background; the panel is hidden below without waiting for the
        // write.
        Preferences.getPreferences(activity).edit().putBoolean("isShowFollowME", false).apply();
        // GONE, not INVISIBLE, so the panel's space goes to the rest of the page.
        activity.followMeLayout.setVisibility(View.GONE);
    }
}
