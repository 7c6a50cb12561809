/*
 * Serves both buttons of the turn-off confirm dialog, choosing by view id and using the tags
 * dialog, listener, layout and context kept by the HideTagsClickListener that created it.
 */
package com.jalralin.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.ResultPageActivity;

import videoeditor.video.star.videostars.R;

final class TurnOffTagsClickListener implements OnClickListener {
  final HideTagsClickListener hideTagsListener;

  TurnOffTagsClickListener(final HideTagsClickListener hideTagsListener) {
    this.hideTagsListener = hideTagsListener;
  }

  @Override
  public final void onClick(View v) {
    if (v.getId() == R.id.cancel_turn_off_btn) {
      // Cancel re-shows the tags dialog that HideTagsClickListener dismissed; turn-off instead
      // dismisses it and hands the tags layout to the caller's listener, logging only when that
      // listener exists.
      hideTagsListener.dialog.show();
    } else if (v.getId() == R.id.turn_off_btn) {
      hideTagsListener.dialog.dismiss();
      if (hideTagsListener.listener != null) {
        hideTagsListener.listener.onClick(hideTagsListener.view);

        // 埋点统计
        EventLogger.logEvent(InstashotApplication.getAppContext(), ((ResultPageActivity) hideTagsListener.context).getScreenName(), "ShareInstagram",
                "copytagsWithFeatureTurnoff");
      }
    }
  }
}
