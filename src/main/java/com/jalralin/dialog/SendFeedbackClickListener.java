package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

import com.jalralin.instashot.BaseActivity;

/**
 * "Send feedback" on the feedback offer: closes it and opens the dialog where the feedback is
 * written; its submit button sends the mail with the log files.
 */
final class SendFeedbackClickListener implements View.OnClickListener {
  final Dialog dialog;
  final BaseActivity activity;

  SendFeedbackClickListener(final Dialog dialog, final BaseActivity activity) {
    this.dialog = dialog;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // This is dismissed first, so only the feedback dialog stays on screen.
    dialog.dismiss();
    // The log files are attached only when that dialog's submit button is pressed.
    DialogFactory.showFeedbackDialog(activity);
  }
}
