/*
 * Frame callback that shares the task's decodeTimer field with the decode timeout; the first frame
 * cancels and clears it, and later frames find null and do nothing.
 */
package com.jalralin.instashot.encode;

import com.jalralin.instashot.render.FrameWaiter;

/**
 * A decoded frame reached the frame waiter: decoding works, so the 3 s decode timeout
 * (DecodeTimeoutTask) is called off.
 */
final class EncodeFrameListener implements FrameWaiter.OnFrameListener {
    final VideoEncodeTask task;

    EncodeFrameListener(VideoEncodeTask task) {
        this.task = task;
    }

    @Override
    public final void onFrameAvailable() {
        if (task.decodeTimer != null) {
            task.decodeTimer.cancel();
            task.decodeTimer = null;
        }
    }
}
