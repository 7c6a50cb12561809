/*
 * Starts the cache monitor and shows the download progress title for the activity of the given
 * InitVideoTask. It is posted to the handler just before the cloud copy begins.
 */
package com.jalralin.instashot;

import videoeditor.video.star.videostars.R;

final class ShowDownloadProgressTask implements Runnable {
    final InitVideoTask task;

    ShowDownloadProgressTask(InitVideoTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        VideoEditActivity.startCacheMonitor(task.activity);
        task.activity.showProgress(task.activity.getString(R.string.download_video_progress_title), true);
    }

}
