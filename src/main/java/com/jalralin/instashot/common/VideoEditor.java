/*
 * Java side of a native video library. Static methods probe file info, cancel or query saving, and
 * write bitmaps as PNG, while an instance runs one conversion through nativeConvert. The static
 * initializer loads the libraries once. readVideoInfo retries the load if it failed;
 * cancelProcessing, isSaving and saveBitmapAsPng throw IllegalStateException when the libraries
 * are absent; installCrashHandler and release skip the native call. updateProgress and
 * notifyTransCodeResult post to a Handler shared by all instances, and crashCallback sends crash
 * details either to the processing service's preferences or to the edit activity.
 */
package com.jalralin.instashot.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.LogUploader;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.VideoUtils;
import com.jalralin.instashot.AbstractEditActivity;
import com.jalralin.instashot.data.VideoClipProperty;
import com.jalralin.instashot.data.VideoFileInfo;
import com.jalralin.instashot.ga.VideoSaveReporter;
import com.jalralin.instashot.service.VideoProcessService;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class VideoEditor {
    /**
     * Set by the static initializer and again by any retry in readVideoInfo; the wrappers check it
     * before they call native code.
     */
    private static boolean librariesLoaded = false;
    /**
     * Shared by all instances. Progress is posted with what=1 and the value in arg2; the final
     * result is posted with what=3 and the value in arg1.
     */
    private static Handler handler = null;
    private Context context;
    private VideoClipProperty convertInfo;
    private boolean converting;
    private int progress = 0;
    /**
     * Wall-clock time of the last progress check, which limits progress posts to one every 400 ms.
     */
    private long lastProgressTime = 0;

    private boolean enabled = true;

    static {
        loadNativeLibraries();
    }

    public static void setHandler(Handler newHandler) {
        synchronized (VideoEditor.class) {
            handler = newHandler;
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    private native int nativeConvert(VideoClipProperty videoClipProperty);

    private native void nativeInstallCrashHandler(String destDir);

    public final void setContext(Context context) {
        this.context = context;
    }

    private static native int nativeConcatFiles(String[] strOldPaths, String strNewPath);

    private static void loadNativeLibraries() {
        ReportLogger.appendLog("VideoEditor:loadNativeLibraries");
        librariesLoaded = VideoUtils.loadVideoLibraries();
    }

    public static boolean isLibraryLoaded() {
        return librariesLoaded;
    }

    private native static String nativeGetVideoInfo(String filePath);

    /**
     * Returns 1 on success, 4354 for a null target, 4355 when the libraries still fail to load,
     * and 4353 when the native result entry is negative. The native string is split on commas. An
     * entry made of width, one separator character and 720 yields a width of 720. A malformed
     * number makes the parse throw NumberFormatException out of this method.
     */
    public static int readVideoInfo(String filePath, VideoFileInfo videoFileInfo) {
        ReportLogger.appendLog("VideoEditor::getVideoInfo");
        if (videoFileInfo == null) {
            ReportLogger.appendLog("VideoEditor::getVideoInfo videoFileInfo=null");
            return 4354;
        }
        if (!librariesLoaded) {
            loadNativeLibraries();
            if (!librariesLoaded) {
                ReportLogger.appendLog("VideoEditor::getVideoInfo load Libraries failed");
                return 4355;
            }
        }
        int width = 0;
        int height = 0;
        int result = 0;
        int rotation = 0;
        String videoCodec = null;
        String audioCodec = null;
        double duration = 0;
        boolean hasVideo = false;
        boolean hasAudio = false;
        // Default frame rate, kept when no fps entry is present; the codecs stay null and their
        // has-flags stay false when those entries are missing.
        float fps = 25;
        String resultString = nativeGetVideoInfo(filePath);
        String[] infoArray = resultString.split(",");

        // Each entry is a key followed by one separator character and its value
        for (int i = 0; i < infoArray.length; i++) {
            // Keys are tested with contains in this order, so an entry matching more than one key
            // is read under the first one. Without a result entry, result stays 0 and the file
            // counts as read.
            if (infoArray[i].contains("result")) {
                result = Integer.parseInt(infoArray[i].substring("result".length() + 1));
            } else if (infoArray[i].contains("duration")) {
                duration = Double.parseDouble(infoArray[i].substring("duration".length() + 1));
            } else if (infoArray[i].contains("rotate")) {
                rotation = Integer.parseInt(infoArray[i].substring("rotate".length() + 1));
            } else if (infoArray[i].contains("width")) {
                width = Integer.parseInt(infoArray[i].substring("width".length() + 1));
            } else if (infoArray[i].contains("height")) {
                height = Integer.parseInt(infoArray[i].substring("height".length() + 1));
            } else if (infoArray[i].contains("videocodec")) {
                videoCodec = infoArray[i].substring("videocodec".length() + 1);
                hasVideo = true;
            } else if (infoArray[i].contains("audiocodec")) {
                audioCodec = infoArray[i].substring("audiocodec".length() + 1);
                hasAudio = true;
            } else if (infoArray[i].contains("fps")) {
                fps = Float.parseFloat(infoArray[i].substring("fps".length() + 1));
            }
        }
        // On a negative result the target object is left untouched.
        if (result < 0) {
            ReportLogger.appendLog("VideoEditor::getVideoInfo failed:" + resultString);
            return 4353;
        } else {
            videoFileInfo.setWidth(width);
            videoFileInfo.setHeight(height);
            videoFileInfo.setDuration(duration);
            videoFileInfo.setRotation(rotation);
            videoFileInfo.setHasAudio(hasAudio);
            videoFileInfo.setHasVideo(hasVideo);
            videoFileInfo.setAudioCodec(audioCodec);
            videoFileInfo.setVideoCodec(videoCodec);
            videoFileInfo.setFps(fps);
            videoFileInfo.setRawInfo(resultString);
            return 1;
        }
    }

    /**
     * Returns 0 without starting while converting is set. Otherwise it resets the progress state
     * and returns the native result. The info is kept because updateProgress divides by its
     * duration.
     */
    public final int convert(VideoClipProperty info) {
        if (converting) {
            return 0;
        }
        convertInfo = info;
        progress = 0;
        lastProgressTime = 0;
        return nativeConvert(info);
    }

    private static native boolean nativeCancel();

    /**
     * Throws rather than returning false when the libraries are missing, so that case differs from
     * a failed cancel.
     */
    public static boolean cancelProcessing() {
        if (!librariesLoaded) {
            throw new IllegalStateException("Libraries are  not loaded");
        }
        return nativeCancel();
    }

    private native static boolean nativeIsSaving();

    public static boolean isSaving() {
        if (!librariesLoaded)
            throw new IllegalStateException("Libraries are not loaded");

        return nativeIsSaving();

    }

    public static native long nativeSeekTo(long seekPos);

    public static native void getKeyFrameNearTime(long seekPos);

    public static native int nativeGetNextFrame(Bitmap bitmap);

    public static native int nativeOpenVideoFile(String path, int width);

    public static native void nativeCloseVideoFile();

    private static native long nativeGetNearKeyFrame(String videoPath, long timeUs);

    public static native int nativeSaveBitmapAsPng(Bitmap bmp, String imagePath, int width, int height);

    public static native void nativeCauseCrash();

    public static native void nativeRelease();

    public static int saveBitmapAsPng(Bitmap bmp, String imagePath, int width, int height) {
        if (!librariesLoaded)
            throw new IllegalStateException("Libraries are not loaded");
        return nativeSaveBitmapAsPng(bmp, imagePath, width, height);
    }

    /**
     * Does nothing when the libraries are missing, unlike the wrappers that throw.
     */
    public final void installCrashHandler(String fileName) {
        if (librariesLoaded) {
            nativeInstallCrashHandler(fileName);
        }
    }

    /**
     * Any Throwable from the native release, errors included, is printed and not rethrown.
     */
    public static void release() {
        if (librariesLoaded) {
            try {
                nativeRelease();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts nothing without a handler. The timestamp is updated even when the value has not
     * changed, so at most one check passes every 400 ms. value = time * 100000 /
     * convertInfo.duration: a time of 5 and a duration of 20000 give 25. A zero duration gives
     * Infinity, which the int cast turns into Integer.MAX_VALUE. convert must run first so that
     * convertInfo is set.
     */
    public void updateProgress(double time) {
        if (handler != null) {
            long now = System.currentTimeMillis();
            if (now - lastProgressTime < 400) {
                return;
            }
            lastProgressTime = now;
            int value = (int) (time * 100 * 1000 / convertInfo.duration);
            if (progress != value) {
                progress = value;
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = 1;
                message.arg2 = progress;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Message.obtain with the handler sets the message's target; arg1 carries the result
     * unchanged.
     */
    public void notifyTransCodeResult(int result) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 3);
            msg.arg1 = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Empty text is dropped and all other text is logged. When i is above 8, logging is the only
     * step. Otherwise, the exact text exit_program also sends an error log that records the
     * current progress.
     */
    public void appendInfo(byte[] bytes, int i) {
        String text = null;
        try {
            text = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        if (text.equals("")) {
            return;
        }
        ReportLogger.appendLogWithSeparator(text);
        if (i > 8) {
            return;
        }
        if (text.equals("exit_program")) {
            ReportLogger.appendLogWithSeparator("Progress:" + progress);
            Exception e = new Exception("Fake Exception progress:" + progress);
            LogUploader.sendErrorLogAsync(context, e, false, false);
        }
    }

    /**
     * Logs a crash event, then builds JSON with the crash file path, the long report log and the
     * progress. A VideoProcessService context is first told the result -1, and the JSON is stored
     * in its preferences. Any other context is cast to AbstractEditActivity, which receives the
     * JSON and a finish code of 101, and failure reason 4356 is reported.
     */
    public void crashCallback(String filePath) {
        EventLogger.logEvent(context, "VideoEditor", "Save", "Crash");

        boolean isServiceRunning = context instanceof VideoProcessService;
        if (isServiceRunning) {
            ((VideoProcessService) context).notifyConvertResult(-1);
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("crashFile", filePath);
            Logger.e("service", "tracker=" + ReportLogger.getLongLog());
            obj.put("tracker", ReportLogger.getLongLog());
            obj.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.flush();
            return;
        }
        String result;
        result = obj.toString();
        if (isServiceRunning) {
            SharedPreferences sp = context.getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS);
            // commit writes before returning, unlike apply, and MODE_MULTI_PROCESS lets other
            // processes reading videoservice see crashinfo.
            sp.edit().putString("crashinfo", result).commit();
            Log.e("", "VideoEditor WriteCrashInfo");
        } else {
            final AbstractEditActivity activity = (AbstractEditActivity) context;
            activity.setCrashInfo(result);
            activity.onSaveVideoFinished(101);
            VideoSaveReporter.reportSaveFailedReason(4356);
        }
        Logger.flush();
    }
}
