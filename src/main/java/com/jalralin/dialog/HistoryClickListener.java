/*
 * Handles the history button of the hashtag dialog: it closes the dialog, passes the click to the
 * caller's listener if one was given, then logs an event.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.ResultPageActivity;

final class HistoryClickListener implements OnClickListener {
  final Dialog dialog;
  final OnClickListener listener;
  final Context context;

  HistoryClickListener(final Dialog dialog, final OnClickListener listener,
          final Context context) {
    this.dialog = dialog;
    this.listener = listener;
    this.context = context;
  }

  @Override
  public final void onClick(View v) {
    // The event is logged even with no listener; context must be a ResultPageActivity because of
    // the cast below.
    dialog.dismiss();
    if (listener != null) {
      listener.onClick(v);
    }

    // 埋点统计
    EventLogger.logEvent(InstashotApplication.getAppContext(), ((ResultPageActivity)context).getScreenName(), "ShareInstagram", "HideTagsDialogByClickHistory");
  }
}
