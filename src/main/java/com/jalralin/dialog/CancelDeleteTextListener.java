/*
 * Turns cancelling a dialog into a click on the dialog's delete-text layout, looked up by id.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import videoeditor.video.star.videostars.R;

final class CancelDeleteTextListener implements DialogInterface.OnCancelListener {
  CancelDeleteTextListener(View.OnClickListener listener, Dialog dialog) {
    this.listener = listener;
    this.dialog = dialog;
  }

  final View.OnClickListener listener;
  final Dialog dialog;

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    // A null listener makes cancelling a no-op, and the dialog still closes.
    if (listener != null) {
      listener.onClick(dialog.findViewById(R.id.show_delete_text_layout));
    }
  }
}
