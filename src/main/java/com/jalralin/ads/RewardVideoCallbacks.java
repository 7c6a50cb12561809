/*
 * Relays reward-video ad events to the listener registered on a RewardVideoAdManager; of these
 * events, only a playable-state change reaches it.
 */
package com.jalralin.ads;

final class RewardVideoCallbacks
{

    RewardVideoCallbacks(RewardVideoAdManager rewardVideoAdManager)
    {
        manager = rewardVideoAdManager;
    }

    public void onAdEnd(boolean flag)
    {
        if(manager.listener != null)
        {
            RewardVideoAdManager.RewardVideoAdListener listener = manager.listener;
        }
    }

    /**
     * Calls onAdReady on every playable-state change, whatever the flag, but only when a listener
     * is set.
     */
    public void onAdPlayableChanged(boolean flag)
    {
        if(manager.listener != null)
        {
            manager.listener.onAdReady();
        }
    }

    public void onAdStart()
    {
    }

    public void onAdUnavailable(String s)
    {
    }

    public void onVideoView(boolean flag, int i, int j)
    {
    }

    final RewardVideoAdManager manager;
}
