/*
 * Runs on the main-thread handler and rechecks the timer task's slot through isSlotLoaded,
 * ignoring the result.
 */
package com.jalralin.ads;

final class NativeAdRefreshRunnable
    implements Runnable {

    NativeAdRefreshRunnable(NativeAdTimerTask timerTask) {
        task = timerTask;
    }

    public void run() {
        task.manager.isSlotLoaded(task.slot);
    }

    final NativeAdTimerTask task;
}
