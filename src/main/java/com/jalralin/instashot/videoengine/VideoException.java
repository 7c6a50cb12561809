package com.jalralin.instashot.videoengine;

/**
 * A failure of the video engine with its result code (see CodecErrorMapper).
 */
public final class VideoException extends Exception {
    private final int errorCode;

    public VideoException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * Same text as getMessage(): the message passed to the constructor.
     */
    public final String getErrorMessage() {
        return getMessage();
    }
}
