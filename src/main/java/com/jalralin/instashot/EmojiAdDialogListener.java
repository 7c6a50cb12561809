/*
 * Handles the two buttons of the reward video dialog that offers to unlock the current emoji panel
 * sticker set. Cancel only logs. Confirm logs, initializes the reward video ad manager, releases
 * the lock of the shown set and hides the view given at construction. A null view is ignored.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.ads.RewardVideoAdManager;
import com.jalralin.dialog.EventLogger;

import videoeditor.video.star.videostars.R;

final class EmojiAdDialogListener
  implements View.OnClickListener
{
  final EmojiFragment fragment;
  final View dialogView;

  EmojiAdDialogListener(EmojiFragment fragment, View dialogView)
  {
    this.fragment = fragment;
    this.dialogView = dialogView;
  }

  @Override
  public final void onClick(View view)
  {
    if ((view != null) && (view.getId() == R.id.cancel_read_video_ad_btn))
    {
      EventLogger.logEvent(fragment.activity, "EmojiFragment", "VideoAdDialog", "Cancel");
    }
    else if ((view != null) && (view.getId() == R.id.confirm_read_video_ad_btn))
    {
      EventLogger.logEvent(fragment.activity, "EmojiFragment", "VideoAdDialog", "Play");
      RewardVideoAdManager.getInstance();
      RewardVideoAdManager.init();
      fragment.releaseLock();
      if (dialogView != null)
      {
        // 8 is View.GONE.
        dialogView.setVisibility(8);
      }
    }
  }
}
