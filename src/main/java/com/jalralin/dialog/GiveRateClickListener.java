package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.data.Preferences;

/**
 * "Give 5 stars": closes the dialog, marks the app as rated so the prompt is not shown again, and
 * opens the app's store page.
 */
final class GiveRateClickListener implements View.OnClickListener {
  final Dialog dialog;
  final BaseActivity activity;

  GiveRateClickListener(Dialog dialog, BaseActivity activity) {
    this.dialog = dialog;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    view.setTag(1);
    // commit writes synchronously, so the flag is stored before the store page takes over.
    Preferences.getPreferences(activity).edit().putBoolean("isRateDone", true).commit();
    AppUtils.openAppStorePage(activity, activity.getPackageName(), null);
  }
}
