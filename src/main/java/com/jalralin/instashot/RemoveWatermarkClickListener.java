/*
 * Handles a click on the video's watermark. If a reward video ad is ready, it offers it in a
 * dialog whose buttons VideoAdDialogClickListener handles. Otherwise it shows a loaded ad if there
 * is one, logs which case applied and hides the watermark at once. Every click that gets past the
 * first checks marks the project as needing a save.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.ads.AdManager;
import com.jalralin.ads.RewardVideoAdManager;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.EventLogger;

//video watermark remove clicked.
final class RemoveWatermarkClickListener implements View.OnClickListener {
    final VideoEditActivity activity;

    RemoveWatermarkClickListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clicks do nothing while editState is 1. A click while the play state is 5 only pauses
        // the video and leaves the watermark alone.
        if (activity.editState == 1) {
            return;
        } else if (activity.videoView.getPlayState() == 5) {
            activity.videoView.pause();
            return;
        }

        if (RewardVideoAdManager.isReady()) {
            EventLogger.logEvent(activity,
                    "VideoEditActivity",
                    "RemoveWatermark",
                    "DisplayedVideoAdDialog");
            DialogFactory.showReadVideoAdDialog(
                    activity,
                    new VideoAdDialogClickListener(this), 0);
        } else {
            if (AdManager.getInstance(activity).isAdLoaded()) {
                EventLogger.logEvent(activity,
                        "VideoEditActivity",
                        "RemoveWatermark",
                        "DisplayeAdmobAd");
                AdManager.getInstance(activity).showAd();
            } else {
                EventLogger.logEvent(activity,
                        "VideoEditActivity",
                        "RemoveWatermark",
                        "NoAd");
            }
            activity.watermarkEnabled = false;
            activity.setWatermarkShown(activity.watermarkEnabled);
        }
        VideoEditActivity.markNeedSave(activity);
    }
}
