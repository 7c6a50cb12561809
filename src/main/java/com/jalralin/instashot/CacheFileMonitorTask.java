package com.jalralin.instashot;

import java.util.TimerTask;

/**
 * Polled once a second by startCacheMonitor: follows the length of the cached copy of a video
 * that another app is still writing. Once the length stops growing, the monitor ends.
 */
final class CacheFileMonitorTask extends TimerTask {
    final VideoEditActivity activity;

    CacheFileMonitorTask(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A missing file keeps the task running; only an unchanged length ends it.
        if (activity.cacheFile == null || !activity.cacheFile.exists()) {
            return;
        }
        long length = activity.cacheFile.length();
        // One poll with no growth counts as finished writing.
        if (length == activity.cacheFileLength) {
            activity.cancelCacheTimer();
        } else {
            activity.cacheFileLength = length;
        }
    }
}
