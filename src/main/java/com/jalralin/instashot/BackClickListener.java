package com.jalralin.instashot;

import android.view.View;

/**
 * Back icon of the settings screen: returns to the main screen, as the back key does.
 */
final class BackClickListener implements View.OnClickListener {
    final SettingActivity activity;

    BackClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.returnToMainActivity(false);
    }
}
