/*
 * Closes its dialog on any click, then passes the same clicked view to the listener when one was
 * supplied.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

final class DismissAndForwardClickListener implements View.OnClickListener {
  DismissAndForwardClickListener(Dialog dialog, View.OnClickListener listener) {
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
