package com.jalralin.instashot.encode;

import android.os.Message;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.videoengine.EngineListener;

/**
 * The encode task's ear on the video engine: engine log lines go to the log, and the first frame
 * the hardware encoder produces tells the service that hardware encoding works (message 8201),
 * after which its progress is passed on.
 */
final class EncodeEngineListener implements EngineListener {
    final VideoEncodeTask task;

    EncodeEngineListener(VideoEncodeTask task) {
        this.task = task;
    }

    @Override
    public final void onLog(String message) {
        Logger.e("VideoEngine", message);
    }

    @Override
    public final void onFirstFrameEncoded() {
        // The handler is set after the task is built and may still be null; the signal is then
        // dropped.
        if (task.handler != null) {
            // 8201 tells the service the hardware encoder produced a frame.
            task.handler.sendMessage(Message.obtain(task.handler, 8201));
        }
    }
}
