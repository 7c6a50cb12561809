/*
 * Loads or reloads the editor's image item on its own thread and reports the outcome to the
 * activity's handler. Before loading, the shared error code is cleared so the message carries only
 * an error raised during this load. The position mode and matrix saved in the activity's bundle
 * are applied only after a successful load, and only when the caller did not ask to skip them.
 */
package com.jalralin.instashot;

import android.os.Bundle;
import android.os.Message;

import com.jalralin.instashot.common.ImageItem;
import com.jalralin.instashot.data.ActivityState;

/**
 * Decodes the editor's photo off the UI thread (initImage for a new item, reloadImage for one that
 * is kept), then tells the activity's handler with message BITMAP_READY_MSG: arg1 is 1 on success, arg2 the
 * error code. A first load also puts back the matrix and position mode saved with the activity.
 */
final class LoadImageThread extends Thread {
    final ImageEditActivity activity;
    final boolean reload;
    final boolean skipSavedState;

    LoadImageThread(ImageEditActivity activity, boolean reload, boolean skipSavedState) {
        this.activity = activity;
        this.reload = reload;
        this.skipSavedState = skipSavedState;
    }

    @Override
    public final void run() {
        ImageItem item = activity.imageItem;
        boolean loaded;
        // Cleared first so that arg2 reports only a code set during this load, not one left from
        // an earlier attempt.
        ActivityState.errorCode.set(0);
        try {
            // A null item counts as a failure, and any Throwable is caught, so a message is always
            // sent.
            loaded = item != null && (reload ? item.reloadImage() : item.initImage());
        } catch (Throwable th) {
            th.printStackTrace();
            loaded = false;
        }
        Bundle state = activity.savedInstanceBundle;
        // The saved values are applied to the freshly loaded item; a failed load leaves the bundle
        // unread.
        if (loaded && !skipSavedState && state != null) {
            if (state.containsKey("positionMode")) {
                item.setPositionMode(state.getInt("positionMode"));
            }
            float[] values = state.getFloatArray("matrix");
            if (values != null) {
                item.setMatrixValues(values);
                // A zero move re-maps the item's corner points to the restored matrix.
                item.translate(0.0f, 0.0f);
            }
        }
        // Message.obtain takes a message from the global pool instead of allocating one.
        Message msg = Message.obtain();
        msg.what = ImageEditActivity.BITMAP_READY_MSG;
        msg.arg1 = loaded ? 1 : 0;
        msg.arg2 = ActivityState.errorCode.get();
        // The handler processes the message on its own looper, so the result is read there, not on
        // this thread.
        activity.handler.sendMessage(msg);
    }
}
