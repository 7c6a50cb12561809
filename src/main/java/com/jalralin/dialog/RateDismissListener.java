/*
 * Updates the stored rate-prompt counters when the rate dialog closes, unless it was opened from
 * settings or its root view carries a nonzero Integer tag.
 */
package com.jalralin.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.data.Preferences;

final class RateDismissListener implements DialogInterface.OnDismissListener {
  final View view;
  final boolean fromSettings;
  final BaseActivity activity;

  RateDismissListener(final View view, final boolean fromSettings,
          final BaseActivity activity) {
    this.view = view;
    this.fromSettings = fromSettings;
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    Integer tag = (Integer)view.getTag();
    if ((tag == null || tag == 0) && !fromSettings) {
      int rateCount = Preferences.getRateCount(activity);
      // Count 1 (the first automatic showing) with at least 3 saves stores -2; count 2 calls
      // updateRateState; any other count leaves preferences unchanged.
      if (rateCount == 1 && Preferences.getSaveCount(activity) >= 3) {
        Preferences.setRateCount(activity, -2);
      } else if (rateCount == 2) {
        Preferences.updateRateState(activity);
      }
    }
  }
}
