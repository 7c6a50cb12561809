package com.jalralin.instashot;

/**
 * Forwards edit-state changes to the activity unchanged.
 */
final class EditActivityCallback implements AbstractEditActivity.EditStateCallback {
    final VideoEditActivity activity;

    EditActivityCallback(VideoEditActivity activity1) {
        activity = activity1;
    }

    @Override
    public final void onEditStateChanged(boolean firstFlag, boolean secondFlag) {
        activity.applyEditState(firstFlag, secondFlag);
    }
}
