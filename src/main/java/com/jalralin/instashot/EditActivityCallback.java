package com.jalralin.instashot;

/**
 * Forwards the video player's drag report (which axis still moves) to the activity unchanged.
 */
final class EditActivityCallback implements AbstractEditActivity.OnScrollChangedListener {
    final VideoEditActivity activity;

    EditActivityCallback(VideoEditActivity activity1) {
        activity = activity1;
    }

    @Override
    public final void onScrollChanged(boolean firstFlag, boolean secondFlag) {
        activity.onScrollChanged(firstFlag, secondFlag);
    }
}
