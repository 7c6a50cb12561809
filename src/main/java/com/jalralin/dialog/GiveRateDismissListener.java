/*
 * Handles the rate dialog closing. It reads an Integer tag from the anchor view and does nothing
 * when the dialog came from the settings page. Otherwise it moves the stored rate count forward,
 * depending on its current value and on the save count.
 */
package com.jalralin.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.data.Preferences;

/**
 * When the rate dialog is dismissed with no nonzero tag on its view, this updates the rate state
 * outside SettingActivity.
 */
final class GiveRateDismissListener implements DialogInterface.OnDismissListener {
  GiveRateDismissListener(View anchorView, boolean isSettingActivity, BaseActivity activity) {
    this.anchorView = anchorView;
    this.isSettingActivity = isSettingActivity;
    this.activity = activity;
  }

  final View anchorView;
  final BaseActivity activity;
  final boolean isSettingActivity;

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    // The tag is cast directly, so it must be an Integer or null; a tag of any other type throws
    // ClassCastException here.
    Integer anchorRate = (Integer) anchorView.getTag();
    // A null or 0 tag counts as not yet handled.
    if ((anchorRate == null || anchorRate == 0) && !isSettingActivity) {
      // With a rate count of 1 and only 2 saves, neither branch runs and the count stays 1 until a
      // later dismiss.
      int rateState = Preferences.getRateCount(activity);
      // State 1 becomes -2 only after at least 3 saves. State 2 is deferred instead.
      if (rateState == 1 && Preferences.getSaveCount(activity) >= 3) {
        Preferences.setRateCount(activity, -2);
      } else if (rateState == 2) {
        Preferences.updateRateState(activity);
      }
    }
  }
}
