/*
 * Runs a hardware video save on a background thread. One clip description becomes encoder
 * settings, and decoded frames are drawn through a renderer with a blurred background and overlay
 * items, encoded, then muxed with audio. Progress maps decoding to 0–90 and muxing to 90–100, is
 * reported to the listener and is persisted, so a later run can resume from the intermediate video
 * file or go straight to muxing. One lock guards the engine, decoder and frame waiter, so
 * forceRelease from another thread can tear them down between steps. The integer result code
 * reaches the listener in onPostExecute after resources are released.
 */
package com.jalralin.instashot.encode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.LogUploader;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.CodecErrorMapper;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.ProgressStore;
import com.jalralin.instashot.data.VideoClipProperty;
import com.jalralin.instashot.encode.tester.EncodeTester;
import com.jalralin.instashot.filter.BlurBackgroundFilter;
import com.jalralin.instashot.ga.CodecErrorReporter;
import com.jalralin.instashot.ga.VideoSaveReporter;
import com.jalralin.instashot.render.FrameWaiter;
import com.jalralin.instashot.videoengine.EncodeInfo;
import com.jalralin.instashot.videoengine.EncodedFrameFile;
import com.jalralin.instashot.videoengine.EngineListener;
import com.jalralin.instashot.videoengine.VideoEngine;
import com.jalralin.instashot.videoengine.VideoException;
import com.jalralin.instashot.videoengine.VideoLogger;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The task's params are VideoClipProperty objects and its result is an Integer code; only the
 * first clip is encoded.
 */
public final class VideoEncodeTask extends AsyncTask {
    private       EncodeListener         callback         = null;  // 回调接口
    private       VideoDecoder.FrameCallback frameListener    = null;
    /**
     * Must be set through setHandler before execution, because encodeVideo sends messages through
     * it without a null check.
     */
    Handler handler;
    private       Context                context;
    private       GPUImageFilter     gpuFilter        = null;
    private       VideoDecoder              videoSource      = null;  // 视频解码
    private       FrameWaiter            frameWaiter      = null;
    /**
     * Scheduled with a 3000 ms DecodeTimeoutTask just before the decode loop; releaseResources
     * cancels it.
     */
    Timer                  decodeTimer      = null;
    private       MvRenderer             renderer;
    private       EncodeInfo             encodeInfo;
    /**
     * Highest whole percent reported so far. Starting at -1 lets a first value of 0 still be
     * delivered. muxMediaFile reads it to decide whether repeated mux failures count as an error.
     */
    private       int                    progress         = -1;
    /**
     * Checked under the lock on every decode pass; once set, encodeVideo stops and returns 5383.
     */
    AtomicBoolean          cancelled        = new AtomicBoolean(false);
    private       VideoEngine            videoEngine;
    /**
     * Serialises releaseResources against the worker's engine, decoder and waiter calls, so
     * nothing is released in the middle of a frame or mux step.
     */
    private final Object                 lock             = new Object();
    /**
     * Once set, the mux loop returns 5120 and the decode loop stops at its next pass.
     */
    private       boolean                forceReleased    = false;
    /**
     * Set when the requested end time exceeds the decoder's duration by more than 1,000,000.
     * onPostExecute reports it after the result is delivered.
     */
    private       boolean                durationMismatch = false;
    /**
     * Counts consecutive decoder updates that return the same timestamp. More than 10 ends
     * encoding with 5171.
     */
    private       int                    noUpdateCount    = 0;

    /**
     * The same listener is installed as the VideoLogger delegate in the constructor.
     */
    private EngineListener engineListener = new EncodeEngineListener(this);

    public VideoEncodeTask(Context context, EncodeListener callback) {
        this.context = context;
        this.callback = callback;
        // Static call, so the engine logger's delegate becomes this task's listener.
        VideoLogger.setDelegate(engineListener);
    }

