package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;

/**
 * All codec events go through logRare, as they are rare failures.
 */
public final class CodecErrorReporter extends BaseGAReporter {
    public static void reportHwSave(String listener, String codec) {
        EventLogger.logRare(appContext, "HWSave", listener, codec);
    }

    public static void reportEncodeTestFailed(int width, int height, int newWidth, int newHeight) {
        // Sizes go in as "1920x1080" for action and "1280_720" for label.
        EventLogger.logRare(appContext, "EncodeTestFailed", width + "x" + height, newWidth + "_" + newHeight);
    }

    public static void reportInvalidSeek(long time, long length) {
        EventLogger.logRare(appContext, "InvalidSeek", time + "_" + length, "");
    }

    public static void reportInvalidVideoSize(String videoPath, long width, long height) {
        // Here the video path is the category and the event name is the action, the reverse of the
        // other reports.
        EventLogger.logRare(appContext, videoPath, "InvalidVideoSize", width + "_" + height);
    }

    /**
     * The label is passed as given, with no orEmpty, so a null error stays null.
     */
    public static void reportMuxNativeFailed(int sizeX, String previousError) {
        EventLogger.logRare(appContext, "MuxNativeFailed", String.valueOf(sizeX), previousError);
    }

    public static void reportMuxNativeFailed2(int sizeX) {
        EventLogger.logRare(appContext, "MuxNativeFailed2", String.valueOf(sizeX), "");
    }

    public static void reportLostVideoEditState(boolean middle, boolean start) {
        EventLogger.logRare(appContext, "LostVideoEditState", String.valueOf(middle), String.valueOf(start));
    }

    public static void reportEncodeFailedAtSamePosition(int times) {
        EventLogger.logRare(appContext, "EncodeFailedAtTheSamePosition", String.valueOf(times), "");
    }

    public static void reportDecodeFailedAtSamePosition(int times) {
        EventLogger.logRare(appContext, "DecodeFailedAtTheSamePosition", String.valueOf(times), "");
    }
}
