/*
 * Dismisses the dialog it was built with, whatever view was clicked.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
  DismissDialogListener(Dialog dialog) {
    this.dialog = dialog;
  }

  final Dialog dialog;

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
  }
}