    /**
     * Stops the timer first so its task cannot fire during teardown, then releases the engine,
     * filter, decoder and frame waiter. Each field is nulled, so a second call (forceRelease
     * followed by onPostExecute) does nothing. Engine and decoder release failures are caught, so
     * the later steps still run.
     */
    private void releaseResources() {
        synchronized (lock) {
            if (decodeTimer != null) {
                decodeTimer.cancel();
                decodeTimer = null;
            }

            if (videoEngine != null) {
                try {
                    videoEngine.release();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                videoEngine = null;
            }

            if (gpuFilter != null) {
                gpuFilter.destroy();
                gpuFilter = null;
            }

            if (videoSource != null) {
                try {
                    videoSource.release();
                } catch (Exception exception) {
                    Logger.e("EncodeTask", "Release VideoSource Exception\n" + AppUtils.getStackTrace(exception));
                }
                videoSource = null;
            }

            if (frameWaiter != null) {
                frameWaiter.release();
                frameWaiter = null;
            }
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected final Object doInBackground(Object[] params) {
        return saveVideo((VideoClipProperty[]) params);
    }

    /**
     * Runs on the main thread. The 5890 report reads videoEngine.getErrorDesc(), so it must come
     * before releaseResources nulls the engine. The listener is called only after resources are
     * released.
     */
    protected final void onPostExecute(Object result) {
        Integer errorCode = (Integer) result;
        super.onPostExecute(errorCode);
        Logger.e("EncodeTask", "HW Video Saving result = " + CodecErrorMapper.getDescription(errorCode));
        if (errorCode == 5890) {
            CodecErrorReporter.reportHwSave(CodecErrorMapper.getDescription(errorCode), videoEngine.getErrorDesc());
            LogUploader.sendErrorLogAsync(context, new Exception("InvalidParamDesc"), false, false);
        }
        releaseResources();
        if (callback != null)
            callback.onEncodeResult(errorCode);

        if (durationMismatch)
            AppUtils.reportException("DurationMismatch");
    }

    /**
     * May be called from another thread. The flag is set before releasing, so once the worker gets
     * the lock it sees the flag and stops instead of using released objects.
     */
    public final void forceRelease() {
        Logger.e("EncodeTask", "forceRelease");
        forceReleased = true;
        releaseResources();
    }

    /**
     * Calls mux repeatedly. Each returned timestamp drives mux-phase progress, and an EOFException
     * ends the loop with 0. With stopEngine true, encoding is stopped first unless the task was
     * force released. Missing engine or encode info gives 6144, and any other throwable gives
     * 5643.
     */
    private int muxMediaFile(boolean stopEngine) {
        int errorCode = 0;
        if (videoEngine != null && encodeInfo != null) {
            try {
                long currentTimeStamp = 0;
                int count = 0;
                if (encodeInfo != null) {
                    if (stopEngine) {
                        try {
                            synchronized (lock) {
                                if (!forceReleased) {
                                    videoEngine.stopEncode();
                                }
                            }
                        } catch (Throwable throwable) {
                            Logger.e("EncodeTask", AppUtils.getStackTrace(throwable));
                        }
                    }
                    // Leaves only by return or by an exception caught below.
                    for (; ; ) {
                        try {
                            synchronized (lock) {
                                if (forceReleased) {
                                    return 5120;
                                }
                                currentTimeStamp = videoEngine.mux();
                            }
                            // A successful mux resets the count, so only consecutive failures lead
                            // to giving up.
                            count = 0;
                        } catch (VideoException videoException) {
                            ++count;
                            Logger.e("EncodeTask", AppUtils.getStackTrace(videoException));
                            errorCode = videoException.getErrorCode();
                            Logger.e("EncodeTask", "ErrorCode=" + videoException.getErrorCode() + ", ErrorDesc=" + videoException.getErrorMessage());
                            CodecErrorReporter.reportMuxNativeFailed(errorCode, videoException.getErrorMessage());
                            AppUtils.reportException("MuxException");
                            // These three codes fail at once without retrying.
                            if (errorCode == 5645 || errorCode == 5646 || errorCode == 5647) {
                                EditSettings.markSaveFailed(context);
                                return errorCode;
                            }
                            // True on the 11th consecutive failure.
                            if (count > 10) {
                                EditSettings.markSaveFailed(context);

                                // For example, progress 95 returns 5644, while progress 99 treats
                                // the save as finished and returns 0.
                                if (progress < 99) {
                                    errorCode = 5644;
                                } else {
                                    Logger.e("EncodeTask", "Exception after 99% saved");
                                    errorCode = 0;
                                }
                                AppUtils.reportException("MuxException");
                                return errorCode;
                            }
                        }
                        // after a retried failure the last successful timestamp is reported again
                        updateProgress(currentTimeStamp, encodeInfo.duration, true);
                    }
                }
            } catch (EOFException EOFException) {
                // the end of the muxed data finishes the loop
                errorCode = 0;
                Logger.e("EncodeTask", "Finished muxMediaFile");
            } catch (Throwable throwable) {
                Logger.e("EncodeTask", AppUtils.getStackTrace(throwable));
                errorCode = 5643;
            }
            if (errorCode != 0) {
                AppUtils.reportException("MuxException");
            }
        } else {
            errorCode = 6144;
        }
        return errorCode;
    }

    /**
     * Caches a per-size verdict in the "videoservice" preferences under a key such as "720_1280".
     * 0 (no entry) runs EncodeTester and stores 1 or -1, 1 means supported, and any other value
     * means unsupported. Mode 4 is Context.MODE_MULTI_PROCESS. The caller has already rounded the
     * sizes to multiples of 16.
     */
    private boolean testEncodeSupport(EncodeInfo encodeInfo) {
        boolean result = false;
        boolean success = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("videoservice", 4);
        int videoWidth = encodeInfo.width;
        int videoHeight = encodeInfo.height;
        int support = sharedPreferences.getInt("" + videoWidth + "_" + videoHeight, 0);

        if (support == 0) {
            try {
                result = (new EncodeTester()).testEncode(encodeInfo.width, encodeInfo.height, encodeInfo.bitRate);
            } catch (Throwable throwable) {
                // a test that cannot run counts as supported
                throwable.printStackTrace();
                // Nothing is cached on this path, so the test runs again on the next save.
                return success;
            }
            try {
                context.getSharedPreferences("videoservice", 4).edit().putInt("" + encodeInfo.width + "_" + encodeInfo.height, result ? 1 : -1).commit();
                if (!result)
                    LogUploader.sendErrorLogAsync(context, new Exception("EncodeTestFailed"), false, false);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // If storing the verdict failed, the tester's result is still used for this run.
            success = result;
        } else if (support != 1) {
            success = false;
        }
        return success;
    }

    /**
     * Scales time to a percent of encodeDuration clamped at 100, then maps encoding to 0–90 and
     * muxing to 90–100. For example, time 3,000,000 of 10,000,000 gives 30, which is 27 while
     * encoding and 93 while muxing. Nothing is computed or stored without a callback.
     */
    private void updateProgress(long time, long encodeDuration, boolean isMuxInfo) {
        float value = 0.0f;
        if (callback != null) {
            value = time * 100.0f / encodeDuration;
            value = value > 100.0f ? 100.0f : value;
            value = isMuxInfo ? 90.0f + 0.1f * value : 0.9f * value;
            // Compares whole percents, so going from progress 27 to 27.9 reports nothing. Only
            // increases reach the listener and the "lastprogress" preference.
            if (((int) value) > progress) {
                Logger.e("EncodeTask", "updateProgress:" + value + "," + progress);
                progress = (int) value;
                callback.onEncodeProgress(progress);
                context.getSharedPreferences("videoserviceonly", 0).edit().putInt("lastprogress", (int) value).commit();
            }
        }
    }

    /**
     * Builds EncodeInfo and checks encoder support, then sets up the engine, renderer and decoder.
     * It then checks the intermediate video file to resume or mux directly, encodes frames until
     * nTime reaches the duration, and finally muxes. Each early exit returns its own code.
     */
    private Integer encodeVideo(VideoClipProperty videoClipProperty) {
        Logger.e("EncodeTask", "createEncodeInfo");
        encodeInfo = new EncodeInfo();

        // Scaled by 1000 to the same scale as the startTime scaling below and the decoder
        // timestamps compared against it.
        encodeInfo.duration = videoClipProperty.duration * 1000L;
        encodeInfo.frameRate = videoClipProperty.fps;
        // Rates outside 2–60, such as 0 or 120, become 30.
        if (encodeInfo.frameRate<2.0f || encodeInfo.frameRate>60.0f)
            encodeInfo.frameRate = 30.0f;
        encodeInfo.bitRate = videoClipProperty.bitRate * 1000;
        encodeInfo.quality = 100;
        // Rounds up to a multiple of 16: 1080 becomes 1088 and 720 stays 720. The support test and
        // the renderer both use these rounded sizes.
        encodeInfo.height = (videoClipProperty.videoHeight + 15) / 16 * 16;
        encodeInfo.width = (videoClipProperty.videoWidth + 15) / 16 * 16;
        encodeInfo.outputPath = videoClipProperty.dstVideoFile;
        encodeInfo.audioPath = videoClipProperty.audioFile;
        encodeInfo.videoPath = videoClipProperty.orgVideoFile;
        encodeInfo.audioStartTime = videoClipProperty.audioStartTime;
        encodeInfo.startTime = videoClipProperty.startTime;
        encodeInfo.musicVolume = videoClipProperty.musicVolume;
        encodeInfo.videoVolume = videoClipProperty.orgSoundVolume;
        encodeInfo.tempAudioPath = videoClipProperty.intermediateAudioFile;
        encodeInfo.tempVideoPath = videoClipProperty.intermediateVideoFile;
        // Needs at least four elements; index 3 is scaled by 1000.
        if (videoClipProperty.audioFadeInfo != null)
            encodeInfo.audioFadeTime = (videoClipProperty.audioFadeInfo[3] * 1000);

        durationMismatch = false;

        int result;
        if (testEncodeSupport(encodeInfo)) {
            try {
                videoEngine = new VideoEngine();
                videoEngine.init();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Engine construction or init failure gives 5385 before anything else is
                // allocated.
                return 5385;
            }
            long startEncodeTime = System.currentTimeMillis();
            long startTime = encodeInfo.startTime * 1000L;
            // Init renderer
            renderer = new MvRenderer();

            BlurBackgroundFilter blurFilter = new BlurBackgroundFilter();
            // Color.parseColor throws IllegalArgumentException on an unparsable string, which
            // saveVideo turns into 5386.
            blurFilter.setBgColor(Color.parseColor(videoClipProperty.bgColor));
            blurFilter.setModelMatrix(videoClipProperty.blurBgModelMatrix);
            blurFilter.setBlurSize(videoClipProperty.blurSize);
            blurFilter.setBlurRadius(videoClipProperty.blurRadius);
            blurFilter.setBlurLevel(videoClipProperty.blurLevel);
            blurFilter.setWidthHeightRatio(videoClipProperty.orgWidthHeightRatio);
            renderer.setBackgroundColor(blurFilter);

            if (videoClipProperty.videoTransform != null) {
                renderer.setRotation(videoClipProperty.videoTransform);
            }
            renderer.setMvItems(VideoClipProperty.getWatermarkInfoArray(videoClipProperty));
            renderer.setCacheDir(videoClipProperty.watermarkFolderPath);
            renderer.setRatio(videoClipProperty.videoFileRotation);
            renderer.prepareRender();
            // The render target uses the rounded encode size, not the clip's original size.
            renderer.onSurfaceChanged(encodeInfo.width, encodeInfo.height);

            // Sized to the original frame; its surface is where the decoder writes frames.
            frameWaiter = new FrameWaiter(videoClipProperty.orgWidth, videoClipProperty.orgHeight);
            // Init decode
            VideoDecoder.DecoderMode decoderMode = VideoDecoder.DecoderMode.FIRST;
            VideoDecoder decoderImpl;
            switch (decoderMode) {
                case FIRST:
                    decoderImpl = new VideoDecoderImpl();
                    break;
                default:
                    decoderImpl = null;
                    break;
            }
            videoSource = decoderImpl;
            videoSource.setSurface(frameWaiter.getSurface());
            videoSource.setCallback(frameListener);
            videoSource.setFilePath(encodeInfo.videoPath);

            // A nonzero start code is returned as is, before any decoding.
            result = videoEngine.startEncodeWithAudio(encodeInfo);
            if (result != 0) {
                Logger.e("EncodeTask", "mVideoEngine startEncodeWithAudio returns " + result + " desc=" + CodecErrorMapper.getDescription(result));
                return result;
            }

            long lastTimestamp = 0;
            EncodedFrameFile frameReader = null;
            try {
                // A finished timestamp above 0 means the intermediate video is complete, so
                // decoding is skipped and only muxing runs, without stopping the engine. Otherwise
                // decoding resumes just after the last stored frame; a last frame at 2,000,000
                // gives 2,000,001. A missing file means starting from the beginning, and the
                // reader is closed in every case.
                frameReader = new EncodedFrameFile(videoClipProperty.intermediateVideoFile);
                long finishTimestamp = -1;
                finishTimestamp = frameReader.getFinishedTimestamp();
                Logger.e("EncodeTask", "finishedTimestamp=" + finishTimestamp + ", LastProgress=" + ProgressStore.getLastProgress(context));

                if (finishTimestamp > 0) {
                    Message message = Message.obtain(handler, 8201);
                    handler.sendMessage(message);
                    updateProgress(finishTimestamp, encodeInfo.duration, false);
                    // The "muxfailedhassent" flag limits this report to once across runs.
                    if (!context.getSharedPreferences("videoserviceonly", 0).getBoolean("muxfailedhassent", false)) {
                        context.getSharedPreferences("videoserviceonly", 0).edit().putBoolean("muxfailedhassent", true).commit();
                        CodecErrorReporter.reportMuxNativeFailed2(ProgressStore.getLastProgress(context));
                    }
                    AppUtils.reportException("VideoMuxFailed");
                    return muxMediaFile(false);
                }
                lastTimestamp = frameReader.getLastTimestamp() + 1;

                if (lastTimestamp > 0) {
                    updateProgress(lastTimestamp, encodeInfo.duration, false);
                }

                Logger.e("EncodeTask", "lastTimestamp =" + lastTimestamp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (frameReader != null)
                    frameReader.close();
            }

            // A nonzero prepare code is returned unchanged at the else branch below.
            result = videoSource.prepare();
            if (result == 0) {
                ActivityState.verboseLog = true;
                long videoTime = 0;
                // For example, startTime 1,000,000 with lastTimestamp 2,000,001 seeks to
                // 3,000,001. With both at 0 no seek is made. A failed seek returns 5387.
                videoTime = lastTimestamp > 0 ? (startTime + lastTimestamp) : startTime;
                if (videoTime > 0) {
                    try {
                        videoSource.seekTo(videoTime);
                    } catch (Throwable throwable) {
                        Logger.e("EncodeTask", "seek exception " + AppUtils.getStackTrace(throwable));
                        return 5387;
                    }
                }

                long updateVideoTime;
                long totalTime = 0;
                long lastUpdateTime = 0;
                int textID = -1;
                Logger.e("EncodeTask", "startTimerForDecodeTest "+(frameWaiter==null));
                if (frameWaiter != null) {
                    // The timer and the frame listener are set up only when a frame waiter exists.
                    decodeTimer = new Timer();
                    decodeTimer.schedule(new DecodeTimeoutTask(this), 3000);
                    frameWaiter.setFrameListener(new EncodeFrameListener(this));
                }
                long videoDuration;
                // End time = duration + start. For example, duration 10,000,000 from start 0
                // against a decoder duration of 8,500,000 leaves 1,500,000, which sets the
                // mismatch flag.
                videoDuration = encodeInfo.duration + encodeInfo.startTime * 1000L;  //结束时间
                totalTime = videoDuration - videoSource.getDuration();
                if (totalTime > 1000000L)
                    durationMismatch = true;


                long nTime = 0L;// 上次编码的时间
                // Each pass runs under the lock. It ends with continue after an encoded frame or
                // an image wait failure. It falls through to break when the task was force
                // released or cancelled, or when the decoder returns -1. Any throwable not handled
                // inside gives 5170.
                while (nTime < encodeInfo.duration) {
                    try {
                        synchronized (lock) {
                            if (!forceReleased && !cancelled.get()) {
                                frameWaiter.prepareFrame();
                                try {
                                    updateVideoTime = videoSource.updateFrame();
                                } catch (Throwable throwable) {
                                    // Failing twice at the same stored "lastdecodetime" marks the
                                    // save failed and reports the percent. A new position is
                                    // stored instead. Both cases return 5168.
                                    long exception_time = nTime - startTime;
                                    Logger.e("EncodeTask", "update exception " + AppUtils.getStackTrace(throwable));
                                    Logger.e("EncodeTask", "update exception at time:" + exception_time + "\r\n" + AppUtils.getStackTrace(throwable));
                                    if (exception_time == context.getSharedPreferences("videoserviceonly", 0).getLong("lastdecodetime", 0L)) {
                                        int percent = (int) (100L * exception_time / encodeInfo.duration);
                                        EditSettings.markSaveFailed(context);
                                        CodecErrorReporter.reportDecodeFailedAtSamePosition(percent);
                                    } else {
                                        context.getSharedPreferences("videoserviceonly", 0).edit().putLong("lastdecodetime", exception_time).commit();
                                    }
                                    return 5168;
                                }
                                // Counts repeated timestamps; any new timestamp resets the count.
                                if (lastUpdateTime == updateVideoTime) {
                                    ++noUpdateCount;
                                    Logger.e("EncodeTask", "mNoUpdateCount=" + noUpdateCount);
                                } else {
                                    noUpdateCount = 0;
                                }

                                // The log request goes out as message 12295 before giving up with
                                // 5171.
                                if (noUpdateCount > 10 && updateVideoTime > 0) {
                                    Logger.e("EncodeTask", "mNoUpdateCount=" + noUpdateCount + ", send Log");
                                    Message message = Message.obtain(null, 12295);
                                    message.getData().putString("KEY_LOG_MESSAGE", "VideoUpdateFailed");
                                    handler.sendMessage(message);
                                    return 5171;
                                }
                                if (ActivityState.verboseLog) {
                                    Logger.e("EncodeTask", "videoTime=" + updateVideoTime + ", " + (updateVideoTime - startTime));
                                }
                                // -1 marks the end of the decoded stream
                                if (updateVideoTime != -1L) {
                                    nTime = updateVideoTime - startTime;
                                    videoDuration = encodeInfo.duration;
                                    // Verbose logging is on during the first and last 5,000,000
                                    // and while the decoder is stalled. With duration 30,000,000,
                                    // nTime 3,000,000 logs, 15,000,000 does not, and 27,000,000
                                    // does.
                                    if (noUpdateCount > 0 || (nTime < 5 * 1000000L || (videoDuration > 5 * 1000000L && nTime > videoDuration - 5 * 1000000L))) {
                                        ActivityState.verboseLog = true;
                                    } else {
                                        ActivityState.verboseLog = false;
                                    }
                                    // The renderer receives the time divided by 1000.
                                    renderer.setCurrentTime(nTime / 1000);
                                    if (!forceReleased && !cancelled.get()) {
                                        try {
                                            frameWaiter.awaitNewImage();
                                            // isBlurFix decides whether the image is drawn before
                                            // or after the encoder's input surface is made
                                            // current.
                                            if (!videoClipProperty.isBlurFix) {
                                                textID = frameWaiter.drawImage(videoClipProperty.orgWidth, videoClipProperty.orgHeight);
                                            }
                                        } catch (TimeoutException e5) {
                                            e5.printStackTrace();
                                            Logger.e("EncodeTask", "awaitNewImage Timeout");
                                            // The frame is skipped, but lastUpdateTime still
                                            // advances so stall detection compares against this
                                            // timestamp.
                                            lastUpdateTime = updateVideoTime;
                                            continue;
                                        } catch (InterruptedException e6) {
                                            e6.printStackTrace();
                                            Logger.e("EncodeTask", "awaitNewImage Interrupted");
                                            lastUpdateTime = updateVideoTime;
                                            continue;
                                        }
                                        try {
                                            videoEngine.getInputSurface().makeCurrent();
                                            if (videoClipProperty.isBlurFix) {
                                                textID = frameWaiter.drawImage(videoClipProperty.orgWidth, videoClipProperty.orgHeight);
                                            }
                                            // A textID of -1 skips drawing, but the frame is still
                                            // encoded.
                                            if (textID != -1) {
                                                renderer.drawFrame(textID);
                                            }
                                            videoEngine.encodeVideoFrame(nTime);
                                        } catch (Throwable throwable) {
                                            // Sends 8201 only if no frame has been encoded yet.
                                            // The same-position rule then uses "lastencodetime"
                                            // and returns 5169.
                                            if (videoEngine.getEncodedFrameCount() <= 0) {
                                                Message message = Message.obtain(handler, 8201);
                                                handler.sendMessage(message);
                                            }
                                            Logger.e("EncodeTask", "encodeVideoFrame exception at time:" + nTime + "\r\n" + AppUtils.getStackTrace(throwable));
                                            if (nTime == context.getSharedPreferences("videoserviceonly", 0).getLong("lastencodetime", 0L)) {
                                                int percent = (int) (100L * nTime / encodeInfo.duration);
                                                EditSettings.markSaveFailed(context);
                                                CodecErrorReporter.reportEncodeFailedAtSamePosition(percent);
                                            } else {
                                                context.getSharedPreferences("videoserviceonly", 0).edit().putLong("lastencodetime", nTime).commit();
                                            }
                                            return 5169;
                                        }
                                        if (callback != null) {
                                            updateProgress(nTime, encodeInfo.duration, false);
                                        }
                                        lastUpdateTime = updateVideoTime;
                                        continue;
                                    }
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        return 5170;
                    }
                    break;
                }
                // Cancellation is checked first, so it wins over force release.
                if (cancelled.get()) {
                    return 5383;
                }
                if (forceReleased) {
                    return 5120;
                }
                long totalEncodeTime = System.currentTimeMillis() - startEncodeTime;
                float encode_second = totalEncodeTime / 1000.0f;
                Logger.e("EncodeTask", "------VideoUpdater4X  dequeueInputBuffer end-------保存" + (encodeInfo.duration / 1000l) + "ms的耗时(分钟)：" + encode_second / 60f + " ,秒:" + encode_second);
                // Stops the engine before muxing, unlike the resume path.
                return muxMediaFile(true);
            } else {
                return result;
            }
        } else {
            VideoSaveReporter.reportHwEncodeTestFailed();
            result = 5122;
        }
        return result;
    }

    /**
     * onEncodeStart is called before validation. A null array or null first element gives 5384,
     * and an empty array throws, which becomes 5386. The finally block resets MvRenderer's state
     * on every exit.
     */
    private Integer saveVideo(VideoClipProperty... videoClipPropertys) {
        Logger.e("EncodeTask", "HWVideoSave Start");
        try {
            if (callback != null) {
                callback.onEncodeStart();
            }
            if (videoClipPropertys == null || videoClipPropertys[0] == null) {
                return 5384;
            }
            return encodeVideo(videoClipPropertys[0]);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return 5386;
        } finally {
            if (this.renderer != null) {
                MvRenderer.reset();
                this.renderer = null;
            }
        }
    }

}
