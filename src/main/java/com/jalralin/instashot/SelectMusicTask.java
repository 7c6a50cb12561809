/*
 * Copies a chosen music uri into the cache file "music". If musicProcessFailed is set by the time
 * the copy ends, it puts back the uri and name given to the constructor and logs a cancel.
 * Otherwise it hands the outcome and cache path to MusicCopyResultTask on the UI thread.
 */
package com.jalralin.instashot;

import android.net.Uri;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;

final class SelectMusicTask implements Runnable {
    final VideoEditActivity activity;
    final Uri sourceUri;
    final Uri musicUri;
    final String name;

    SelectMusicTask(VideoEditActivity activity, Uri uri, Uri musicUri, String name) {
        this.activity = activity;
        this.sourceUri = uri;
        this.musicUri = musicUri;
        this.name = name;
    }


    @Override
    public void run() {
        String cacheLocation = AppUtils.getCacheDir(activity) + "/music";
        // The copy blocks until it is done, and the flag is checked only afterwards, so a cancel
        // made during the copy still waits for it.
        Boolean result = AppUtils.copyCloudUri(activity, sourceUri, cacheLocation);
        if (activity.musicProcessFailed) {
            activity.musicUri = musicUri;
            activity.musicFilePath = name;
            EventLogger.logEvent(activity, "SelectMusicResult", "Canceled", sourceUri.toString());
            return;
        }
        // result is a Boolean and is unboxed here to pick the logged label.
        EventLogger.logEvent(activity, "SelectMusicResult", result ? "Success" : "Failed", sourceUri.toString());
        activity.runOnUiThread(new MusicCopyResultTask(this, result, cacheLocation));
    }

}
