/*
 * Closes the dialog on any click, then forwards the clicked view to the optional listener, so the
 * listener runs after dismissal.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

final class DismissThenClickListener implements View.OnClickListener {
  DismissThenClickListener(Dialog dialog, View.OnClickListener listener) {
    this.dialog = dialog;
    this.listener = listener;
  }

  final Dialog dialog;
  final View.OnClickListener listener;

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    if (listener != null) {
      listener.onClick(view);
    }
  }
}
