package com.jalralin.instashot;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * A language picked in the settings list: it is applied and stored, and the settings screen is
 * opened again so it shows in that language.
 */
final class LanguageClickListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    LanguageClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closed before the restart so the dialog does not outlive its activity.
        dialog.dismiss();
        // which is the picked position in the language list.
        activity.changeLanguage(activity, which);
        // A new instance builds its views in the new language; finish drops the old one.
        activity.startActivity(new Intent(activity, SettingActivity.class));
        activity.finish();
    }
}
