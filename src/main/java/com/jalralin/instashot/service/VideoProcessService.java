/*
 * Saves a video in a service that a client activity talks to over Messengers. Client requests and
 * encoder callbacks both arrive at ServiceMessageHandler, and replies go back through
 * clientMessenger. startSaving picks a hardware path (LoaderThread with VideoSaveListener) or a
 * software path (SoftwareSaveTask on its own thread). A hardware failure before any progress
 * switches the save to software. When no client is bound, progress and results go to a foreground
 * notification instead, and save params kept in EditSettings let onCreate resume a hardware save
 * in a new process.
 */
package com.jalralin.instashot.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.CrashHandler;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.LogUploader;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.VideoUtils;
import com.jalralin.instashot.VideoResultActivity;
import com.jalralin.instashot.data.CodecErrorMapper;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.VideoClipProperty;
import com.jalralin.instashot.common.VideoEditor;
import com.jalralin.instashot.encode.LoaderThread;
import com.jalralin.instashot.ga.GAMessage;
import com.jalralin.instashot.ga.VideoSaveReporter;

import videoeditor.video.star.videostars.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoProcessService extends Service {
    /**
     * Last percent reported by an encoder (arg2 of message 1); sent to clients and shown in the
     * notification.
     */
    public int progress = 0;
    /**
     * Wraps messageHandler and is created at the end of onCreate; onBind hands its binder to
     * clients.
     */
    Messenger serviceMessenger;
    /**
     * Reply channel of the attached client, set by messages 8195 and 8198 and cleared by 8196 or
     * by a failed send. While it is null, results go to notifications instead of a client.
     */
    Messenger clientMessenger;
    VideoEditor videoEditor;
    /**
     * Set by message 8201 and cleared by 8208; VideoSaveListener forwards hardware progress only
     * while it is true.
     */
    boolean hwCodecSupported = false;
    /**
     * Set only when the hardware path is chosen. Cancel and kill messages check it to choose
     * between cancelling this saver and cancelling the software editor.
     */
    LoaderThread hardwareSaver;
    ServiceMessageHandler messageHandler = new ServiceMessageHandler();
    private String outputPath;

    /**
     * Guards startSaving, so a second start while true is ignored, and makes a start request
     * (8193) a no-op. Code that restarts a save must clear it first.
     */
    private boolean saving = false;

    VideoClipProperty saveParams;

    /**
     * True while this service shows the foreground progress notification; message 1 then updates
     * the notification instead of messaging the client.
     */
    private boolean foregroundShown = false;
    /**
     * Set when a save begins. The first progress message logs the elapsed seconds and sets it to
     * -1, so that event is logged once per save.
     */
    private long startTime;

    /**
     * Lazily creates the result intent, pending intent and builder once and reuses them,
     * refreshing only the progress bar and text on each call. With alertOnce true it adds default
     * sound and vibration; with false it clears the defaults and sound so updates stay silent.
     * E.g. progress 42 gives a bar at 42 of 100 and text beginning "42%, ".
     */
    private Notification buildProgressNotification(boolean alertOnce) {
        if (resultIntent == null) {
            resultIntent = new Intent(this, VideoResultActivity.class);
            resultIntent.setFlags(4194304);
            resultIntent.putExtra("fromNotification", true);
        }
        if (resultPendingIntent == null) {
            // API level 19 gets FLAG_CANCEL_CURRENT and every other level FLAG_UPDATE_CURRENT;
            // both use request code 0.
            if (android.os.Build.VERSION.SDK_INT == 19) {
                resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        }
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ongoing_animation);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationBuilder.setOngoing(true);

        }
        Logger.log("VideoProcessService", "---updateProgressNotification:entry---- saveing" + progress + "," + alertOnce);

        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText(progress + "%, " + getString(R.string.video_continue_convert_hint));
        if (alertOnce) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            notificationBuilder.setDefaults(0);
            notificationBuilder.setSound(null);
        }
        return notificationBuilder.build();
    }

    private Intent resultIntent;
    private PendingIntent resultPendingIntent;
    private NotificationCompat.Builder notificationBuilder;

    @Override
    public IBinder onBind(Intent arg0) {
        Logger.log("VideoProcessService", "VideoProcessService::onBind");
        // serviceMessenger is created in onCreate, which the system runs before onBind.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        ReportLogger.reset();
        Logger.setDebugEnabled(true);
        String logPath = AppUtils.getLogDir(this);
        Logger.init(logPath, "instashotservice");
        Logger.openLogFile();
        Logger.log("VideoProcessService", "VideoProcessService::onCreate");
        if (EditSettings.getServicePid(this) == -100) {
            Logger.log("VideoProcessService", "onCreate StopSelf");
            stopSelf();
        } else if (saveParams == null && !saving) {
            saveParams = EditSettings.getSaveParams(this);
            // Continue saving a video from the stored params
            if (saveParams != null && EditSettings.isHwEncoderUsed(this)) {
                outputPath = saveParams.dstVideoFile;
                startTime = System.currentTimeMillis();
                Logger.log("VideoProcessService", "Continue saving video");
                int status = VideoUtils.checkHwSupport(saveParams.orgVideoFile, saveParams.videoWidth);
                //判断是否支持HW
                if (status == 0) {
                    VideoSaveReporter.reportHwContinueSaving();
                    resumedSave = true;
                    startSaving(true);
                }
            } else if (VideoEditor.getHandler() != null) {
                VideoEditor.setHandler(messageHandler);
            }
        }
        // Written after the -100 check above, so that check reads the value stored before this
        // instance started.
        EditSettings.setServicePid(this, android.os.Process.myPid());

        serviceMessenger = new Messenger(messageHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("VideoProcessService", "VideoProcessService::onStartCommand PID=" + android.os.Process.myPid() + ", " + this);
        //clear ServiceState
        if (EditSettings.getServicePid(this) == -100) {
            EditSettings.clearServiceState(this);
            Logger.log("VideoProcessService", "onStartCommand StopSelf");
            stopSelf();
        }
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        Logger.flush();
        forceReleaseEngine();
        Logger.log("VideoProcessService", "---onDestroy---" + state + "," + this);
        stopForegroundNotification();
        saving = false;
        super.onDestroy();
    }

    /**
     * Static state code sent to clients in reply 12289: -1 at first and after a reset by 8195, 0
     * after a start request, 1 once progress arrives, 3 after a result.
     */
    private static int state = -1;

    /**
     * Single point where client requests and encoder callbacks meet. It uses the default Handler
     * constructor while the service is built, so it runs on the main thread's looper and these
     * fields are only touched there.
     */
    final class ServiceMessageHandler extends Handler {
        @Override
        public final void handleMessage(final Message msg) {

            Logger.log("VideoProcessService", "VideoProcess:handleMessage " + msg.what);
            switch (msg.what) {
                // Start request, ignored while saving. It reads the params from the message
                // bundle, clears per-save keys and stores the params text. The hardware path is
                // chosen only when checkHwSupport returns 0 and "savevideostatus" (default true)
                // is set.
                case 8193: {
                    Logger.log("VideoProcessService", "VideoProcess:SERVICE_STATE_INITIALING");
                    state = 0;
                    if (saving) break;
                    progress = 0;
                    saveParams = new VideoClipProperty();
                    saveParams.fromBundle(msg.getData());

                    getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).edit().remove("lastencodetime").commit();
                    getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).edit().remove("lastdecodetime").commit();
                    getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).edit().remove("muxfailedhassent").commit();
                    getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putString("saveparaminfo", saveParams.toString()).commit();

                    outputPath = saveParams.dstVideoFile;
                    startTime = System.currentTimeMillis();
                    Logger.log("VideoProcessService", "removeSavingWithHardware");
                    Logger.log("VideoProcessService", "VideoProcess::MSG_CLIENT_VIDEO_PROCESS_START");

                    int status = VideoUtils.checkHwSupport(saveParams.orgVideoFile, saveParams.videoWidth);

                    boolean hwSaveStarted = getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).getBoolean("savevideostatus", true);

                    Logger.log("VideoProcessService", "VideoProcess: videoSaveStatus=" + hwSaveStarted);
                    if (status == 0 && hwSaveStarted) {
                        Logger.log("VideoProcessService", "Use HW Codec");
                        startSaving(true);
                    } else {
                        Logger.log("VideoProcessService", "Use SW Codec");
                        EventLogger.logEvent(VideoProcessService.this, "VideoProcessService", "HWNotSupported", CodecErrorMapper.getDescription(status));
                        startSaving(false);
                    }
                    break;
                }
                case 8201: {
                    hwCodecSupported = true;
                    Logger.log("VideoProcessService", "VideoProcess::MSG_NOTIFY_MEDIA_CODEC_SUPPORTED_YES----");
                    break;
                }
                // Hardware rejected the save before any progress (see VideoSaveListener). The
                // current saver is released, or a software save cancelled, and the save restarts
                // on software; arg1 is the encoder code reported as the error.
                case 8208: {
                    Logger.log("VideoProcessService", "VideoProcess::MSG_NOTIFY_MEDIA_CODEC_SUPPORTED_NO----");
                    Logger.log("VideoProcessService", "Use SW Codec");
                    hwCodecSupported = false;
                    if (hardwareSaver != null) {
                        //release vc process
                        forceReleaseEngine();
                    } else {
                        cancelSoftwareSave();
                    }

                    // saving must be cleared first; otherwise startSaving(false) would return
                    // without starting the software thread.
                    saving = false;
                    startSaving(false);
                    VideoSaveReporter.reportSwitchToFfmpeg();
                    VideoSaveReporter.reportSaveError(msg.arg1);
                    break;
                }
                // Progress update with the percent in arg2. With no client and a save running, the
                // service goes foreground once; sound and vibration play only when "notifycount"
                // is still 0. After that, either the notification is refreshed or the client gets
                // 12290 with arg1 and the percent.
                case 1: {
                    progress = msg.arg2;
                    if (state != 1) {
                        state = 1;
                    }

                    if (startTime > 0) {
                        // E.g. 2300 ms since the start gives ceil(2.3) = 3 seconds.
                        long useTime = Math.round(Math.ceil((System.currentTimeMillis() - startTime) / 1000F));
                        startTime = -1;
                        EventLogger.logEvent(VideoProcessService.this, "VideoProcessService", "FirstProgressTime", String.valueOf(useTime));
                    }

                    Logger.log("VideoProcessService", "VideoProcess:SERVICE_STATE_CONVERTING:" + progress + "%");

                    if (clientMessenger == null && !foregroundShown && saving) {
                        Logger.log("VideoProcessService", "VideoProcessService::startForeground");

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Removes any notification this app still shows before the progress
                        // notification appears.
                        notificationManager.cancelAll();
                        boolean flag = false;
                        if (getBaseContext().getSharedPreferences("videoservice", MODE_MULTI_PROCESS).getInt("notifycount", 0) == 0) {
                            getBaseContext().getSharedPreferences("videoservice", MODE_MULTI_PROCESS).edit().putInt("notifycount", 1).commit();
                            flag = true;
                        }
                        startForeground(R.string.video_continue_convert_hint, buildProgressNotification(flag));
                        foregroundShown = true;
                    }

                    if (foregroundShown) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(R.string.video_continue_convert_hint, buildProgressNotification(false));
                    } else {
                        Message sentMsg = Message.obtain(null, 12290);
                        sentMsg.arg1 = msg.arg1;
                        sentMsg.arg2 = progress;
                        sendToClient(sentMsg);
                    }
                    break;
                }
                // Result code in arg1: above 0 is success, 0 comes from encode result 5120, and
                // below 0 is failure. A failure with the hardware flag and stored params restarts
                // the hardware save, and 0 only drops the notification. Other results go to the
                // client as 12291, or, with no client, to a result notification and shared prefs,
                // and then the service stops.
                case 3: {
                    state = 3;
                    Logger.log("VideoProcessService", "VideoProcess:SERVICE_STATE_CONVERTING_DONE:" + msg.arg1 + ", " + msg.arg2);
                    saving = false;
                    if (msg.arg1 > 0) {
                        EditSettings.clearSaveParams(VideoProcessService.this);
                    } else if (msg.arg1 < 0 && EditSettings.isHwEncoderUsed(VideoProcessService.this) && EditSettings.getSaveParams(VideoProcessService.this) != null) {
                        // saving was cleared just above, so this restart is not ignored by
                        // startSaving.
                        startSaving(true);
                        break;
                    }
                    // A zero result leaves the foreground state and returns without notifying
                    // anyone or stopping the service.
                    if(msg.arg1 == 0){
                        stopForeground(true);
                        break;
                    }
                    Message sentMsg = Message.obtain(null, 12291);
                    sentMsg.arg1 = msg.arg1;
                    sendToClient(sentMsg);
                    if (clientMessenger == null) {
                        foregroundShown = false;
                        notifyConvertResult(msg.arg1);
                        getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putInt("convertresult", msg.arg1).commit();
                        getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putLong("convertendtime", System.currentTimeMillis()).commit();
                    }
                    // Only a successful output file is handed to the media scanner.
                    if (msg.arg1 > 0 && outputPath != null) {
                        AppUtils.scanMediaFile(VideoProcessService.this, outputPath);
                    }
                    try {
                        Logger.flush();
                        if (clientMessenger == null) {
                            Logger.log("VideoProcessService", "----stopForeground---");
                            stopForegroundNotification();
                        }
                        stopSelf();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

                // Cancel request. hardwareSaver being set picks which path is cancelled; unlike
                // 8199, the saver reference is kept and the service keeps running.
                case 8194: {
                    Logger.log("VideoProcessService", "MSG_CLIENT_VIDEO_PROCESS_CANCEL received");
                    saving = false;
                    if (hardwareSaver != null) {
                        Logger.log("VideoProcessService", "cancel hardware saving");
                        hardwareSaver.cancel();
                    } else {
                        Logger.log("VideoProcessService", "cancel software saving");
                        try {
                            VideoEditor.cancelProcessing();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
                // Kill request: cancels whichever save is active, drops the notification and stops
                // the service.
                case 8199: {
                    saving = false;
                    Logger.log("VideoProcessService", "VideoProcess recevied MSG_REQ_VIDEO_PROCESS_KILL_SERVICE");
                    if (hardwareSaver != null) {
                        forceReleaseEngine();
                    } else {
                        cancelSoftwareSave();
                    }
                    stopForegroundNotification();
                    stopSelf();
                    break;
                }
                case 8200: {
                    Logger.log("VideoProcessService", "MSG_REQ_VIDEO_PROCESS_CAUSE_CRASH");
                    VideoEditor.nativeCauseCrash();
                    break;
                }
                // Passes the crash payload in obj on to the client and marks saving over; the
                // service is not stopped here.
                case 12292: {
                    Logger.log("VideoProcessService", "MSG_VIDEO_PROCESS_CRASHED");
                    Message m = Message.obtain(null, 12292);
                    m.obj = msg.obj;
                    sendToClient(m);
                    saving = false;
                    break;
                }
                // Log message. With no client, the "KEY_LOG_MESSAGE" text is uploaded from here as
                // an error log; with a client, the message is passed on for the client to handle.
                case 12295: {
                    if (clientMessenger == null) {
                        try {

                            Bundle data = msg.getData();
                            String subject = data.getString("KEY_LOG_MESSAGE");
                            if (subject != null) {
                                LogUploader.sendErrorLogAsync(VideoProcessService.this, new Exception(subject), false, true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        sendToClient(msg);
                    }
                    break;
                }
                // Client attaches. The foreground notification is dropped and replyTo becomes the
                // client channel. arg1 == 0 asks for the current state and progress (reply 12289);
                // any other value cancels a software save and resets state to -1 and progress to
                // 0.
                case 8195: {
                    stopForegroundNotification();
                    Logger.log("VideoProcessService", "VideoProcess:State=" + state);
                    clientMessenger = msg.replyTo;
                    if (msg.arg1 == 0) {
                        Message m = Message.obtain(null, 12289);
                        m.arg1 = state;
                        m.arg2 = progress;
                        sendToClient(m);
                    } else {
                        cancelSoftwareSave();
                        state = -1;
                        progress = 0;
                    }
                    break;
                }
                // Takes replyTo as the client channel and acknowledges with 12293.
                case 8198: {
                    clientMessenger = msg.replyTo;
                    Message m = Message.obtain(null, 12293);
                    sendToClient(m);
                    break;
                }
                // Client detaches. If a save is running the service goes foreground so progress
                // stays visible, using the same "notifycount" rule as message 1.
                case 8196: {
                    clientMessenger = null;
                    if (saving) {
                        Logger.log("VideoProcessService", "VideoProcessService::startForeground");

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        boolean flag = false;
                        if (getBaseContext().getSharedPreferences("videoservice", MODE_MULTI_PROCESS).getInt("notifycount", 0) == 0) {
                            getBaseContext().getSharedPreferences("videoservice", MODE_MULTI_PROCESS).edit().putInt("notifycount", 1).commit();
                            flag = true;
                        }
                        startForeground(R.string.video_continue_convert_hint, buildProgressNotification(flag));
                        foregroundShown = true;
                    }
                    break;
                }
                // GA message: sent from the service when no client is attached, otherwise
                // forwarded to the client.
                case 12294: {
                    Logger.log("VideoProcessService", "MSG_VIDEO_PROCESS_SEND_GA");
                    if (clientMessenger == null) {
                        ((GAMessage) msg.obj).send(VideoProcessService.this);
                    } else {
                        sendToClient(msg);
                    }
                    break;
                }
            }
        }
    }

    ;

    /**
     * Always creates a new VideoEditor and routes its messages to messageHandler, even when saving
     * is already true; only the start itself is guarded by saving. With useHw, the LoaderThread
     * gets the params and a VideoSaveListener. Otherwise the client is told 12296 and
     * SoftwareSaveTask runs on a new thread.
     */
    private void startSaving(boolean useHw) {
        if (useHw) {
            Logger.log("VideoProcessService", "---initVideoSaver----");
            hardwareSaver = new LoaderThread();
            hardwareSaver.setHandler(messageHandler);
        }

        videoEditor = new VideoEditor();
        videoEditor.setContext(this);

        try {
            videoEditor.installCrashHandler(AppUtils.getCrashDir(this));
        } catch (Exception e) {
            EventLogger.logError(this, "VideoService", "LoadLibraries", "Failed");
        }

        VideoEditor.setHandler(messageHandler);
        if (!saving) {
            saving = true;

            if (saveParams != null) {
                Logger.log("VideoProcessService", "param:" + saveParams.getParamDescription());
            }

            if (useHw && hardwareSaver != null) {
                // A save resumed from onCreate skips the start-mode report; the flag is then
                // cleared so later starts report again.
                if (!resumedSave) {
                    VideoSaveReporter.reportSaveStartMode(true);
                }
                resumedSave = false;

                Logger.log("VideoProcessService", "setSavingWithHardWare=true");
                EditSettings.setSavingWithHardware(this, true);
                hardwareSaver.setMvItem(saveParams);
                hardwareSaver.setListener(new VideoSaveListener(this));
                Logger.log("VideoProcessService", "VideoProcess::Start -- Use HW Codec Process Video----");
                hardwareSaver.start();
            } else {
                Logger.log("VideoProcessService", "VideoProcess::Start -- Use SW Codec Process Video----" + useHw + ", " + (hardwareSaver == null));
                Logger.log("VideoProcessService", "setSavingWithHardWare=false");
                sendToClient(Message.obtain(null, 12296));
                EditSettings.setSavingWithHardware(this, false);

                Thread saveThread = new Thread(new SoftwareSaveTask(this));
                saveThread.start();
            }
        }
    }

    /**
     * Drops the message when no client is attached. A RemoteException clears clientMessenger, so
     * later progress and results fall back to notifications.
     */
    private void sendToClient(Message msg) {
        if (clientMessenger != null) {
            try {
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clientMessenger = null;
                Logger.log("VideoProcessService", "SendMessageToClient Error");
                EventLogger.logEvent(this, "VideoProcessService", "sendMessageToClient", "RemoteException");
            }
        }
    }

    /**
     * Cancels and drops the hardware saver; with no saver this does nothing, so onDestroy can call
     * it at any time.
     */
    final void forceReleaseEngine() {
        if (hardwareSaver != null) {
            hardwareSaver.cancel();
            hardwareSaver = null;
            Logger.log("VideoProcessService", "VideoProcess: forceReleaseVideoEngine");
        }
    }

    /**
     * Touches only VideoEditor's static state and prints any exception instead of throwing, so
     * callers go on to their next step.
     */
    static void cancelSoftwareSave() {
        try {
            if (VideoEditor.isSaving()) {
                VideoEditor.cancelProcessing();
                Logger.log("VideoProcessService", "VideoProcess: Cancel SW Saving");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also clears foregroundShown so a later progress message or client detach can go foreground
     * again.
     */
    private void stopForegroundNotification() {
        Logger.log("VideoProcessService", "VideoProcessService::stopForeground");
        foregroundShown = false;
        stopForeground(true);
    }

    /**
     * Posts the final notification only when no client is attached: a negative result shows the
     * failure text, and zero or positive shows the finished text.
     */
    public final void notifyConvertResult(int arg1) {

        if (clientMessenger == null) {
            if (arg1 < 0) {
                AppUtils.showNotification(this, R.string.video_convert_failed_hint
                        , VideoResultActivity.class);
            } else {
                AppUtils.showNotification(this, R.string.video_background_convert_finished_hint
                        , VideoResultActivity.class);
            }
            Logger.log("VideoProcessService", "sendNotificationForConvertResult=" + arg1);

        }
    }

    /**
     * Set in onCreate when a stored hardware save is resumed, and read once by startSaving.
     */
    private boolean resumedSave;
}
