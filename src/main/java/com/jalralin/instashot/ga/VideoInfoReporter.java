/*
 * Logs video-edit details as alert or common events: the initial video info, saved duration, codec
 * names, and the file extensions of videos and music.
 */
package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;

public final class VideoInfoReporter extends BaseGAReporter {
    public static void reportVideoInitInfo(String info) {
        // Only this method guards against null with orEmpty and logs as an alert. The rest send
        // their raw values as common events.
        EventLogger.logAlert(appContext, "VideoEdit", "initVideoInfo", orEmpty(info));
    }

    public static void reportSavedVideoDuration(String info) {
        EventLogger.logCommon(appContext, "VideoEdit", "SavedVideoDuration", info);
    }

    public static void reportVideoFileExtension(String action, String path) {
        // The caller's action string fills the action slot, and the path becomes the label.
        EventLogger.logCommon(appContext, "VideoFileExtension", action, path);
    }

    public static void reportMusicFileExtension(String action, String path) {
        EventLogger.logCommon(appContext, "MusicFileExtension", action, path);
    }

    public static void reportVideoCodec(String videoCodecName) {
        EventLogger.logCommon(appContext, "VideoEdit", "VideoCodec", videoCodecName);
    }

    public static void reportAudioCodec(String audioCodecName) {
        EventLogger.logCommon(appContext, "VideoEdit", "AudioCodec", audioCodecName);
    }
}
