package com.jalralin.instashot;

import android.view.View;

import java.util.TimerTask;

/**
 * Runs once on the image result page's timer thread: the saving progress bar is swapped for the
 * "save complete" text on the UI thread.
 */
final class ProgressTimerTask extends TimerTask {
    final ResultPageActivity activity;

    ProgressTimerTask(ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The timer runs off the UI thread, so the views are changed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The views may be missing; each is checked on its own so one missing view leaves
                // the other change in place.
                if (activity.saveProgressBar != null) {
                    activity.saveProgressBar.setVisibility(View.GONE);
                }
                if (activity.saveCompleteText != null) {
                    activity.saveCompleteText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
