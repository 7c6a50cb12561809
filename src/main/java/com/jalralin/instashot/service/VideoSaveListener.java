/*
 * Turns hardware encoder callbacks into messages on the service's handler. Progress is capped at
 * 100 and forwarded as message 1 only while hwCodecSupported is set. Result 0 becomes message 3
 * with arg1 1, 5120 becomes message 3 with arg1 0, and 5383 is ignored. Any other code becomes
 * message 3 with the code negated if progress above 0 was seen. Otherwise it becomes message 8208
 * carrying the code, so the service falls back to software.
 */
package com.jalralin.instashot.service;

import android.os.Message;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.encode.EncodeListener;

final class VideoSaveListener implements EncodeListener {
    final VideoProcessService service;
    /**
     * Stays -1 until the first forwarded progress; the default result branch uses it to choose
     * failure or software fallback.
     */
    private int savingProgress;

    VideoSaveListener(VideoProcessService service) {
        this.service = service;
        savingProgress = -1;
    }

    @Override
    public final void onEncodeStart() {
        Message sentMsg = service.messageHandler.obtainMessage(12290);
        sentMsg.arg1 = 0;
        sentMsg.arg2 = 0;
        Logger.log("VideoProcessService", "EncodeStart");
    }

    @Override
    public final void onEncodeResult(int encodeResult) {
        Logger.log("VideoProcessService", "processEncodeResult=" + encodeResult);
        switch (encodeResult) {
            case 0:
                Message message = service.messageHandler.obtainMessage(3);
                message.arg1 = 1;
                service.messageHandler.sendMessage(message);
                break;
            case 5120: {
                message = service.messageHandler.obtainMessage(3);
                message.arg1 = 0;
                service.messageHandler.sendMessage(message);
                break;
            }
            case 5383:
                break;
            default:
                Logger.log("VideoProcessService", "mSavingProgress=" + savingProgress);
                if (savingProgress > 0) {
                    message = Message.obtain(service.messageHandler, 3);
                    // E.g. code 12 after 40% progress becomes arg1 -12, which message 3 treats as
                    // a failure.
                    message.arg1 = -encodeResult;

                } else {
                    message = Message.obtain(service.messageHandler, 8208);
                    message.arg1 = encodeResult;
                }
                service.messageHandler.sendMessage(message);
                break;
        }
    }

    @Override
    public final void onEncodeProgress(int progress) {
        if (service.hwCodecSupported) {
            if (progress >= 100) progress = 100;
            savingProgress = progress;
            Message sentMsg = service.messageHandler.obtainMessage(1);
            sentMsg.arg1 = 1;
            sentMsg.arg2 = (int) (progress * 1.0f / 100 * 100);
            service.messageHandler.sendMessage(sentMsg);
        }
    }

}
