package com.jalralin.instashot.videoengine;

/**
 * What the video engine tells its owner: log lines, and that the hardware encoder produced its
 * first frame.
 */
public interface EngineListener {
    void onLog(String message);

    void onFirstFrameEncoded();
}
