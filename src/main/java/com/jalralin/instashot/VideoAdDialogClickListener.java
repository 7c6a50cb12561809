/*
 * Handles the two buttons of the reward video ad dialog opened by RemoveWatermarkClickListener,
 * reaching the activity through that listener. Cancel keeps the watermark on. Confirm calls
 * RewardVideoAdManager.init, turns the watermark off and updates its display. A null view or any
 * other view does nothing.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.ads.RewardVideoAdManager;
import com.jalralin.dialog.EventLogger;

import videoeditor.video.star.videostars.R;

final class VideoAdDialogClickListener implements View.OnClickListener {
    final RemoveWatermarkClickListener parent;

    VideoAdDialogClickListener(RemoveWatermarkClickListener removeWatermarkClickListener) {
        parent = removeWatermarkClickListener;
    }

    @Override
    public final void onClick(View view) {
        if (view != null && view.getId() == R.id.cancel_read_video_ad_btn) {
            // Cancel only sets the flag and does not call setWatermarkShown, so the display stays
            // as it was.
            parent.activity.watermarkEnabled = true;
            EventLogger.logEvent(parent.activity,
                    "VideoEditActivity",
                    "VideoAdDialog",
                    "Cancel");
        } else if (view != null && view.getId() == R.id.confirm_read_video_ad_btn) {
            EventLogger.logEvent(parent.activity,
                    "VideoEditActivity",
                    "VideoAdDialog",
                    "Play");
            RewardVideoAdManager.init();
            parent.activity.watermarkEnabled = false;
            parent.activity.setWatermarkShown(parent.activity.watermarkEnabled);
        }
    }
}
