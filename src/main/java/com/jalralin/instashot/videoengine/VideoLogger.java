package com.jalralin.instashot.videoengine;

/**
 * Static outlet of the video engine's reports; the encode task sets itself as the delegate.
 */
public final class VideoLogger {
    private static EngineListener delegate;

    /**
     * Passing null detaches the delegate; reports are then dropped.
     */
    public static void setDelegate(EngineListener listener) {
        delegate = listener;
    }

    static void log(String message) {
        // Read once into a local so the null check and the call see the same delegate even if it
        // is replaced meanwhile.
        EngineListener listener = delegate;
        if (listener != null) {
            listener.onLog(message);
        }
    }

    static void firstFrameEncoded() {
        EngineListener listener = delegate;
        if (listener != null) {
            listener.onFirstFrameEncoded();
        }
    }
}
