/*
 * Runs on the Timer's own thread, not the encoder's, so it reaches the owning VideoEncodeTask only
 * through that task's shared fields: the timer reference, the atomic cancelled flag and the
 * handler.
 */
package com.jalralin.instashot.encode;

import android.os.Message;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.data.CodecErrorMapper;

import java.util.TimerTask;

/**
 * Fires once when no frame has been decoded in time. It sets the owner's cancelled flag and posts
 * message 8208 with code 5383.
 */
final class DecodeTimeoutTask extends TimerTask {

    final VideoEncodeTask owner;

    DecodeTimeoutTask(VideoEncodeTask videoEncodeTask) {
        this.owner = videoEncodeTask;
    }

    public final void run() {
        // Clearing the owner's timer reference stops releaseResources from cancelling a timer that
        // has already fired.
        this.owner.decodeTimer = null;
        this.owner.cancelled.set(true);
        // The same code is logged and sent as arg1, so the logged text matches what the handler
        // receives.
        int event = 5383;
        Logger.e("EncodeTask", CodecErrorMapper.getDescription(event));
        if (this.owner.handler != null) {
            Message message = Message.obtain(this.owner.handler, 8208);
            message.arg1 = 5383;
            this.owner.handler.sendMessage(message);
        }
    }
}
