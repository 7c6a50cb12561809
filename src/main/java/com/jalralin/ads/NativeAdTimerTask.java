/*
 * Fires on the Timer's background thread and only posts a NativeAdRefreshRunnable to the manager's
 * main-looper handler, so slot work happens on the UI thread.
 */
package com.jalralin.ads;

import java.util.TimerTask;

final class NativeAdTimerTask extends TimerTask {

    NativeAdTimerTask(NativeAdManager nativeAdManager, int i) {
        manager = nativeAdManager;
        slot = i;
    }

    public void run() {
        // Any Throwable from posting is printed and swallowed, so nothing escapes into the Timer
        // thread.
        try {
            manager.handler.post(new NativeAdRefreshRunnable(this));
            return;
        } catch(Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }

    final NativeAdManager manager;
    final int slot;
}
