package com.jalralin.instashot;

import android.view.View;

/**
 * Play button of the reward video ad view on the result page.
 */
final class VideoAdPlayClickListener implements View.OnClickListener {
    final ResultPageActivity activity;
    final View playBtn;
    final View progressBar;

    VideoAdPlayClickListener(ResultPageActivity activity, View playBtn, View progressBar) {
        this.activity = activity;
        this.playBtn = playBtn;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(View v) {
        // The play button and progress bar captured at construction are passed along so the static
        // handler can swap them.
        ResultPageActivity.handleVideoAdPlayClick(activity, playBtn, progressBar);
    }
}
