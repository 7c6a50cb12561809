/*
 * Handles clicks on the two follow buttons in the settings list by switching on the clicked view's
 * id. It opens the matching social page with the adapter's context and logs a FollowMe event
 * labelled as coming from settings. A view with any other id does nothing.
 */
package com.jalralin.instashot.adapter;

import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.SocialLauncher;
import com.jalralin.instashot.InstashotApplication;

import videoeditor.video.star.videostars.R;

final class FollowMeClickListener implements View.OnClickListener {

    final SettingAdapter adapter;

    FollowMeClickListener(SettingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        String label = "with SettingActivity";

        if (view.getId() == R.id.follome_instagram_btn) {
            SocialLauncher.openInstagram(adapter.context);
            EventLogger.logEvent(InstashotApplication.getAppContext(), "FollowMe", "instagram", label);
        } else if (view.getId() == R.id.follome_googleplus_btn) {
            SocialLauncher.openGooglePlus(adapter.context);
            EventLogger.logEvent(InstashotApplication.getAppContext(), "FollowMe", "google+", label);
        }
    }
}
