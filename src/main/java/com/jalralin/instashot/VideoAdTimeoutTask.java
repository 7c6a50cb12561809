package com.jalralin.instashot;

import android.view.View;

import java.util.TimerTask;

/**
 * Fires when no reward video became ready within the wait: the timer is dropped so a new tap can
 * start another, and the play button comes back in place of the progress bar.
 */
final class VideoAdTimeoutTask extends TimerTask {
    final ResultPageActivity activity;
    final View progressBar;
    final View playBtn;

    VideoAdTimeoutTask(ResultPageActivity activity, View progressBar, View playBtn) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.playBtn = playBtn;
    }

    @Override
    public final void run() {
        // A TimerTask runs on the timer's own thread, so the view changes are posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling and clearing the timer lets the next tap start a new one; if it is
                // already null this step is skipped.
                if (activity.timer != null) {
                    activity.timer.cancel();
                    activity.timer = null;
                }
                progressBar.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
            }
        });
    }
}
