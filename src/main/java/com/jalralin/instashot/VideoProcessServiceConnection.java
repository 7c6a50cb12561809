/*
 * Connects VideoResultActivity to the video processing service through Messengers. On connect it
 * registers a reply messenger with message 8195 and loads the stored save result. If transcode
 * info is pending and shouldFinishOnResume is set, it sends that info as message 8193 and marks
 * saving as started. On disconnect it reports an error when a visible save was not being
 * cancelled, unbinds, and rebinds when the hardware encoder setting is on.
 */
package com.jalralin.instashot;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.Preferences;

final class VideoProcessServiceConnection implements ServiceConnection {
    final VideoResultActivity activity;

    VideoProcessServiceConnection(VideoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
                                         IBinder service) {
        Logger.e("VideoResultActivity", "VideoProcessService connected");
        activity.serviceMessenger = new Messenger(service);
        // The reply messenger is created once and reused on reconnects, so replies always arrive
        // on the activity handler.
        if (activity.replyMessenger == null) {
            activity.replyMessenger = new Messenger(activity.handler);
        }
        final Message message = Message.obtain(null,
                8195);
        message.replyTo = activity.replyMessenger;
        // arg1 flags a first launch and arg2 says whether logging is enabled, each as 1 or 0.
        message.arg1 = activity.isFirstLaunch ? 1 : 0;
        Log.e("mIsNewClient", "mIsNewClient" + message.arg1);
        message.arg2 = Logger.isEnabled() ? 1 : 0;

        activity.sendToService(message);

        // Runs after the registration message has been handed to sendToService.
        activity.loadSaveResult();

        if (activity.transcodeInfo != null && activity.shouldFinishOnResume) {
            final Message msg = Message.obtain(null,
                    8193);
            msg.setData(activity.transcodeInfo.toBundle());
            activity.sendToService(msg);
            // Cleared after sending so that a later reconnect does not send the same job again.
            activity.transcodeInfo = null;

            Logger.e("", "onServiceConnected mVideoProcessInfo="
                    + activity.transcodeInfo);
            activity.saveStartTime = System.currentTimeMillis();
            // commit writes synchronously, so the start time is stored before setSaveInProgress
            // runs.
            Preferences.getPreferences(activity).edit().putLong("VideoStartSaveTime", activity.saveStartTime).commit();
            activity.setSaveInProgress(true);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only a save whose progress bar is showing and that is not being cancelled can produce an
        // error here.
        if (activity.saveProgressBar != null && activity.saveProgressBar.isShown() && !activity.isCancelling) {
            // 如果连接断开，但是没有调用cancel，就发送一个错误消息。
            if (!EditSettings.isHwEncoderUsed(activity)) {
                final Message message = Message.obtain();
                message.what = 12291;
                message.arg1 = -1;
                activity.handler.sendMessage(message);
            }
        }
        activity.serviceMessenger = null;
        Logger.e("VideoResultActivity", "VideoProcessService disconnected");
        // Unbinds only while still bound, then clears the flag so a repeated disconnect does not
        // unbind twice.
        if (activity.isServiceBound) {
            activity.unbindService(this);
            activity.isServiceBound = false;
        }
        // With the hardware encoder on, the service is started and bound again.
        if (EditSettings.isHwEncoderUsed(activity)) {
            activity.startAndBindService();
        }
    }

}
