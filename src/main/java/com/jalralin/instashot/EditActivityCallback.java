package com.jalralin.instashot;

/**
 * Forwards the video player's drag report (which axis still moves) to the activity unchanged.
 */
final class EditActivityCallback implements AbstractEditActivity.OnScrollChangedListener {
    final VideoEditActivity activity;

    EditActivityCallback(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChanged(boolean scrollX, boolean scrollY) {
        activity.onScrollChanged(scrollX, scrollY);
    }
}
