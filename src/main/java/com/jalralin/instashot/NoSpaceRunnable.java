package com.jalralin.instashot;

/**
 * Posted from the save thread when the free space is below the estimate: shows the
 * not-enough-space dialog with the needed megabytes on the UI thread.
 */
final class NoSpaceRunnable implements Runnable {
    final VideoEditActivity activity;
    final long neededSpace;

    NoSpaceRunnable(VideoEditActivity activity, long neededSpace) {
        this.activity = activity;
        this.neededSpace = neededSpace;
    }

    @Override
    public void run() {
        // The progress is hidden first so it does not stay on screen behind the dialog.
        activity.hideProgress();
        // neededSpace is passed on as is; the dialog shows it in megabytes.
        VideoEditActivity.showNoEnoughSpaceDialog(activity, neededSpace);
    }
}
