package com.jalralin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.jalralin.instashot.data.Preferences;

/**
 * "Turn off" on the confirmation: switches the tags offer off (the add-tags switch of settings),
 * closes the confirmation and lets the caller go on without tags.
 */
final class TurnOffTagsConfirmClickListener implements OnClickListener {
  final Dialog dialog;
  final Context context;
  final OnClickListener listener;

  TurnOffTagsConfirmClickListener(final Dialog dialog, final Context context,
          final OnClickListener listener) {
    this.dialog = dialog;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public final void onClick(View v) {
    // This is stored before the caller's listener runs, so the listener already sees tags off.
    Preferences.getPreferences(context).edit().putBoolean("isAddTagsEnabled", false).commit();
    dialog.dismiss();
    // A null listener only closes the confirmation.
    if (listener != null) {
      // The caller gets the same clicked view.
      listener.onClick(v);
    }
  }
}
