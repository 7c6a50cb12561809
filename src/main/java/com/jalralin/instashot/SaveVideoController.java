package com.jalralin.instashot;

/**
 * Runs the save preparation (saveVideo: space check, overlay PNGs, transcode info) off the UI
 * thread, then hands its result code to SaveVideoResultTask on the activity's handler.
 */
final class SaveVideoController implements Runnable {
    final VideoEditActivity activity;

    SaveVideoController(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int result = VideoEditActivity.saveVideo(activity);
        // The result is posted to the handler so SaveVideoResultTask runs there rather than on
        // this background thread.
        activity.handler.post(new SaveVideoResultTask(this, result));
    }
}
