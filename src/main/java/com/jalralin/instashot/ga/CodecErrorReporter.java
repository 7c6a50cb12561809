/*
 * Sends codec, seek, mux and edit-state problems to the rare event log. Every method except
 * reportInvalidVideoSize puts a fixed event name first and packs its numbers or flags into the
 * next two strings.
 */
package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;

public final class CodecErrorReporter extends BaseGAReporter {
    public static void reportHwSave(String errorName, String errorDesc) {
        EventLogger.logRare(appContext, "HWSave", errorName, errorDesc);
    }

    public static void reportEncodeTestFailed(int width, int height, int newWidth, int newHeight) {
        // The old and new sizes use different separators: a 1920 by 1080 frame retried at 1280 by
        // 720 is logged as "1920x1080" and "1280_720".
        EventLogger.logRare(appContext, "EncodeTestFailed", width + "x" + height, newWidth + "_" + newHeight);
    }

    public static void reportInvalidSeek(long time, long length) {
        // Seek time and length are joined with an underscore, so 5000 and 3000 become "5000_3000",
        // and the label is left empty.
        EventLogger.logRare(appContext, "InvalidSeek", time + "_" + length, "");
    }

    public static void reportInvalidVideoSize(String ratio, long expectedSize, long actualSize) {
        // Here the size ratio is the category and the event name is the action, the reverse of the
        // other reports.
        EventLogger.logRare(appContext, ratio, "InvalidVideoSize", expectedSize + "_" + actualSize);
    }

    public static void reportMuxNativeFailed(int errorCode, String previousError) {
        // previousError is passed through as given, without the orEmpty guard that other reporters
        // use.
        EventLogger.logRare(appContext, "MuxNativeFailed", String.valueOf(errorCode), previousError);
    }

    public static void reportMuxNativeFailed2(int lastProgress) {
        EventLogger.logRare(appContext, "MuxNativeFailed2", String.valueOf(lastProgress), "");
    }

    public static void reportLostVideoEditState(boolean savedStateMissing, boolean transcodeInfoMissing) {
        // Each flag is sent as the string "true" or "false".
        EventLogger.logRare(appContext, "LostVideoEditState", String.valueOf(savedStateMissing), String.valueOf(transcodeInfoMissing));
    }

    public static void reportEncodeFailedAtSamePosition(int times) {
        // The repeat count is sent as a decimal string with an empty label, the same shape as the
        // decode report below.
        EventLogger.logRare(appContext, "EncodeFailedAtTheSamePosition", String.valueOf(times), "");
    }

    public static void reportDecodeFailedAtSamePosition(int times) {
        EventLogger.logRare(appContext, "DecodeFailedAtTheSamePosition", String.valueOf(times), "");
    }
}
