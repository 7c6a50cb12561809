/*
 * Handles the not-really answer of the rate dialog: closes it, sets tag 0 on the clicked button
 * and opens a second dialog offering to send feedback. The reject button gets a dismiss wrapper,
 * and the send button a SendFeedbackClickListener holding the new dialog and the activity.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.jalralin.instashot.BaseActivity;

import videoeditor.video.star.videostars.R;

final class FeedbackClickListener implements OnClickListener {
  final Dialog dialog;
  final BaseActivity activity;

  FeedbackClickListener(final Dialog dialog, final BaseActivity activity) {
    this.dialog = dialog;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
    // The tag goes on the clicked button, not on the rate dialog's root view that
    // RateDismissListener reads.
    v.setTag(0);
    Dialog feedbackDialog = null;
    // If inflation fails, nothing further is shown once the rate dialog has closed.
    View view = DialogFactory.inflateLayout(activity, R.layout.show_feedback_dlg);
    if (view != null) {
      feedbackDialog = new Dialog(activity);
      feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      feedbackDialog.setContentView(view);
      ColorDrawable cd = new ColorDrawable(0x00000000);
      feedbackDialog.getWindow().setBackgroundDrawable(cd);
      feedbackDialog.show();
      TextView rejectBtn = (TextView) view.findViewById(R.id.reject_btn);
      TextView sendFeedbackBtn = (TextView) view.findViewById(R.id.send_feedback_btn);
      AppUtils.setUpperCaseText(rejectBtn, activity);
      AppUtils.setUpperCaseText(sendFeedbackBtn, activity);
      rejectBtn.setOnClickListener(new DismissDialogListener(feedbackDialog));

      sendFeedbackBtn.setOnClickListener(new SendFeedbackClickListener(feedbackDialog, activity));
    }
  }
}
