package com.jalralin.instashot.service;

import com.jalralin.dialog.Logger;

/**
 * The service's software save: runs the native converter on the clip property in its own thread.
 * The converter reports progress (message 1) and the result (message 3) through the
 * VideoEditor handler the service set.
 */
final class SoftwareSaveTask implements Runnable {
    final VideoProcessService service;

    SoftwareSaveTask(VideoProcessService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.log("VideoProcessService", "SoftwareSaveTask start");
        int result = service.videoEditor.convert(service.saveParams);
        Logger.log("VideoProcessService", "SoftwareSaveTask convert returns " + result);
    }
}
