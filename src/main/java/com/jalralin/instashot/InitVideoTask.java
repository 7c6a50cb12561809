/*
 * Prepares the source video for editing. It works out the input path and source type, and copies
 * an online photos-provider video into the cache when there is no local path. It then points the
 * video view at the result and reads the video info. Results reach the activity as handler
 * messages; the last one is 8199, whose arg1 holds either the read code or a copy failure code.
 */
package com.jalralin.instashot;

import android.os.Message;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.FileUtils;
import com.jalralin.dialog.PathUtils;
import com.jalralin.instashot.common.VideoEditor;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.ga.VideoInfoReporter;

final class InitVideoTask implements Runnable {
    final VideoEditActivity activity;

    InitVideoTask(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EditSettings.prepare(activity);
        // 处理GOOGLE+的Uri
        String sourceInfo;
        // With no path yet, it first tries to turn the uri into a file path. If that fails, the
        // uri is classified by its prefix.
        if (activity.orgInputFilePath == null) {
            String filePath = AppUtils.getRealPathFromUri(activity, activity.orgUri);
            if (filePath != null) {
                activity.orgInputFilePath = filePath;
                sourceInfo = "FileVideoSource";
            } else {
                // A null uri falls into OtherVideoSource instead of throwing.
                boolean isGoogleYun = activity.orgUri != null && activity.orgUri.toString().startsWith("content://com.google.android.apps.photos.contentprovider");
                if (isGoogleYun) {
                    sourceInfo = "GooglePhotosOnlineVideo";
                } else {
                    sourceInfo = "OtherVideoSource";
                }
            }
        } else {
            // When a path was given, the previously stored source is reused and the uri is built
            // from the path, so orgUri is set on both routes.
            sourceInfo = Preferences.getVideoUriSource(activity);
            activity.orgUri = AppUtils.fileToUri(activity.orgInputFilePath);
        }
        EventLogger.logEvent(activity, "initVideoInfo", sourceInfo, "Start");
        // The source type is saved under VideoUriSource using apply, which writes in the
        // background.
        Preferences.getPreferences(activity).edit().putString("VideoUriSource", sourceInfo).apply();
        // Only an online photos video without a local path is copied; all other sources play
        // directly from orgUri.
        if (sourceInfo.equals("GooglePhotosOnlineVideo") && activity.orgInputFilePath == null) {
            EventLogger.logEvent(activity, "VideoEditActivity", "CopyGoogleOnlineVideo", "Start");
            String cacheLocation = AppUtils.getCacheDir(activity) + "/cloudFile";

            // The progress display and cache monitor are posted to the handler because the copy
            // below blocks this thread until it finishes.
            activity.handler.post(new ShowDownloadProgressTask(this));

            Boolean result = AppUtils.copyCloudUri(InstashotApplication.getAppContext(), activity.orgUri, cacheLocation);
            // The cache timer is stopped whether or not the copy succeeded.
            activity.cancelCacheTimer();
            if (!result) {
                // If the activity was destroyed, the failure is logged as canceled and no message
                // is sent.
                if (activity.isDestroyed) {
                    EventLogger.logEvent(activity, "VideoEditActivity", "CopyGoogleOnlineVideo", "Canceled");
                    return;
                }
                EventLogger.logEvent(activity, "VideoEditActivity", "CopyGoogleOnlineVideo", "Failed");
                // A partial copy is deleted so that a later attempt does not pick it up.
                FileUtils.deleteFile(cacheLocation);
                final Message message = Message.obtain();
                message.what = 8199;
                // 复制文件失败
                message.arg1 = 4097;
                activity.handler.sendMessage(message);
                return;
            } else {
                EventLogger.logEvent(activity, "VideoEditActivity", "CopyGoogleOnlineVideo", "Success");
            }
            // 如果下载完还没被销毁才继续处理
            if (activity.isDestroyed) {
                return;
            }
            // From here on, the cached copy is used as both the uri and the path.
            activity.orgUri = AppUtils.fileToUri(cacheLocation);
            activity.orgInputFilePath = cacheLocation;
        }
        // 设置视频源，并启用播放
        activity.videoView.setVideoUri(activity.orgUri);
        activity.videoView.enablePlayback();
        // 读取视频信息
        int retCode = VideoEditor.readVideoInfo(activity.getInputVideoPath(), activity.videoInfo);

        // video file format
        if (activity.orgInputFilePath != null) {
            // The extension is taken from the path. Without a path, "Unknown" is reported together
            // with the uri string.
            VideoInfoReporter.reportVideoFileExtension(PathUtils.getExtension(activity.orgInputFilePath), "");
        } else {
            VideoInfoReporter.reportVideoFileExtension("Unknown", activity.orgUri.toString());
        }

        // video codec
        if (retCode == 1) {
            // Codec names are reported only when readVideoInfo returned 1, and the audio codec is
            // skipped when it is null.
            VideoInfoReporter.reportVideoCodec(activity.videoInfo.getVideoCodec());
            if (activity.videoInfo.getAudioCodec() != null) {
                VideoInfoReporter.reportAudioCodec(activity.videoInfo.getAudioCodec());
            }
        }

        // 显示文件信息
        final Message message = Message.obtain();
        // Message id 8199 carries both this result and the copy failure; arg1 tells them apart.
        message.what = 8199;
        message.arg1 = retCode;
        activity.handler.sendMessage(message);
    }
}
