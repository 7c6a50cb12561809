/*
 * Handles a click by logging a fixed event name, dismissing the dialog, then notifying the
 * optional listener.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

final class ReadVideoAdClickListener implements View.OnClickListener {
  ReadVideoAdClickListener(Context context, Dialog dialog, View.OnClickListener listener,
                           TextView textView) {
    this.context = context;
    this.dialog = dialog;
    this.listener = listener;
    this.textView = textView;
  }

  final Context context;
  final Dialog dialog;
  final TextView textView;
  final View.OnClickListener listener;

  @Override
  public final void onClick(View view) {
    EventLogger.logValueOnly(context, "Read_Video_Ad_Dlg_Out");
    dialog.dismiss();
    if (listener != null) {
      // The listener gets the text view captured at construction, not the view that was clicked.
      listener.onClick(textView);
    }
  }
}
