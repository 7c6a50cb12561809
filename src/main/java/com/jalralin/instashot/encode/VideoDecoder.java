package com.jalralin.instashot.encode;

import android.view.Surface;

/**
 * Decodes the source video frame by frame onto a surface. Times are microseconds of the source.
 */
interface VideoDecoder {
    enum DecoderMode {
        FIRST
    }

    interface FrameCallback {
        void onFrameDecoded(long timeUs);
    }

    void setSurface(Surface surface);

    void setCallback(FrameCallback callback);

    void setFilePath(String path);

    /**
     * 0 when the decoder runs, otherwise an error code.
     */
    int prepare();

    void seekTo(long timeUs);

    /**
     * Renders the next frame to the surface and returns its time, -1 at the end of the stream.
     */
    long updateFrame();

    long getDuration();

    void release();
}
