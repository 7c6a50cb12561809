/*
 * When a reward video ad becomes ready, stops the activity's pending timer and re-initialises the
 * ad manager. It then posts a UI-thread task that shows either the cached ad container or the ad
 * pager.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.ads.RewardVideoAdManager;

final class AdStateListener implements RewardVideoAdManager.RewardVideoAdListener {
    final BaseActivity activity;

    AdStateListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdReady() {
        // Without both ad views there is nothing to display, so the callback returns at once.
        if (activity.adPager == null || activity.adContainer == null) {
            return;
        }
        if (activity.timer != null) {
            // The timer is cancelled and cleared only if the manager reports ready; otherwise it
            // keeps running.
            if (RewardVideoAdManager.isReady()) {
                activity.timer.cancel();
                activity.timer = null;
                RewardVideoAdManager.init();
            }
        }
        // 如果直接显示缓存的容器，则不要再去显示客户端的，反之不然
        if (activity.adContainer.getChildCount() > 0) {
            activity.runOnUiThread(new ShowCachedAdTask(this));
        } else if (activity.adPager.getVisibility() == View.VISIBLE) {
            if (activity.adViews.size() > 0) {
                activity.runOnUiThread(new ShowAdPagerTask(this));
            }
        }
    }
}
