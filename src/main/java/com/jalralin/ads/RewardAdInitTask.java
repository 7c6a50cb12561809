/*
 * Runs on the thread RewardVideoAdManager.getInstance starts and calls load on the shared
 * instance.
 */
package com.jalralin.ads;

final class RewardAdInitTask
    implements Runnable
{

    RewardAdInitTask()
    {
    }

    public void run()
    {
        RewardVideoAdManager.instance.load();
    }
}
