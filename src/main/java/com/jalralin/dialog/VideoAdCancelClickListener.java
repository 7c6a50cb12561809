/*
 * Handles the video-ad dialog's cancel button. It records an exit event, closes the dialog and
 * then forwards the click to an optional listener, passing the TextView held at construction.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Cancel button of the video-ad dialog. It logs the exit, dismisses the dialog, then passes the
 * cancel view, not the clicked view, to the caller's listener.
 */
final class VideoAdCancelClickListener implements View.OnClickListener {
  final Context context;
  final Dialog dialog;
  final View.OnClickListener listener;
  final TextView view;

  VideoAdCancelClickListener(final Context context, final Dialog dialog,
          final View.OnClickListener listener, final TextView view) {
    this.context = context;
    this.dialog = dialog;
    this.listener = listener;
    this.view = view;
  }

  @Override
  public final void onClick(View clickedView) {
    EventLogger.logValueOnly(context, "Read_Video_Ad_Dlg_Out");
    // The dialog is dismissed before the callback runs, so the listener always sees it already
    // closed.
    dialog.dismiss();
    // The listener is optional; with null, the click only logs and dismisses.
    if (listener != null) {
      listener.onClick(view);
    }
  }
}
