package com.jalralin.ads;

import com.jalralin.billing.PurchaseManager;
import com.jalralin.instashot.InstashotApplication;

public final class RewardVideoAdManager {
    public static interface RewardVideoAdListener
    {

        public abstract void onAdReady();
    }


    /**
     * The first call also starts a thread that calls load on the new instance.
     */
    public static RewardVideoAdManager getInstance()
    {
        if(instance == null) {
            instance = new RewardVideoAdManager();
            PurchaseManager.initialize(InstashotApplication.getAppContext());
            (new Thread(new RewardAdInitTask())).start();
        }
        return instance;
    }

    public static void init()
    {
    }

    public static boolean isReady()
    {
        return false;
    }

    /**
     * Plays the loaded reward video. No ad network is served here, so no ad is ever ready and
     * there is nothing to play.
     */
    public static void showVideoAd()
    {
    }

    public void load()
    {
    }

    public void setListener(RewardVideoAdListener rewardVideoAdListener)
    {
        listener = rewardVideoAdListener;
    }

    static RewardVideoAdManager instance;
    RewardVideoAdListener listener;
}
