/*
 * Handles the reject button of the rate dialog. It closes the dialog and tags the clicked view
 * with 0. Outside the settings screen, it also adjusts the stored rate state from the current
 * state and save count.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.data.Preferences;

final class RejectRateClickListener implements View.OnClickListener {
  RejectRateClickListener(Dialog dialog, boolean isSettingActivity, BaseActivity activity) {
    this.dialog = dialog;
    this.isSettingActivity = isSettingActivity;
    this.activity = activity;
  }

  final Dialog dialog;
  final BaseActivity activity;
  final boolean isSettingActivity;

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // Tag 0 contrasts with tag 1, which ShowRateDialogListener sets on the view that opened this
    // dialog.
    view.setTag(0);
    // On the settings screen, no stored rate state is changed.
    if (!isSettingActivity) {
      int rateState = Preferences.getRateCount(activity);
      // State 1 with 3 or more saves becomes -2. State 2 is deferred. Other states stay
      // unchanged.
      if (rateState == 1 && Preferences.getSaveCount(activity) >= 3) {
        Preferences.setRateCount(activity, -2);
      } else if (rateState == 2) {
        Preferences.updateRateState(activity);
      }
    }
  }
}
