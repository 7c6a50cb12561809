package com.jalralin.instashot;

/**
 * Startup work the main screen runs off the UI thread: hands a crash report left by the last run
 * to the log service.
 */
final class StartupTaskRunnable implements Runnable {
    final MainActivity activity;

    StartupTaskRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // An exception from the upload is only printed, so a bad crash log does not take this run
        // down as well.
        try {
            activity.uploadCrashLogIfPresent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
