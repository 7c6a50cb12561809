package com.jalralin.instashot;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.billing.PurchaseManager;
import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.FileNameUtils;
import com.jalralin.dialog.BannerAdLoader;
import com.jalralin.dialog.CloudSettings;
import com.jalralin.dialog.DeviceConfig;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.ElapsedTimer;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.FileUtils;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.LogUploader;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.SaveUtils;
import com.jalralin.dialog.StorageUtils;
import com.jalralin.dialog.VideoUtils;
import com.jalralin.instashot.adapter.TextRangeAdapter;
import com.jalralin.instashot.adapter.RangeAdapter;
import com.jalralin.instashot.adapter.VideoEmojiAdapter;
import com.jalralin.instashot.common.AudioPlayer;
import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.ColorSelectorBar;
import com.jalralin.instashot.common.EmojiItem;
import com.jalralin.instashot.common.ItemEditView;
import com.jalralin.instashot.common.MaskItem;
import com.jalralin.instashot.common.MusicSeekBarDrawable;
import com.jalralin.instashot.common.TextItem;
import com.jalralin.instashot.common.TimedItem;
import com.jalralin.instashot.common.VideoCutBar;
import com.jalralin.instashot.common.VideoEditor;
import com.jalralin.instashot.common.VideoPlayer;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.MaskResources;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SaveProgress;
import com.jalralin.instashot.data.VideoClipProperty;
import com.jalralin.instashot.data.VideoFileInfo;
import com.jalralin.instashot.fragment.KeyEventHandler;
import com.jalralin.instashot.ga.StepReporter;
import com.jalralin.instashot.ga.VideoInfoReporter;
import com.jalralin.instashot.ga.VideoSaveReporter;
import com.jalralin.instashot.tracker.ActivityTracker;
import com.jalralin.stackblur.BlurManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import videoeditor.video.star.videostars.R;

@TargetApi(14)
public class VideoEditActivity extends AbstractEditActivity implements View.OnClickListener,
        AbstractEditActivity.FragmentCallback, RangeAdapter.RangeListener,
        BlurBackgroundFragment.OnBlurModeListener, FrameFragment.OnFrameChangedListener,
        ColorSelectorBar.OnColorSelectedListener, VideoCutBar.CutListener, VideoPlayer.StateListener,
        VideoPlayer.PositionListener, VideoPlayer.BitmapCallback, PositionFragment.FitModeListener,
        PositionFragment.PhotoRotateZoomListener, TimeAxisRangeFragment.TimeAxisListener,
        ItemEditView.ItemActionListener {
    /**
     * Created lazily by saveVideo when still null; initVideoTranscodeInfo installs its crash
     * handler before building the export description.
     */
    VideoEditor videoEditor;
    /**
     * Preview player created in onCreate; the edit screens change its cut range, position mode,
     * scale, rotation, flip, blur mode and volume, and initVideoTranscodeInfo reads those same
     * values back to describe the export.
     */
    VideoPlayer videoView;
    /**
     * Plays the chosen music; loadMusic attaches it to videoView only after it reports a positive
     * duration, and its start time and volume feed the audio part of the export.
     */
    AudioPlayer audioPlayer;
    /**
     * Bundle restored from at start: the one passed from the result page when the isFromResultPage
     * extra is set, otherwise the system's saved instance state, which may be null on a fresh
     * start.
     */
    private Bundle savedState;
    /**
     * Local path of the current music, or null for none; built-in styles live in the sound folder
     * as the style name plus .mp3, which is how getMusicStyleName recognises them.
     */
    String musicFilePath;
    Uri musicUri;
    /**
     * Music settings captured when the music screen opens (the two volumes are captured again when
     * the volume dialog opens); cancelEdit in state 3 puts path, URI, volumes and start time back.
     */
    float backupMusicVolume;
    float backupVideoVolume;
    private int backupMusicStartTime;
    private String backupMusicPath;
    private Uri backupMusicUri;
    /**
     * Added to the result intent only when it is non-null.
     */
    private String tempMusicPath;
    private NotificationManager notificationManager;
    private View videoCtrlLayout;
    private ImageView gotoBeginBtn;
    View musicEditLayout;
    private SeekBar musicStartSeekBar;
    private ImageView watermarkEditBtn;
    View watermarkLayout;
    private ImageView watermarkImg;
    ImageView videoVolumeIcon;
    ImageView musicVolumeIcon;
    String orgInputFilePath;
    String savedVideoPath;
    Uri orgUri;
    /**
     * One shared snapshot of the player state; each backupVideoState call overwrites it, so a
     * cancel restores whatever was saved by the most recent backup, and restoreVideoState does
     * nothing until the first backup has been made.
     */
    private Bundle videoStateBackup;
    /**
     * Export description rebuilt from scratch on every initVideoTranscodeInfo call; saveVideo
     * reads its intermediate file paths and duration, and startResultActivity receives one as a
     * bundle.
     */
    VideoClipProperty transcodeInfo;
    /**
     * Set in showQualityDialog as 3000 scaled by the output pixel count relative to 640x640, so
     * 640x640 gives 3000; used for the space check, the size estimates in the quality dialog and
     * the encoder setting.
     */
    int bitRate;
    private TextRangeAdapter textAdapter;
    private VideoEmojiAdapter emojiAdapter;
    /**
     * Taken from the isRetry intent extra only on a fresh start; onResume then opens the quality
     * dialog once and clears the flag.
     */
    private boolean needRetryOpen;
    String currentMusicStyleName;
    TextView musicCutTimeText;
    AudioPlayer musicTrack;
    /**
     * Timer and task that poll the cache file once a second; startCacheMonitor creates them and
     * cancelCacheTimer, also called from onDestroy, stops them.
     */
    Timer cacheTimer;
    TimerTask cacheTimerTask;
    File cacheFile;
    private Thread musicProcessThread;
    /**
     * Set when the blur screen is opened from the background screen, so that cancelling the blur
     * screen reopens the background screen instead of returning to the main toolbar.
     */
    private boolean needsToolbarRestore = false;
    /**
     * Starts true; apply, rotate, flip and text changes set it again, and isNeedSave also forces
     * it on when the last output is missing or its size no longer matches.
     */
    boolean needSave = true;
    private long startTime = 0L;
    /**
     * Edge of the square output in pixels used by initVideoTranscodeInfo; it stays 640 until
     * changed, and any value above 720 forces video codec 1.
     */
    int videoSize = 640;
    /**
     * Output size set in showQualityDialog: 640x640 by default, or for position mode 7 the video's
     * own aspect scaled so its shorter side is 640.
     */
    int savedWidth = 0;
    int savedHeight = 0;
    /**
     * Size of the previous export; isNeedSave compares it with savedWidth and savedHeight, and
     * both pairs survive recreation through saveState.
     */
    private int lastSavedWidth = 0;
    private int lastSavedHeight = 0;
    /**
     * Becomes true once the cut screen has been shown automatically after the video loads; while
     * it is false, onCreate starts the bottom buttons disabled.
     */
    private boolean isCutDlgShown = false;
    /**
     * Reset to 0 when Save is pressed and carried across recreation by saveState.
     */
    private int transcodePurpose = 0;
    /**
     * Whole seconds of the cut range, written by initVideoTranscodeInfo.
     */
    private int cutSeconds = 0;
    VideoFileInfo videoInfo = new VideoFileInfo();
    /**
     * customSizeChanged is reset when the custom size dialog opens; zoomChanged and
     * positionChanged are only read by startSave to report which features the saved video used.
     */
    boolean customSizeChanged = false;
    boolean zoomChanged = false;
    boolean positionChanged = false;
    /**
     * The watermark is drawn in the preview and added to the export only while this is true, the
     * position mode is not 7 and a blur mode other than -1 is active.
     */
    boolean watermarkEnabled = true;
    int savedQualityIndex = 0;
    /**
     * Largest suggested output edge computed by showQualityDialog; it is also the starting text of
     * the custom size dialog and one input to the AVC profile choice.
     */
    int maxVideoSize = 720;
    /**
     * True while text is being added or edited from the time axis, so closing the text editor
     * returns to the time axis instead of the main toolbar.
     */
    private boolean addingText = false;
    /**
     * loadFinished is set when the background info load ends and playerReady when the player
     * reports ready or failed; hideProgressIfReady removes the loading progress only when both are
     * true.
     */
    private boolean loadFinished = false;
    private boolean playerReady = false;
    /**
     * Length of the cache file when monitoring starts, or -1 when the file did not exist then.
     */
    long cacheFileLength = -1L;
    boolean isDestroyed = false;
    /**
     * Reset to false just before a picked music URI is handed to SelectMusicTask.
     */
    boolean musicProcessFailed = false;
    /**
     * initSuccess and loadSuccess track the two halves of opening the video; whichever of
     * onVideoInfoLoaded and onStateChanged runs second with both true reports LoadVideoSuccess.
     */
    private boolean initSuccess = false;
    private boolean loadSuccess = false;
    /**
     * True while the music edit layout is open, so the Music_Edit screen report can be closed on
     * reopen, cancel, apply or destroy.
     */
    boolean isMusicEditing = false;
    /**
     * Counts open failures so only the first shows a dialog; onDestroy sets it to null, after
     * which showOpenVideoFailedDialog shows nothing.
     */
    private AtomicInteger openFailCount = new AtomicInteger(0);
    int lastAvailableSize = 0;

    /**
     * These static helpers clear a field and return its new value, so a caller can use the change
     * as an expression.
     */
    static ImageView clearVideoVolumeIcon(VideoEditActivity activity) {
        activity.videoVolumeIcon = null;
        return null;
    }

    static ImageView clearMusicVolumeIcon(VideoEditActivity activity) {
        activity.musicVolumeIcon = null;
        return null;
    }

    static boolean clearMusicEditing(VideoEditActivity activity) {
        activity.isMusicEditing = false;
        return false;
    }

    // Maps a clicked music style view to its index in the built-in music list.
    static int selectMusicStyle(VideoEditActivity activity, View view) {
        // Every style has a row view and an image view, and both ids map to the same index; an id
        // that matches no branch falls back to index 0.
        int index = 0;
        int id = view.getId();
        if (id == R.id.choose_silence_theme_layout || id == R.id.choose_silence_theme_img) {
            index = 0;
        } else if (id == R.id.choose_happy_times_layout || id == R.id.choose_happy_times_img) {
            index = 1;
        } else if (id == R.id.choose_blue_ducks_layout || id == R.id.choose_blue_ducks_img) {
            index = 2;
        } else if (id == R.id.choose_down_home_rag_layout || id == R.id.choose_down_home_rag_img) {
            index = 3;
        } else if (id == R.id.choose_instashot_theme_layout || id == R.id.choose_instashot_theme_img) {
            index = 4;
        } else if (id == R.id.choose_to_the_space_layout || id == R.id.choose_to_the_space_img) {
            index = 5;
        } else if (id == R.id.choose_a_little_trip_layout || id == R.id.choose_a_little_trip_img) {
            index = 6;
        } else if (id == R.id.choose_journey_layout || id == R.id.journey_img) {
            index = 7;
        } else if (id == R.id.choose_go_easy_layout || id == R.id.go_easy_now_img) {
            index = 8;
        } else if (id == R.id.choose_memory_layout || id == R.id.memory_img) {
            index = 9;
        } else if (id == R.id.choose_battle_now_layout || id == R.id.choose_battle_now_img) {
            index = 10;
        } else if (id == R.id.choose_this_is_life_layout || id == R.id.this_is_life_img) {
            index = 11;
        }
        // The index is looked up in MaskResources.musicStyleNames, so the branch order must follow
        // that array; copying the asset first makes sure the .mp3 exists in the sound folder
        // before anything plays it.
        activity.copyMusicStyleFile(MaskResources.musicStyleNames[index]);
        return index;
    }

    /**
     * Receives the background info load result through handler message 8199; 1 means success, and
     * any other value is reported with its description, logged and shown in the open-failed
     * dialog.
     */
    static void onVideoInfoLoaded(VideoEditActivity activity, int result) {
        // loadFinished is set for both outcomes, so a failed load still lets the progress close
        // once the player has also reported.
        activity.loadFinished = true;
        activity.initSuccess = result == 1;
        activity.hideProgressIfReady();
        if (result != 1) {
            VideoInfoReporter.reportVideoInitInfo(VideoUtils.getErrorDescription(result));
            EventLogger.logEvent(activity, "initVideoInfo", Preferences.getVideoUriSource(activity),
                    VideoUtils.getErrorDescription(result));
            // For result 4353 the URI, the path and whether that file exists are written to the
            // log as well.
            if (result == 4353) {
                Logger.log("VideoEditActivity", "orgUri=" + activity.orgUri.toString());
                Logger.log("VideoEditActivity", "orgPath=" + activity.orgInputFilePath);
                if (activity.orgInputFilePath != null) {
                    Logger.log("VideoEditActivity", "FileExistTest=" + FileUtils.exists(activity.orgInputFilePath));
                }
            }
            // An error log is uploaded with a synthetic exception whose message carries the result
            // code.
            LogUploader.sendErrorLogAsync(activity, new Exception("Fake Exception:Failed to init:" + result), false, false);
            activity.showOpenVideoFailedDialog(result);
        } else {
            VideoInfoReporter.reportVideoInitInfo("Success");
            EventLogger.logEvent(activity, "initVideoInfo", Preferences.getVideoUriSource(activity), "Success");
            // loadSuccess is set by onStateChanged when the player is ready; if it is still false
            // here, that later callback reports the event instead.
            if (activity.initSuccess && activity.loadSuccess) {
                StepReporter.reportEvent("LoadVideoSuccess");
            }
        }
    }

    /**
     * Shows the downloaded amount in the progress title, in k below 1 MiB and in M from 1 MiB up.
     */
    static void updateDownloadProgress(VideoEditActivity activity, long downloadedBytes) {
        if (activity.progressLayout != null) {
            TextView titleView = (TextView) activity.progressLayout.findViewById(R.id.progress_title);
            if (titleView != null) {
                StringBuilder builder = new StringBuilder()
                        .append(activity.getString(R.string.download_video_progress_title))
                        .append(" ");
                // The #.# pattern keeps at most one decimal and drops a trailing .0: 512000 bytes
                // shows 500k and 1572864 bytes shows 1.5M.
                DecimalFormat format = new DecimalFormat("#.#");
                titleView.setText(builder.append(downloadedBytes < 1048576L
                        ? format.format(downloadedBytes / 1024.0F) + "k"
                        : format.format(downloadedBytes / 1024.0F / 1024.0F) + "M").toString());
            }
        }
    }

    static void onMusicSelected(VideoEditActivity activity, String filePath, Uri oldUri, String oldPath) {
        activity.applySelectedMusic(filePath, oldUri, oldPath);
    }

    /**
     * skipTime leaves out the whole seconds elapsed since startTime and skipDeviceInfo leaves out
     * the device debug info; handler message 2 sets each flag when arg1 or arg2 is greater than
     * zero.
     */
    static void buildLogMessage(VideoEditActivity activity, String message, boolean skipTime, boolean skipDeviceInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(message).append(",");
        if (!skipTime) {
            builder.append(",SpendTime=" + (System.currentTimeMillis() - activity.startTime) / 1000L).append(",");
        }
        if (!skipDeviceInfo) {
            builder.append(AppUtils.getDebugInfo(activity));
        }
    }

    /**
     * Places the watermark and its remove button in the bottom-right corner of a size by size
     * preview; margins and the watermark size are resource values laid out for a 768 grid and
     * scaled by size/768, so a 100 px width becomes 50 px at size 384, while the button keeps its
     * unscaled size.
     */
    static Rect getWatermarkButtonRect(VideoEditActivity activity, int size) {
        Rect rect = new Rect();
        int btnWidth = activity.getResources().getDimensionPixelSize(R.dimen.watermark_btn_width);
        int btnHeight = activity.getResources().getDimensionPixelSize(R.dimen.watermark_btn_height);
        int marginLeft = activity.getResources()
                .getDimensionPixelSize(R.dimen.watermark_margin_left_in_768x768) * size / 768;
        int marginRight = activity.getResources()
                .getDimensionPixelSize(R.dimen.watermark_margin_right_in_768x768) * size / 768;
        int marginBottom = activity.getResources()
                .getDimensionPixelSize(R.dimen.watermark_margin_bottom_in_768x768) * size / 768;
        int watermarkWidth = activity.getResources()
                .getDimensionPixelSize(R.dimen.watermark_width_in_768x768) * size / 768;
        int watermarkHeight = activity.getResources()
                .getDimensionPixelSize(R.dimen.watermark_height_in_768x768) * size / 768;
        // The row is as tall as the taller of button and watermark; with a 60 px button and a 40
        // px watermark the height is 60 and offsetY is 10, so the rectangle reaches 10 px past the
        // watermark on each side and stays centred on it.
        int height = Math.max(btnHeight, watermarkHeight);
        int offsetY = height > watermarkHeight ? (height - watermarkHeight) / 2 : 0;
        // The left edge leaves room for the button, both margins and the watermark; the right edge
        // sits marginRight in from the preview edge.
        rect.left = size - (btnWidth + marginLeft + marginRight + watermarkWidth);
        rect.right = size - marginRight;
        rect.bottom = offsetY + (size - marginBottom);
        rect.top = rect.bottom - height;
        return rect;
    }

    /**
     * Option codes follow the setupQualityOption calls in showQualityDialog: 0 is the 720 choice,
     * 1 the 640 choice, 3 the stored custom size; 4, the recommended choice, and any other code
     * give an empty name.
     */
    static String getQualityName(int size, int option) {
        String name;
        switch (option) {
            case 0:
                name = "High";
                break;
            case 1:
                name = "Normal";
                break;
            case 3:
                name = "Custom/" + size;
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * neededSpace is the megabyte figure computed by saveVideo and is formatted into the
     * needed-space hint shown under the not-enough-space text.
     */
    static void showNoEnoughSpaceDialog(VideoEditActivity activity, long neededSpace) {
        String hint = activity.getString(R.string.sd_card_space_not_enough_hint) + " "
                + String.format(activity.getString(R.string.sd_card_space_needed_hint), Long.valueOf(neededSpace));
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_enough_space_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ((TextView) dialog.findViewById(R.id.no_enough_space_hint)).setText(hint);
        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        AppUtils.setUpperCaseText(okBtn, activity);
        okBtn.setOnClickListener(new NoSpaceDialogListener(activity, dialog));
    }

    /**
     * Switches the music to a built-in style: copies the asset if it is missing, points
     * musicFilePath and musicUri at the sound folder copy, loads it, and then restarts the video
     * with music from 0 and both volumes at full.
     */
    static void applyMusicStyle(VideoEditActivity activity, String styleName) {
        EventLogger.logEvent(activity, "VideoEdit", "Music/Source", styleName);
        activity.copyMusicStyleFile(styleName);
        activity.musicFilePath = Preferences.getSavePath(activity) + "/.sound/" + styleName + ".mp3";
        activity.musicUri = AppUtils.fileToUri(activity.musicFilePath);
        activity.loadMusic();
        activity.audioPlayer.setStartTime(0);
        activity.videoView.setVolume(1.0F);
        activity.audioPlayer.setVolume(1.0F);
        activity.videoView.restart();
        // The music edit layout opens first and the volume dialog on top of it, the same order
        // applySelectedMusic uses.
        activity.showMusicEditLayout();
        activity.showMusicVolumeDialog();
    }

    /**
     * Opens the text time axis with no clip preselected.
     */
    static void showTextTimeAxis(VideoEditActivity activity) {
        activity.showTimeAxisFragment((TextItem) null);
    }

    static boolean markNeedSave(VideoEditActivity activity) {
        activity.needSave = true;
        return true;
    }

    /**
     * Watches a fixed cache file in another package's data folder: records its current length when
     * it exists, cancels any earlier timer and task, and schedules CacheFileMonitorTask every
     * second after a one-second delay.
     */
    static void startCacheMonitor(VideoEditActivity activity) {
        activity.cacheFile = new File("/data/data/com.google.android.apps.photos/cache/content-provider-cache-video-file.mpg");
        if (activity.cacheFile.exists()) {
            activity.cacheFileLength = activity.cacheFile.length();
        }
        // Cancelling both first means a repeated call leaves a single timer running.
        if (activity.cacheTimer != null) {
            activity.cacheTimer.cancel();
        }
        if (activity.cacheTimerTask != null) {
            activity.cacheTimerTask.cancel();
        }
        activity.cacheTimer = new Timer();
        activity.cacheTimerTask = new CacheFileMonitorTask(activity);
        activity.cacheTimer.scheduleAtFixedRate(activity.cacheTimerTask, 1000L, 1000L);
    }

    /**
     * Prepares one export and returns a status: 2 when nothing changed since the last save, 4868
     * when free space is short, -201 when initVideoTranscodeInfo succeeded, or that method's own
     * error code otherwise.
     */
    static int saveVideo(VideoEditActivity activity) {
        // Old progress, the stored result and both temporary folders are cleared before anything
        // else, so no state from a previous export is read back.
        SaveProgress.clear(activity);
        Preferences.getPreferences(activity).edit().remove("saveVideoResult").commit();
        ElapsedTimer.getInstance().start();
        ReportLogger.appendLog("VideoEditActivity:saveVideo");
        FileUtils.deleteDir(Preferences.getSavePath(activity) + "/.tempVideo");
        FileUtils.deleteDir(Preferences.getSavePath(activity) + "/.tempAudio");
        int result;
        if (activity.isNeedSave()) {
            Logger.log("", "createNewVideoFileName");
            // A fresh timestamped .mp4 name in the save folder is taken for every export that
            // needs saving.
            activity.savedVideoPath = AppUtils.makeTimestampedName(Preferences.getSavePath(activity) + "/InShot_", ".mp4");
            // Cut duration in ms times kbit/s gives bits, so this is megabytes with a 20% margin
            // plus 10, doubled; a 60000 ms cut at 3000 kbit/s gives about 26.85 + 10, rounded to
            // 37, times 2 = 74.
            long neededSpace = Math.round(activity.videoView.getCutDuration() * (activity.bitRate + 128.0F) * 1.2F
                    / 1024.0F / 1024.0F / 8.0F + 10.0F) * 2;
            boolean hasSpace;
            if (!StorageUtils.hasEnoughSpace(activity, neededSpace)) {
                // The dialog is posted through handler rather than shown here; onSaveFailed shows
                // no dialog of its own for 4868.
                activity.handler.post(new NoSpaceRunnable(activity, neededSpace));
                ReportLogger.appendLog("NoEnoughSpace/NeededSpace=" + neededSpace + "M, AvailableSpace="
                        + StorageUtils.getAvailableSpace(Preferences.getSavePath(activity)) / 1048576L + "M");
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFailed", "NoSpace");
                hasSpace = false;
            } else {
                hasSpace = true;
            }
            if (!hasSpace) {
                result = 4868;
            } else {
                if (activity.videoEditor == null) {
                    activity.videoEditor = new VideoEditor();
                    activity.videoEditor.setContext(activity);
                }
                // Building the export description can fail with an error code; that code becomes
                // this method's result below.
                int initResult = activity.initVideoTranscodeInfo();
                // After init the native editor is released and progress and the stored result are
                // cleared a second time before the export begins.
                VideoEditor.release();
                SaveProgress.reset(activity);
                SaveProgress.clear(activity);
                Preferences.getPreferences(activity).edit().remove("saveVideoResult").commit();
                // Intermediate audio and video files from an earlier run are deleted.
                if (activity.transcodeInfo != null) {
                    FileUtils.deleteDir(activity.transcodeInfo.intermediateAudioFile);
                    FileUtils.deleteDir(activity.transcodeInfo.intermediateVideoFile);
                }
                if (activity.transcodeInfo != null) {
                    // Duration buckets for reporting: exactly 15 s has its own bucket, so 14 s
                    // gives 0~14s, 45 s gives 30s~1m and 90 s gives 1~5m.
                    int seconds = (int) (activity.transcodeInfo.duration / 1000L);
                    VideoInfoReporter.reportSavedVideoDuration(seconds < 15 ? "0~14s"
                            : seconds == 15 ? "15s"
                            : seconds <= 30 ? "16~30s"
                            : seconds <= 60 ? "30s~1m"
                            : seconds <= 300 ? "1~5m"
                            : seconds <= 600 ? "5~10m"
                            : seconds <= 1800 ? "10~30m"
                            : seconds <= 3600 ? "30m~1h"
                            : seconds <= 7200 ? "1~2h" : ">2h");
                }
                // Success from init is turned into -201, so this method does not return 1.
                result = initResult == 1 ? -201 : initResult;
            }
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Asks for a custom output edge, with a 120P to 1080P hint; the field starts with
     * maxVideoSize, fully selected, and the soft keyboard is requested.
     */
    static void showCustomSizeDialog(VideoEditActivity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_video_size_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ((TextView) dialog.findViewById(R.id.video_size_range_hint)).setText("120P - 1080P");
        EditText sizeEdit = (EditText) dialog.findViewById(R.id.edit_text_video_size);
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clearing these window flags lets the dialog's edit text take focus and receive
        // input-method text.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        sizeEdit.setText("" + activity.maxVideoSize);
        sizeEdit.requestFocus();
        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        okBtn.setClickable(true);
        okBtn.setEnabled(true);
        okBtn.setTextColor(activity.getResources().getColor(R.color.custom_video_size_dialog_btn_text_color));
        // Reset here and set through markCustomSizeChanged; reading, checking and applying the
        // entered size happen in the listener classes attached below.
        activity.customSizeChanged = false;
        sizeEdit.selectAll();
        sizeEdit.addTextChangedListener(new CustomSizeTextWatcher(activity, okBtn, dialog));
        dialog.findViewById(R.id.btn_ok)
                .setOnClickListener(new CustomSizeConfirmClickListener(activity, sizeEdit, dialog, inputManager));
        AppUtils.setUpperCaseText((TextView) dialog.findViewById(R.id.btn_cancel), activity);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new CustomSizeCancelListener(activity, dialog));
        dialog.setOnDismissListener(new CustomSizeDismissListener(activity, sizeEdit, inputManager));
        dialog.setOnCancelListener(new CustomSizeCancelHandler(activity));
    }

    static boolean markCustomSizeChanged(VideoEditActivity activity) {
        activity.customSizeChanged = true;
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        StepReporter.reportScreen("VideoEditActivity");
    }

    @Override
    public void onResume() {
        // The process id is logged on each resume.
        Logger.log("VideoEditActivity", "onResume pid=" + android.os.Process.myPid());
        super.onResume();
        // Nothing here runs when onCreate could not set up the screen.
        if (!initFailed) {
            // A retried open from the intent opens the quality dialog once, then the flag is
            // cleared so later resumes skip it.
            if (needRetryOpen) {
                showQualityDialog();
                needRetryOpen = false;
            }
            ReportLogger.appendLog("VideoEditActivity:onResume");
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Every notification posted by this app is cancelled whenever the screen comes back.
            notificationManager.cancelAll();
            refreshViews();
            // Position editing (state 1) resumes looping playback from a refreshed frame.
            if (editState == 1) {
                videoView.setLooping(true);
                videoView.refreshFrame();
                videoView.play();
            }
            // The watermark button icon follows watermarkEnabled, which may have changed while the
            // screen was away.
            if (watermarkEnabled) {
                watermarkEditBtn.setImageResource(R.drawable.btn_removewatermark);
            } else {
                watermarkEditBtn.setImageResource(R.drawable.btn_addwatermark);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("VideoEditActivity", "onCreate=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Without the native video library the screen is marked failed and only a banner ad is
        // loaded; the other lifecycle methods check initFailed and skip their work.
        if (!VideoEditor.isLibraryLoaded()) {
            initFailed = true;
            EventLogger.logEvent(this, "VideoEdit", "LoadNativeLibraries", "Failed");
            new BannerAdLoader(this).load();
        } else {
            EventLogger.logEvent(this, "VideoEdit", "LoadNativeLibraries", "Success");
            // A layout that fails to inflate marks the screen failed the same way, and the setup
            // below is skipped.
            try {
                setContentView(R.layout.activity_edit);
            } catch (Exception e) {
                e.printStackTrace();
                initFailed = true;
                new BannerAdLoader(this).load();
            }

            if (!BlurManager.isNativeAvailable()) {
                EventLogger.logEvent(this, "StackBlurManager", "NativeNotAvailable", Build.MODEL);
            } else {
                EventLogger.logEvent(this, "StackBlurManager", "NativeAvailable", Build.MODEL);
            }
            setHomeEnabled(false);
            setBannerVisibility(false);
            ElapsedTimer.getInstance();
            ElapsedTimer.logElapsed("init xml time");
            if (!initFailed) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                initViews();

                ItemHolder.getInstance().clearSelection();

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // The handler exists before InitVideoTask starts on another thread further down.
                handler = new PreviewMessageHandler(this);

                previewLayout = (FrameLayout) findViewById(R.id.preview_layout);

                showFragment(new ToolbarFragment(), "ToolbarFragment", R.id.top_layout, false);

                // The cut-screen flag survives recreation, so a restored screen does not show the
                // cut screen again.
                if (savedInstanceState != null) {
                    isCutDlgShown = savedInstanceState.getBoolean("isCutVideoDlgShown", isCutDlgShown);
                }

                ButtonFragment buttonFragment = new ButtonFragment();
                // The bottom buttons stay disabled until the first cut screen is applied or
                // cancelled; both paths enable them again.
                if (!isCutDlgShown) {
                    buttonFragment.setButtonsEnabled(false);
                }
                showFragment(buttonFragment, "ButtonFragment", R.id.bottom_layout, false);
                // Both players are created before restoreState can run, because restoreState calls
                // their own restoreState methods.
                videoView = new VideoPlayer(this);
                audioPlayer = new AudioPlayer(this);

                Boolean isFromResult = getIntent().getBooleanExtra("isFromResultPage", false);
                String filePath = getIntent().getStringExtra("filePath");
                // Coming back from the result page, the video is reopened from the bundle that
                // page passed, preferring the local path and falling back to the stored URI
                // string.
                if (isFromResult) {
                    savedState = getIntent().getBundleExtra("savedInstanceState");
                    if (savedState != null) {
                        filePath = savedState.getString("orgInputFilePath");
                        if (filePath == null) {
                            filePath = savedState.getString("orgVideoUri");
                        }
                        restoreState(savedState);
                    }
                } else {
                    // On a normal start the system bundle is used and the blur mode saved in
                    // Preferences is applied to the player.
                    savedState = savedInstanceState;
                    videoView.setBlurMode(Preferences.getBlurMode(this));
                }
                // The retry flag is read only on a fresh start, not after recreation.
                if (savedInstanceState == null) {
                    needRetryOpen = getIntent().getBooleanExtra("isRetry", false);
                }
                // With no file path nothing is loaded and no progress is shown.
                if (filePath != null) {
                    orgUri = Uri.parse(filePath);
                    ReportLogger.appendLog("orgUri:" + orgUri);
                    initSuccess = false;
                    loadSuccess = false;
                    ElapsedTimer.getInstance().start();
                    // The stored local path is read again from savedState when one exists; it is
                    // null otherwise.
                    if (savedState != null) {
                        orgInputFilePath = savedState.getString("orgInputFilePath", null);
                    }
                    // The progress stays until hideProgressIfReady sees both the info load and the
                    // player finished.
                    showProgress(getString(R.string.loading_progress_title), false);
                    new Thread(new InitVideoTask(this)).start();
                }

                middleLayout = (FrameLayout) findViewById(R.id.middle_layout);
                // The player reports blur bitmaps, playback positions, state changes and player
                // events back to this activity through these listeners.
                videoView.setBitmapListener((VideoPlayer.BitmapCallback) this);
                videoView.setPositionListener((VideoPlayer.PositionListener) this);
                videoView.setStateListener((VideoPlayer.StateListener) this);
                videoView.setPlayerCallback(new EditActivityCallback(this));

                videoCtrlLayout = findViewById(R.id.video_ctrl_layout);

                gotoBeginBtn = (ImageView) findViewById(R.id.btn_gotobegin);
                gotoBeginBtn.setVisibility(View.INVISIBLE);
                gotoBeginBtn.setOnClickListener(this);

                alignLineHorizontal = (ImageView) findViewById(R.id.img_alignline_h);
                alignLineVertical = (ImageView) findViewById(R.id.img_alignline_v);

                // The video view is added first and the controls, watermark and align lines are
                // brought to the front so they draw above it.
                previewLayout.addView(videoView);
                videoCtrlLayout.bringToFront();

                watermarkLayout = findViewById(R.id.watermark_layout);
                watermarkLayout.bringToFront();
                alignLineHorizontal.bringToFront();
                alignLineVertical.bringToFront();
                watermarkEditBtn = (ImageView) findViewById(R.id.btn_edit_watermark);
                watermarkImg = (ImageView) findViewById(R.id.img_watermark);

                musicCutTimeText = (TextView) findViewById(R.id.music_cut_bar_time);

                // Tapping the watermark area goes to RemoveWatermarkClickListener.
                watermarkLayout.setOnClickListener(new RemoveWatermarkClickListener(this));

                // A frame item left in the shared ItemHolder is disabled when the screen starts.
                MaskItem maskItem = (MaskItem) ItemHolder.getInstance().maskItem;
                if (maskItem != null) {
                    maskItem.disable();
                }
                middleLayout = (FrameLayout) findViewById(R.id.middle_layout);

                // Text input, emoji panel and align lines are set up after all views above exist,
                // and the global layout listener runs once the preview has been measured.
                initTextInput();
                initEmojiPanel();
                initAlignLines();
                previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new VideoEditLayoutListener(this));
            }
        }
    }

    /**
     * Showing sets the remove-watermark icon and full opacity; hiding only sets the layout to GONE
     * and leaves the button and image as they are.
     */
    protected final void setWatermarkShown(boolean isShow) {
        if (isShow) {
            watermarkEditBtn.setImageResource(R.drawable.btn_removewatermark);
            watermarkImg.setAlpha(1.0F);
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and clears the cache monitor; safe to call repeatedly since each field is checked
     * for null.
     */
    final void cancelCacheTimer() {
        if (cacheTimer != null) {
            cacheTimer.cancel();
            cacheTimer = null;
        }
        if (cacheTimerTask != null) {
            cacheTimerTask.cancel();
            cacheTimerTask = null;
        }
    }

    /**
     * Uses the local file when its path is known and the file still exists; otherwise the original
     * URI is wrapped in a custom-scheme string that is passed on as the input path.
     */
    final String getInputVideoPath() {
        return orgInputFilePath != null && FileUtils.exists(orgInputFilePath) ? orgInputFilePath : "inshot://" + orgUri.toString();
    }

    /**
     * Called from both the info-load result and the player state callbacks, whichever finishes
     * last removes the progress.
     */
    private void hideProgressIfReady() {
        if (playerReady && loadFinished) {
            hideProgress();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing.
        return false;
    }

    /**
     * Builds transcodeInfo from the preview state and stores it in Preferences. Returns 1 on
     * success, 4357 when the known original file is missing, 4358 when the music file is missing,
     * 4609 for invalid video info, 4610 when no video size is known and 4608 when an overlay image
     * could not be saved.
     */
    final int initVideoTranscodeInfo() {
        videoEditor.installCrashHandler(AppUtils.getCrashDir(this));
        // The stored description is cleared first, so a failed build leaves none behind; it is
        // stored again only at the very end.
        Preferences.setTranscodeInfo(this, null);
        int errorCode;
        if (orgInputFilePath != null && !FileUtils.exists(orgInputFilePath)) {
            errorCode = 4357;
        } else {
            // A built-in style file removed from the sound folder is copied back from assets
            // before the existence check below.
            String styleName = getMusicStyleName();
            if (styleName != null && !FileUtils.exists(musicFilePath)) {
                copyMusicStyleFile(styleName);
            }
            if (musicFilePath != null && !FileUtils.exists(musicFilePath)) {
                errorCode = 4358;
            } else {
                errorCode = 1;
            }
        }
        if (errorCode != 1) {
            return errorCode;
        }
        if (!videoInfo.isValid()) {
            return 4609;
        }
        // Whole seconds of the cut, e.g. a 2300 to 9900 ms range gives 7.
        cutSeconds = (videoView.getEndTime() - videoView.getStartTime()) / 1000;
        ReportLogger.appendLog("VideoEditor/Save/VideoCodec/" + videoInfo.getVideoCodec());
        ReportLogger.appendLog("VideoEditor/Save/AudioCodec/" + videoInfo.getAudioCodec());
        if (musicUri != null && musicFilePath != null) {
            ReportLogger.appendLog("MusicFileUri=" + musicUri.toString() + ",MusicFilePath=" + musicFilePath);
        }
        // A new description is made on each call, so nothing from an earlier build carries over.
        transcodeInfo = new VideoClipProperty();
        Logger.log("", "initVideoTranscodeInfo mVideoProcessInfo=" + transcodeInfo);
        transcodeInfo.setBlurFix(CloudSettings.isBlurFixDevice(this));
        transcodeInfo.setOrgVideoFilePath(getInputVideoPath());
        transcodeInfo.setOutputFilePath(savedVideoPath);
        transcodeInfo.setBgColor(videoView.getBgColor());
        // Destination width and height both start as videoSize; position mode 7 replaces them with
        // savedWidth and savedHeight below.
        transcodeInfo.setDstVideoWidth(videoSize);
        transcodeInfo.setDstVideoHeight(videoSize);
        transcodeInfo.setIntermediateFile(Preferences.getSavePath(this) + "/.tempAudio", Preferences.getSavePath(this)
                + "/.tempVideo");
        transcodeInfo.setSelectedTime(videoView.getStartTime(), videoView.getEndTime());
        transcodeInfo.setBitRate(bitRate);
        transcodeInfo.setFPS(videoInfo.getFrameRate());
        // A stored codec of -1 leaves the choice to the cloud device list, which picks 1 for
        // listed devices and 0 otherwise; outputs above 720 use codec 1 regardless.
        int vCodec = Preferences.getVideoCodec(this);
        if (vCodec == -1) {
            vCodec = CloudSettings.isInMpeg4DeviceList(this) ? 1 : 0;
        }
        if (videoSize > 720) {
            vCodec = 1;
        }
        transcodeInfo.setVideoCodec(vCodec);
        if (musicFilePath != null) {
            currentMusicStyleName = getMusicStyleName();
            copyMusicStyleFile(currentMusicStyleName);
            // Loops needed to cover the cut after the first partial pass: a 60000 ms cut with a
            // 20000 ms track started at 5000 gives (60000 - 15000) / 20000 = 2.25, plus 0.5 rounds
            // to 3, plus 1 = 4.
            int loopCount = Math.round((float) (videoView.getCutDuration()
                    - (audioPlayer.getDuration() - audioPlayer.getStartTime())) / audioPlayer.getDuration() + 0.5F) + 1;
            if (musicFilePath != null) {
                transcodeInfo.setAudioFileInfo(musicFilePath, audioPlayer.getStartTime(), loopCount);
                VideoInfoReporter.reportMusicFileExtension(FileNameUtils.getName(musicFilePath), "");
            } else {
                transcodeInfo.setAudioFileInfo("inshot://" + musicUri.toString(), audioPlayer.getStartTime(), loopCount);
                VideoInfoReporter.reportMusicFileExtension("Unknown", musicUri.toString());
            }
            // A muted video track is passed as 0.001 instead of 0; the music keeps its own volume.
            transcodeInfo.setAudioVolume(videoView.getVolume() == 0.0F ? 0.001F : videoView.getVolume(),
                    audioPlayer.getVolume());
        }
        // Width and height start swapped and are swapped back for rotations of 0 or 180, so a
        // 1920x1080 file rotated 90 degrees ends up as 1080x1920.
        int rotatedWidth = videoView.getVideoHeight();
        int rotatedHeight = videoView.getVideoWidth();
        if (videoInfo.getRotation() % 180 == 0) {
            int tmp = rotatedWidth;
            rotatedWidth = rotatedHeight;
            rotatedHeight = tmp;
        }
        // Legacy mode passes the raw player dimensions as the original size; otherwise the
        // rotation-corrected ones are used.
        if (DeviceConfig.isLegacyMode()) {
            transcodeInfo.setOrginalVideoSize(videoView.getVideoWidth(), videoView.getVideoHeight());
        } else {
            transcodeInfo.setOrginalVideoSize(rotatedWidth, rotatedHeight);
        }
        // When the player has no size yet the file info is used, and if that is missing too the
        // build stops with 4610.
        if (rotatedWidth <= 0 || rotatedHeight <= 0) {
            rotatedWidth = videoInfo.getWidth();
            rotatedHeight = videoInfo.getHeight();
            if (rotatedWidth <= 0 || rotatedHeight <= 0) {
                ReportLogger.appendLog("VideoEditActivity" + "videoSize=" + rotatedWidth + ":" + rotatedHeight);
                return 4610;
            }
        }
        // Every position mode except 7 renders into a videoSize square with scaling, offset and
        // crop; mode 7 is handled in the else branch.
        if (videoView.getPositionMode() != 7) {
            PointF videoOffsetPoint = videoView.getVideoOffset(videoInfo.getRotation() + videoView.getUserRotation() * 90);
            int outputSize = AppUtils.roundToEven((double) videoSize);
            int offsetX = AppUtils.roundToEven(outputSize * videoOffsetPoint.x);
            int offsetY = AppUtils.roundToEven(videoOffsetPoint.y * outputSize);
            // Scale maps the longer side onto the output and then applies the user zoom: with
            // outputSize 640, a 1920x1080 frame and zoom 1, the scale is 1/3 and the scaled size
            // is 640x360.
            float scaleForPreview = (float) outputSize / Math.max(rotatedWidth, rotatedHeight) * videoView.getScale();
            EventLogger.logEvent(this, "VideoEdit", "SavePosition", "" + videoView.getPositionMode());
            int scaledWidth = AppUtils.roundToEven(rotatedWidth * scaleForPreview);
            int scaledHeight = AppUtils.roundToEven(rotatedHeight * scaleForPreview);
            transcodeInfo.setScaledVideoSize(scaledWidth, scaledHeight);
            // left, top, width, height of the visible part
            int[] cropInfo = new int[4];
            // A negative offset means the video starts outside the square: with offsetX -80 and
            // scaledWidth 800 the crop starts at 80, keeps 720 px and the offset becomes 0; the
            // clamp below then cuts the width to 640.
            if (offsetX < 0) {
                cropInfo[0] = Math.abs(offsetX);
                cropInfo[2] = scaledWidth - cropInfo[0];
                offsetX = 0;
            } else if (offsetX + scaledWidth > videoSize) {
                cropInfo[0] = 0;
                cropInfo[2] = outputSize - offsetX;
            } else {
                cropInfo[0] = 0;
                cropInfo[2] = scaledWidth;
            }
            if (offsetY < 0) {
                cropInfo[1] = Math.abs(offsetY);
                cropInfo[3] = scaledHeight - cropInfo[1];
                offsetY = 0;
            } else if (offsetY + scaledHeight > videoSize) {
                cropInfo[1] = 0;
                cropInfo[3] = outputSize - offsetY;
            } else {
                cropInfo[1] = 0;
                cropInfo[3] = scaledHeight;
            }
            // After shifting, the visible width and height are clamped again so they never reach
            // past outputSize.
            if (cropInfo[2] + offsetX > outputSize) {
                cropInfo[2] = outputSize - offsetX;
            }
            if (cropInfo[3] + offsetY > outputSize) {
                cropInfo[3] = outputSize - offsetY;
            }
            // An empty visible area becomes a 2x2 crop at the origin with zero offsets.
            if (cropInfo[2] <= 0 || cropInfo[3] <= 0) {
                cropInfo[0] = 0;
                cropInfo[1] = 0;
                cropInfo[2] = 2;
                cropInfo[3] = 2;
                offsetX = 0;
                offsetY = 0;
            }
            transcodeInfo.setOffset(offsetX, offsetY);
            // No crop is needed when the whole scaled video is visible.
            int[] finalCropInfo = cropInfo[2] == scaledWidth && cropInfo[3] == scaledHeight ? null : cropInfo;
            if (videoView.getPositionMode() == 7) {
                finalCropInfo = null;
            }
            transcodeInfo.setOffset(offsetX, offsetY);
            transcodeInfo.setCropInfo(finalCropInfo);
            transcodeInfo.setFlip(videoView.isFlipHorizontal(), videoView.isFlipVertical());
            transcodeInfo.setRotation(videoView.getUserRotation());
            transcodeInfo.setPositionMode(videoView.getPositionMode());
        } else {
            if ((videoInfo.getRotation() / 90 + videoView.getUserRotation()) % 2 != 0) {
                transcodeInfo.setScaledVideoSize(savedHeight, savedWidth);
            } else {
                transcodeInfo.setScaledVideoSize(savedWidth, savedHeight);
            }
            transcodeInfo.setDstVideoWidth(savedWidth);
            transcodeInfo.setDstVideoHeight(savedHeight);
            transcodeInfo.setOffset(0, 0);
            transcodeInfo.setCropInfo(null);
            transcodeInfo.setFlip(videoView.isFlipHorizontal(), videoView.isFlipVertical());
            transcodeInfo.setRotation(videoView.getUserRotation());
            transcodeInfo.setPositionMode(videoView.getPositionMode());
        }
        // Audio is encoded at 48000 Hz and 128 kbit/s; the bit rate chosen in the quality dialog
        // is set again here.
        transcodeInfo.setAudioEncodeParam(48000, 128);
        transcodeInfo.setBitRate(bitRate);
        // The fade starts fadeDuration before the cut's end and lasts at most 3000 ms: a 10000 ms
        // cut fades from 7000 to 10000, and a 2000 ms cut fades over its whole length.
        if (videoView.isFadeOutEnabled()) {
            int[] audioFade = new int[4];
            audioFade[0] = 0;
            audioFade[1] = 0;
            int fadeDuration = Math.min(videoView.getCutDuration(), 3000);
            audioFade[2] = videoView.getEndTime() - videoView.getStartTime() - fadeDuration;
            audioFade[3] = fadeDuration;
            transcodeInfo.setAudioFadeInfo(audioFade);
        } else {
            transcodeInfo.setAudioFadeInfo(null);
        }
        List<VideoClipProperty.WatermarkInfo> watermarkInfos = new ArrayList<>();
        // Total rotation of file plus user quarter turns, reduced below 360, used to orient the
        // frame mask.
        int rotation = (videoInfo.getRotation() + videoView.getUserRotation() * 90) % 360;
        MaskItem maskItem = (MaskItem) ItemHolder.getInstance().maskItem;
        int watermarkIndex;
        // With an active frame, a blur background saves the mask as the frame mask and overlays
        // start at index 0; without blur the mask image itself becomes overlay 0, covering the
        // whole clip from its top-left corner, and the next overlay takes index 1.
        if (maskItem != null && maskItem.isMaskShapeEnabled()) {
            if (videoView.getBlurMode() != -1) {
                String targetMaskPath = SaveUtils.saveMaskBitmap(this, videoSize, transcodeInfo, videoView.getBlurMode(),
                        videoView.getBgColor(), 360 - rotation, -1);
                transcodeInfo.setFrameMaskPath(targetMaskPath);
                watermarkIndex = 0;
            } else {
                SaveUtils.saveMaskBitmap(this, videoSize, transcodeInfo, videoView.getBlurMode(),
                        videoView.getBgColor(), 360 - videoInfo.getRotation(), 0);
                VideoClipProperty.WatermarkInfo info = new VideoClipProperty.WatermarkInfo();
                info.index = 0;
                watermarkIndex = 1;
                info.x = 0;
                info.y = 0;
                info.startTime = 0;
                info.endTime = videoView.getEndTime();
                watermarkInfos.add(info);
            }
        } else {
            watermarkIndex = 0;
        }
        // Text and emoji items each get a saved bitmap and an overlay entry; overlay indices are
        // handed out in list order, so the saved file numbers and the entries must advance
        // together.
        for (int i = 0; i < ItemHolder.getInstance().items.size(); i++) {
            if (ItemHolder.getInstance().items.get(i) instanceof TimedItem) {
                TimedItem timedItem = (TimedItem) ItemHolder.getInstance().items.get(i);
                int width = savedWidth;
                int height = savedHeight;
                PointF point;
                if (timedItem instanceof TextItem) {
                    point = SaveUtils.saveTextBitmap(this, (TextItem) timedItem, width, height, watermarkIndex);
                } else if (timedItem instanceof EmojiItem) {
                    point = SaveUtils.saveEmojiBitmap(this, (EmojiItem) timedItem, width, height, watermarkIndex);
                } else {
                    point = null;
                }
                // A failed bitmap save stops the whole build with 4608.
                if (point == null) {
                    return 4608;
                }
                // A point of (-10000, -10000) adds no overlay and does not use up an index.
                if (point.x != -10000.0F || point.y != -10000.0F) {
                    VideoClipProperty.WatermarkInfo info = new VideoClipProperty.WatermarkInfo();
                    info.index = watermarkIndex;
                    watermarkIndex++;
                    info.x = (int) point.x;
                    info.y = (int) point.y;
                    int itemStartTime = timedItem.getStartTime();
                    int itemEndTime = timedItem.getEndTime();
                    // Item times are made relative to the cut and clipped to it: with a 5000 to
                    // 15000 ms cut, an item at 3000 to 8000 ms becomes 0 to 3000.
                    info.startTime = Math.max(0, itemStartTime - videoView.getStartTime());
                    info.endTime = Math.min(videoView.getCutDuration(), itemEndTime - videoView.getStartTime());
                    watermarkInfos.add(info);
                }
            }
        }
        // The watermark overlay is added under the same three conditions that show it in the
        // preview, and takes the next free index.
        if (watermarkEnabled && videoView.getPositionMode() != 7 && videoView.getBlurMode() != -1) {
            VideoClipProperty.WatermarkInfo info = new VideoClipProperty.WatermarkInfo();
            if (SaveUtils.saveWatermark(this, videoSize, watermarkIndex) != null) {
                int wSize = videoSize;
                int wMarginRight = getResources().getDimensionPixelSize(
                        R.dimen.watermark_margin_right_in_768x768) * wSize / 768;
                int wMarginBottom = getResources().getDimensionPixelSize(
                        R.dimen.watermark_margin_bottom_in_768x768) * wSize / 768;
                int wWidth = getResources().getDimensionPixelSize(
                        R.dimen.watermark_width_in_768x768) * wSize / 768;
                int wHeight = getResources().getDimensionPixelSize(
                        R.dimen.watermark_height_in_768x768) * wSize / 768;
                Rect mWPadding = new Rect();
                // Top-left corner of the watermark in a videoSize square, using the 768-grid
                // resources scaled by videoSize/768; at videoSize 768 the resource values are used
                // as they are.
                mWPadding.left = wSize - wWidth - wMarginRight;
                mWPadding.top = wSize - wHeight - wMarginBottom;
                mWPadding.right = wMarginRight;
                mWPadding.bottom = wMarginBottom;
                info.index = watermarkIndex;
                info.x = mWPadding.left;
                info.y = mWPadding.top;
                info.startTime = 0;
                info.endTime = videoView.getEndTime();
                watermarkInfos.add(info);
            }
        }
        if (watermarkInfos.size() > 0) {
            transcodeInfo.setWatermarkInfos(Preferences.getSavePath(this) + "/.image", watermarkInfos);
        }
        // Profile level 8 is used only when the AVC encoder is supported, maxVideoSize is at least
        // 640 and the shorter screen side is at least 640; every other case uses 1.
        int profileLevel;
        if (maxVideoSize >= 640 && Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) >= 640) {
            profileLevel = VideoUtils.isAvcEncodeSupported() ? 8 : 1;
        } else {
            profileLevel = 1;
        }
        transcodeInfo.setAVCProfileLevel(profileLevel);

        // Each non-empty text item's text is sent as an input-text event.
        if (ItemHolder.getInstance().textItems.size() > 0) {
            for (BaseItem item : ItemHolder.getInstance().textItems) {
                if (item instanceof TextItem) {
                    String text = ((TextItem) item).getText();
                    if (!TextUtils.isEmpty(text)) {
                        EventLogger.logEvent(InstashotApplication.getAppContext(), "VideoEditActivity", "input-text", text);
                    }
                }
            }
        }
        // The player's transform for the file rotation goes with the rotation itself, so the
        // export can reproduce the preview orientation.
        float[] videoTransform = videoView.getVideoTransform(videoInfo.getRotation());
        transcodeInfo.setVideoFileRotation(videoInfo.getRotation());
        transcodeInfo.setVideoTransform(videoTransform);

        // Outside mode 7 the blur background size, mode and matrix are passed, with the
        // width-to-height ratio inverted for odd quarter turns, so a 1920x1080 file rotated once
        // gives 0.5625.
        if (videoView.getPositionMode() != 7) {
            float[] blurBgMatrix = videoView.getBlurBgMatrix(videoInfo.getRotation());
            float ratio = videoInfo.getWidth() * 1.0F / videoInfo.getHeight();
            float origRatio = (videoInfo.getRotation() + videoView.getUserRotation() * 90) % 180 != 0 ? 1.0F / ratio : ratio;
            transcodeInfo.setOriginalWidthHeightRatio(origRatio);
            transcodeInfo.setBlurBgInfo(videoView.getBlurBgWidth(), videoView.getBlurBgHeight(),
                    videoView.getBlurMode(), blurBgMatrix);
        }
        // Stored only after every check above has passed.
        Preferences.setTranscodeInfo(this, transcodeInfo);
        return 1;
    }

    /**
     * Forces needSave on when there is no previous output, its file is gone, or the chosen size
     * differs from the last export; it never clears the flag.
     */
    final boolean isNeedSave() {
        if (savedVideoPath == null || !new File(savedVideoPath).exists() || lastSavedWidth != savedWidth || lastSavedHeight != savedHeight) {
            needSave = true;
        }
        return needSave;
    }

    @Override
    public void onStop() {
        if (!initFailed) {
            ReportLogger.appendLog("VideoEditActivity:onStop");
            // Playback pauses whenever the screen stops or pauses, unless setup had failed.
            videoView.pause();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (!initFailed) {
            ReportLogger.appendLog("VideoEditActivity:onPause");
            videoView.pause();
        }
        super.onPause();
        ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restore is skipped entirely when setup failed, because the players were never
        // created.
        if (!initFailed) {
            super.onRestoreInstanceState(savedInstanceState);
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        String tempUri = savedInstanceState.getString("orgVideoUri");
        // An empty or missing URI string leaves orgUri unchanged.
        if (tempUri != null && !tempUri.equals("")) {
            orgUri = Uri.parse(tempUri);
        }
        orgInputFilePath = savedInstanceState.getString("orgInputFilePath");
        needSave = savedInstanceState.getBoolean("isNeed2Save", needSave);
        ActivityState.orgFileSource = (ActivityState.FileSource) savedInstanceState.getSerializable("orgFileSource");
        isCutDlgShown = savedInstanceState.getBoolean("isCutVideoDlgShown", isCutDlgShown);
        // Keys must match saveState exactly, including savdVideoWidth.
        lastSavedWidth = savedInstanceState.getInt("lastSavedVideoWidth", lastSavedWidth);
        lastSavedHeight = savedInstanceState.getInt("lastSavedVideoHeight", lastSavedHeight);
        savedWidth = savedInstanceState.getInt("savdVideoWidth", savedWidth);
        savedHeight = savedInstanceState.getInt("savedVideoHeight", savedHeight);
        musicFilePath = savedInstanceState.getString("mMusicFilePath", musicFilePath);
        // A music file that no longer exists is dropped; an existing one is reloaded into
        // audioPlayer before audioPlayer.restoreState below restores its saved fields.
        if (!FileUtils.exists(musicFilePath)) {
            musicFilePath = null;
        } else {
            musicUri = AppUtils.fileToUri(musicFilePath);
            loadMusic();
        }
        savedVideoPath = savedInstanceState.getString("savedVideoPath", savedVideoPath);
        transcodePurpose = savedInstanceState.getInt("transcodePurpose", 0);
        videoView.restoreState(savedInstanceState);
        audioPlayer.restoreState(savedInstanceState);
        // A missing key restores the watermark as enabled.
        watermarkEnabled = savedInstanceState.getBoolean("mIsWatermarkEnabled", true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written when setup failed, matching onRestoreInstanceState, which then reads
        // nothing.
        if (!initFailed) {
            super.onSaveInstanceState(outState);
            saveState(outState);
        }
    }

    /**
     * Writes every key restoreState reads; it needs orgUri set, which onCreate does whenever a
     * file path was given, and startResultActivity reuses it for the result page.
     */
    private void saveState(Bundle outState) {
        outState.putString("orgVideoUri", orgUri.toString());
        outState.putString("orgInputFilePath", orgInputFilePath);
        outState.putString("savedVideoPath", savedVideoPath);
        outState.putBoolean("isNeed2Save", needSave);
        if (ActivityState.orgFileSource != null) {
            outState.putSerializable("orgFileSource", ActivityState.orgFileSource);
        }
        outState.putBoolean("isCutVideoDlgShown", isCutDlgShown);
        outState.putInt("lastSavedVideoWidth", lastSavedWidth);
        outState.putInt("lastSavedVideoHeight", lastSavedHeight);
        outState.putInt("savdVideoWidth", savedWidth);
        outState.putInt("savedVideoHeight", savedHeight);
        outState.putInt("transcodePurpose", transcodePurpose);
        outState.putBoolean("mIsWatermarkEnabled", watermarkEnabled);
        outState.putString("mMusicFilePath", musicFilePath);
        // The URI key is written only when music is set; restoreState rebuilds the URI from the
        // path instead.
        if (musicUri != null) {
            outState.putString("mMusicFileUri", musicUri.toString());
        }
        if (audioPlayer != null) {
            audioPlayer.saveState(outState);
        }
        videoView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The cut and emoji screens see every key first; their answer does not change what happens
        // below.
        dispatchKeyToFragment(keyCode);
        // Back inside an edit screen cancels it; back on the main screen asks to save when there
        // are unsaved changes and otherwise returns to the main activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editState != -1) {
                EventLogger.logEvent(this, "VideoEdit", "CancelEdit", "Key_Back");
                cancelEdit(-1);
            } else {
                EventLogger.logEvent(this, "VideoEdit", "Return", "Key_Back");
                if (isNeedSave()) {
                    // Playback pauses only when the save dialog was actually shown.
                    if (showSaveDialog()) {
                        videoView.pause();
                    }
                } else {
                    returnToMainActivity(true);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Any click on the main screen clears the blur-return flag, so only a blur screen opened
        // from the background screen returns there.
        if (editState == -1) {
            needsToolbarRestore = false;
        }
        // Ignore clicks while the progress layout is shown.
        if (this.progressLayout == null || this.progressLayout.getVisibility() != View.VISIBLE) {
            // Clicks are ignored while the progress layout is visible.
            switch (view.getId()) {
                case R.id.btn_gotobegin:
                    if (videoView != null) {
                        videoView.restart();
                    }
                    break;
                case R.id.btn_cancel:
                    cancelEdit(-1);
                    break;
                case R.id.btn_apply:
                    applyEdit(-1);
                    break;
                case R.id.btn_blur_bg: {
                    ReportLogger.appendLog("VideoEditActivity:btn_blur_bg");
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Blur");
                    // Blur opened from the background screen first cancels that screen, which
                    // resets editState to -1, and remembers to reopen it if blur is cancelled.
                    if (editState == 2) {
                        needsToolbarRestore = true;
                        cancelEdit(-1);
                        EventLogger.logEvent(this, "VideoEdit", "Edit", "BlurBG/FromBackground");
                    } else {
                        needsToolbarRestore = false;
                    }
                    if (!videoView.isPrepared()) {
                        videoView.prepare();
                    }
                    // Items and player are backed up before any blur setting is applied, so cancel
                    // restores the state from before this screen.
                    backupItemStates();
                    backupVideoState();
                    BlurBackgroundFragment blurFragment = new BlurBackgroundFragment();
                    blurFragment.setListener(this);
                    // The blur mode saved in Preferences wins, then the player's current mode, and
                    // mode 2 is the default when neither is set.
                    int blurMode = Preferences.getBlurMode(this);
                    if (blurMode != -1) {
                        blurFragment.setBlurMode(blurMode);
                        videoView.setBlurMode(blurMode);
                    } else if (videoView.getBlurMode() != -1) {
                        blurFragment.setBlurMode(videoView.getBlurMode());
                    } else {
                        blurFragment.setBlurMode(2);
                    }
                    // Blur is not used with position mode 7, so the player switches to mode 1
                    // first.
                    if (videoView.getPositionMode() == 7) {
                        videoView.setPositionMode(1);
                        videoView.updateTransform(false);
                    }
                    showFragment(blurFragment, "BlurBackgroundFragment", R.id.bottom_layout, true);
                    setFragmentVisible("ToolbarFragment", false);
                    editState = 5;
                    MaskItem maskItem = (MaskItem) ItemHolder.getInstance().maskItem;
                    // Without an active frame shape, the player's mask is reset.
                    if (maskItem == null || maskItem != null && !maskItem.isMaskShapeEnabled()) {
                        videoView.resetMask();
                    }
                    updateWatermarkLayout();
                    break;
                }
                case R.id.btn_cut:
                    ReportLogger.appendLog("VideoEditActivity:btn_cut");
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Cut");
                    StepReporter.reportScreenIn("Cut");
                    // A missing player is reported and the click does nothing.
                    if (videoView == null) {
                        LogUploader.sendErrorLogAsync(this, new Exception("VideoPlayerNullOnCut"), false, false);
                        break;
                    }
                    editState = 0;
                    showFragment(new VideoCutFragment(), "CutFragment", R.id.bottom_layout, true);
                    setFragmentVisible("ToolbarFragment", false);
                    // Backup happens after the cut screen is shown and before playback pauses;
                    // cancelEdit state 0 restores it only if the player is prepared.
                    backupVideoState();
                    if (!videoView.isPrepared()) {
                        videoView.prepare();
                    }
                    videoView.pause();
                    break;
                case R.id.btn_position:
                    ReportLogger.appendLog("VideoEditActivity:Position");
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Position");
                    if (videoView != null) {
                        if (!videoView.isPrepared()) {
                            videoView.prepare();
                            videoView.refreshFrame();
                        }
                        // Position editing locks dragging except in mode 7 and plays the video in
                        // a loop with a grid; cancel and apply remove the grid and loop again.
                        editState = 1;
                        PositionFragment positionFragment = new PositionFragment();
                        positionFragment.setPositionMode(videoView.getPositionMode());
                        showFragment(positionFragment, "PositionFragment", R.id.bottom_layout, true);
                        setFragmentVisible("ToolbarFragment", false);
                        positionFragment.setScale(videoView.getScale(), videoView.getFitScale());
                        backupVideoState();
                        if (videoView.getPositionMode() != 7) {
                            videoView.setDragLocked(true);
                        }
                        videoView.setLooping(true);
                        videoView.setShowGrid(true);
                        videoView.restart();
                    }
                    break;
                case R.id.btn_music: {
                    ReportLogger.appendLog("VideoEditActivity:btn_music");
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Music");
                    backupVideoState();
                    Logger.log("", "backupMusicState mMusicFilePath=" + musicFilePath);
                    // Current volumes, start time and music source are saved so cancelEdit in
                    // state 3 can put them back.
                    if (audioPlayer != null) {
                        backupMusicVolume = audioPlayer.getVolume();
                        backupVideoVolume = videoView.getVolume();
                        backupMusicStartTime = audioPlayer.getStartTime();
                        backupMusicPath = musicFilePath;
                        backupMusicUri = musicUri;
                    }
                    // With no music yet, the chooser dialog opens instead of the edit layout.
                    if (musicUri == null) {
                        showChooseMusicDialog();
                        break;
                    }
                    if (audioPlayer == null) {
                        loadMusic();
                    }
                    showMusicEditLayout();
                    break;
                }
                case R.id.btn_emoji:
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Emoji");
                    ReportLogger.appendLog("VideoEdit:Emoji");
                    backupVideoState();
                    backupItemStates();
                    // The emoji adapter is created once with the cut range at that moment;
                    // applying a later cut updates its range.
                    if (emojiAdapter == null) {
                        List<BaseItem> emojiItems = ItemHolder.getInstance().emojiItems;
                        emojiAdapter = new VideoEmojiAdapter(this, emojiItems, this,
                                videoView.getStartTime(), videoView.getEndTime());
                    }
                    // Item selection on the preview is turned off while the emoji screens are
                    // open.
                    itemView.selectable = false;
                    itemView.setSelectable(false);
                    itemView.setEditMode(true);
                    // Existing emoji open on the time axis; with none, the picker opens directly.
                    if (ItemHolder.getInstance().emojiItems.size() > 0) {
                        showEmojiTimeAxisFragment((EmojiItem) null);
                    } else {
                        showAddEmojiFragment();
                    }
                    itemView.invalidate();
                    break;
                case R.id.btn_text:
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Text");
                    ReportLogger.appendLog("VideogeEdit:Text");
                    // The text adapter is created once with the cut range at that moment; applying
                    // a later cut updates its range.
                    if (textAdapter == null) {
                        List<BaseItem> textItems = ItemHolder.getInstance().textItems;
                        textAdapter = new TextRangeAdapter(this, textItems, this,
                                videoView.getStartTime(), videoView.getEndTime());
                    }
                    itemView.selectable = false;
                    itemView.setSelectable(false);
                    // Existing text items open on the time axis; with none, a new placeholder item
                    // is added for editing.
                    if (ItemHolder.getInstance().textItems.size() > 0) {
                        showTimeAxisFragment((TextItem) null);
                        break;
                    }
                    showAddTextFragment();
                    break;
                case R.id.btn_frame: {
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Frame");
                    ReportLogger.appendLog("VideoEdit:Frame");
                    // A frame item is created once and kept in ItemHolder; with a blur active its
                    // background color is -1, otherwise the player's background color.
                    if (ItemHolder.getInstance().maskItem == null && itemView != null) {
                        MaskItem frameItem = new MaskItem();
                        frameItem.setBackgroundColor(videoView.getBlurMode() != -1 ? -1 : videoView.getBgColor());
                        frameItem.setContext(getApplicationContext());
                        frameItem.setLayoutWidth(itemView.getWidth());
                        frameItem.setLayoutHeight(itemView.getHeight());
                        ItemHolder.getInstance().addItem(frameItem);
                    }
                    backupVideoState();
                    backupItemStates();
                    setFragmentVisible("ToolbarFragment", false);
                    setFragmentVisible("ButtonFragment", false);
                    FrameFragment frameFragment = new FrameFragment();
                    MaskItem itemBase = (MaskItem) ItemHolder.getInstance().maskItem;
                    // The frame screen starts from the item's current scale and shape index.
                    frameFragment.setSizeRatio(itemBase.getMaskScale());
                    frameFragment.setFrameIndex(itemBase.getMaskShapeIndex());
                    if (videoView.getPlayState() != 5) {
                        videoCtrlLayout.setVisibility(View.VISIBLE);
                    }
                    videoView.setClickDisabled(false);
                    // With blur active, the frame is filled with the player's current blur bitmap.
                    if (videoView.getBlurMode() != -1) {
                        itemBase.setFrameBitmap(videoView.getBlurBitmap());
                    }
                    watermarkLayout.bringToFront();
                    showFragment(frameFragment, "FrameFragment", R.id.bottom_layout, true);
                    editState = 9;
                    break;
                }
                case R.id.btn_background:
                    ReportLogger.appendLog("VideoEditActivity:btn_background");
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Background");
                    backupVideoState();
                    showBackgroundEditLayout();
                    break;
                case R.id.btn_rotate90:
                    ReportLogger.appendLog("VideoEditActivity:btn_rotate90");
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Rotate90");
                    // Rotate and flip prepare the player first when a blur background is active
                    // outside mode 7 and the player is not prepared yet.
                    if (videoView.getBlurMode() != -1 && videoView.getPositionMode() != 7 && !videoView.isPrepared()) {
                        videoView.prepare();
                    }
                    videoView.rotate();
                    needSave = true;
                    break;
                case R.id.btn_flip:
                    ReportLogger.appendLog("VideoEditActivity:btn_flip");
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Flip");
                    if (videoView.getBlurMode() != -1 && videoView.getPositionMode() != 7 && !videoView.isPrepared()) {
                        videoView.prepare();
                    }
                    needSave = true;
                    videoView.flip();
                    break;
                case R.id.btn_back:
                    ReportLogger.appendLog("VideoEditActivity:btn_back");
                    EventLogger.logEvent(this, "VideoEdit", "Return", "BtnBack");
                    returnToMainActivity(true);
                    break;
                case R.id.btn_save:
                    ReportLogger.appendLog("VideoEditActivity:btn_save");
                    EventLogger.logEvent(this, "VideoEdit", "Save", "Save");
                    EventLogger.logSave(this, "VideoEdit", "Save", "Save");
                    // Save resets the purpose and the stored save state, remembers the position
                    // mode, and continues in the quality dialog.
                    transcodePurpose = 0;
                    Preferences.resetSaveState(this);
                    Preferences.setPositionMode(this, videoView.getPositionMode());
                    showQualityDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds a placeholder text item showing the default text and spanning the whole video, selects
     * it and opens the text editor in state 6.
     */
    private void showAddTextFragment() {
        Logger.log("VideoEditActivity", "showAddTextFragment");
        backupVideoState();
        backupItemStates();
        if (videoView.getPlayState() == 5) {
            videoView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }

        // Taps on the video are disabled while the text editor is open; cancelling or removing the
        // last item enables them again.
        videoView.setClickDisabled(true);
        setTextInputEnabled(true);
        TextItem textItem = new TextItem();
        textItem.setText(TextItem.getDefaultText(this));
        textItem.setContext(getApplicationContext());
        textItem.setLayoutWidth(itemView.getWidth());
        textItem.setLayoutHeight(itemView.getHeight());
        textItem.setStartTime(0);
        textItem.setEndTime(videoView.getVideoDuration());
        textItem.refreshLayout();
        textItem.setPlaceholder(true);
        textItem.setTextColor(getResources().getColor(R.color.text_input_default_color));
        ItemHolder.getInstance().addItem(textItem);
        ItemHolder.getInstance().selectItem(textItem);
        // Only text items stay visible while text is edited.
        ItemHolder.getInstance().setEmojiItemsVisible(false);
        ItemHolder.getInstance().setTextItemsVisible(true);
        ItemHolder.getInstance().updateItemSelection();
        textInputView.setText(TextItem.getDefaultText(this));
        showTextEditLayout();
        // These flags let cancelEdit remove the new item, and make applyEdit remove it while the
        // text is still the default.
        isNewTextItem = true;
        isDefaultText = true;
        editState = 6;
    }

    @Override
    public final void showAddEmojiFragment() {
        Logger.log("VideoEditActivity", "showAddEmojiFragment");
        backupVideoState();
        backupItemStates();
        if (videoView.getPlayState() == 5) {
            videoView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        // Taps on the video are disabled, items are unhighlighted and only emoji stay visible
        // before the base class opens the picker.
        videoView.setClickDisabled(true);
        ItemHolder.getInstance().setAllItemsHighlighted(false);
        ItemHolder.getInstance().setEmojiItemsVisible(true);
        ItemHolder.getInstance().setTextItemsVisible(false);
        super.showAddEmojiFragment();
    }

    /**
     * Opens the background color screen in state 2; switching to it turns any blur off and sets
     * the background to white (-1), which counts as a change to save.
     */
    private void showBackgroundEditLayout() {
        Logger.log("VideoEditActivity", "showBackgroundEditLayout");
        backupVideoState();
        editState = 2;
        showFragment(createFragment("BackgroundFragment"), "BackgroundFragment", R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);

        MaskItem maskItem = (MaskItem) ItemHolder.getInstance().maskItem;
        if (maskItem == null || maskItem != null && !maskItem.isMaskShapeEnabled()) {
            videoView.resetMask();
        }
        // Mode 7 is left for mode 1 here too, as on the blur screen.
        if (videoView.getPositionMode() == 7) {
            videoView.setPositionMode(1);
            videoView.updateTransform(false);
        }
        if (videoView.getBlurMode() != -1) {
            videoView.setBlurMode(-1);
            needSave = true;
            videoView.setBackgroundColor(-1);
        }
        updateWatermarkLayout();
    }

    @Override
    public final void cancelEdit(int opType) {
        // Computed before the switch, because cancelling blur calls showBackgroundEditLayout,
        // which changes editState to 2.
        boolean recoveredFromBlur = needsToolbarRestore && editState == 5;
        if (opType == -1 || opType == editState) {
            boolean showTimeAxis;
            switch (editState) {
                case 0: {
                    // The cut is restored only if the player is prepared, and the restored range
                    // is written back to the player.
                    if (videoView.isPrepared()) {
                        EventLogger.logEvent(this, "VideoEdit", "Cut", "Cancel");
                        restoreVideoState();
                        videoView.setCutRange(true, videoView.getStartTime(), videoView.getEndTime());
                    }
                    Fragment fragment = findFragment("ButtonFragment");
                    // The bottom buttons are enabled here as well, since they start disabled until
                    // the first cut screen closes.
                    if (fragment != null && fragment instanceof ButtonFragment) {
                        ((ButtonFragment) fragment).setButtonsEnabled(true);
                    }
                    removeFragment("CutFragment");
                    StepReporter.reportScreenOut("Cut");
                    showTimeAxis = false;
                    break;
                }
                case 1:
                    restoreVideoState();
                    videoView.setLooping(false);
                    videoView.setShowGrid(false);
                    removeFragment("PositionFragment");
                    EventLogger.logEvent(this, "VideoEdit", "Position", "Cancel");
                    showTimeAxis = false;
                    break;
                case 2:
                    EventLogger.logEvent(this, "VideoEdit", "Background", "Cancel");
                    restoreVideoState();
                    removeFragment("BackgroundFragment");
                    showTimeAxis = false;
                    break;
                case 3: {
                    restoreVideoState();
                    musicFilePath = backupMusicPath;
                    musicUri = backupMusicUri;
                    Logger.log("", "restoreMusicState mMusicFilePath=" + musicFilePath);
                    // With a previous track it is reloaded and its volumes and start time
                    // restored; with none, the music stops and only the video volume is restored.
                    if (backupMusicPath != null) {
                        loadMusic();
                        audioPlayer.setVolume(backupMusicVolume);
                        videoView.setVolume(backupVideoVolume);
                        audioPlayer.setStartTime(backupMusicStartTime);
                        videoView.restart();
                    } else {
                        videoView.setVolume(backupVideoVolume);
                        audioPlayer.stop();
                    }
                    musicEditLayout.setVisibility(View.GONE);
                    EventLogger.logEvent(this, "VideoEdit", "Music", "Cancel");
                    isMusicEditing = false;
                    StepReporter.reportScreenOut("Music_Edit");
                    showTimeAxis = false;
                    break;
                }
                case 5:
                    restoreVideoState();
                    removeFragment("BlurBackgroundFragment");
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "BlurBG/Cancel");
                    ReportLogger.appendLog("VideoEdit:BlurBg:cancel");
                    // Cancelling blur opened from the background screen reopens that screen
                    // instead of the toolbar.
                    if (needsToolbarRestore) {
                        showBackgroundEditLayout();
                    }
                    showTimeAxis = false;
                    break;
                case 6:
                    isTextStyleEditing = false;
                    // A text item added by showAddTextFragment is removed on cancel; an edited
                    // existing item only has its state restored.
                    if (isNewTextItem) {
                        ItemHolder.getInstance().removeItem(ItemHolder.getInstance().getCurrentTextItem());
                    }
                    restoreVideoState();
                    isNewTextItem = false;
                    removeFragment("TextFragment");
                    // With no text left and no add from the time axis, the main controls come
                    // back; otherwise the text time axis reopens with the current item selected.
                    if (ItemHolder.getInstance().textItems.size() <= 0 && !addingText) {
                        videoCtrlLayout.setVisibility(View.VISIBLE);
                        videoView.setClickDisabled(false);
                        setFragmentVisible("ButtonFragment", true);
                        itemView.selectable = true;
                        itemView.setSelectable(true);
                        showTimeAxis = false;
                    } else {
                        showTimeAxisFragment(ItemHolder.getInstance().getCurrentTextItem());
                        textAdapter.notifyDataSetChanged();
                        addingText = false;
                        itemView.selectable = false;
                        itemView.setSelectable(false);
                        showTimeAxis = true;
                    }
                    ItemHolder.getInstance().clearSelection();
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Text/Cancel");
                    ReportLogger.appendLog("VideoEdit:Text/Cancel/" + addingText);
                    showSoftKeyboard(false);
                    setTextPanelShown(false);
                    itemView.setEditMode(false);
                    itemView.invalidate();
                    break;
                case 7:
                    removeFragment("TimeAxisFragment");
                    restoreVideoState();
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                    videoView.pause();
                    setEditButtonsShown(true);
                    videoView.setClickDisabled(false);
                    itemView.selectable = true;
                    itemView.setSelectable(true);
                    ItemHolder.getInstance().clearSelection();
                    setFragmentVisible("ButtonFragment", true);
                    setFragmentVisible("ToolbarFragment", true);
                    itemView.invalidate();
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "TextAxis/Cancel");
                    ReportLogger.appendLog("VideoEdit:Text/Cancel");
                    itemView.setShowEditHandle(false);
                    itemView.setEditMode(false);
                    showTimeAxis = false;
                    break;
                case 8:
                    removeFragment("EmojiFragment");
                    setFragmentVisible("ButtonFragment", true);
                    setEditButtonsShown(true);
                    restoreVideoState();
                    // With emoji left the emoji time axis reopens; with none, the main controls
                    // come back.
                    if (ItemHolder.getInstance().emojiItems.size() > 0) {
                        showEmojiTimeAxisFragment(ItemHolder.getInstance().getCurrentEmojiItem());
                        emojiAdapter.notifyDataSetChanged();
                        itemView.selectable = false;
                        itemView.setSelectable(false);
                        showTimeAxis = true;
                    } else {
                        videoCtrlLayout.setVisibility(View.VISIBLE);
                        videoView.setClickDisabled(false);
                        setFragmentVisible("ButtonFragment", true);
                        itemView.selectable = true;
                        itemView.setSelectable(true);
                        showTimeAxis = false;
                    }
                    ItemHolder.getInstance().clearSelection();
                    itemView.setEditMode(false);
                    itemView.invalidate();
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Emoji/Cancel");
                    ReportLogger.appendLog("VideoEdit:Emoji/Cancel");
                    break;
                case 9:
                    restoreVideoState();
                    removeFragment("FrameFragment");
                    setFragmentVisible("ButtonFragment", true);
                    itemView.invalidate();
                    EventLogger.logEvent(this, "VideoEdit", "Edit", "Frame/Cancel");
                    ReportLogger.appendLog("VideoEdit:Frame/Cancel");
                    showTimeAxis = false;
                    break;
                default:
                    showTimeAxis = false;
                    break;
            }
            // After cancelling blur opened from the background screen the background screen stays
            // open, so only the flag is cleared; every other cancel resets the toolbar, buttons
            // and drag lock and sets editState to -1.
            if (!recoveredFromBlur) {
                setFragmentVisible("ToolbarFragment", true);
                setFragmentVisible("ButtonFragment", true);
                videoView.setDragLocked(false);
                editState = -1;
            } else {
                needsToolbarRestore = false;
            }
            // Returning to a time axis leaves editState at 7, the edit handle showing and the edit
            // buttons and toolbar hidden.
            if (showTimeAxis) {
                itemView.setShowEditHandle(true);
                setEditButtonsShown(false);
                setFragmentVisible("ToolbarFragment", false);
                editState = 7;
            }
        }
    }

    private void restoreVideoState() {
        Logger.log("VideoEditActivity",
                new StringBuilder("restoreVideoState=").append(videoStateBackup == null).toString());
        // Player state, transform, watermark and every item's own saved state are restored
        // together, only when a backup exists.
        if (videoStateBackup != null) {
            videoView.restoreState(videoStateBackup);
            videoView.updateTransform(false);
            updateWatermarkLayout();
            for (BaseItem item : ItemHolder.getInstance().items) {
                if (item != null) {
                    item.restoreState();
                }
            }
        }
    }

    /**
     * Saves the player into the shared bundle and every item into its own stored state; a later
     * call overwrites the earlier snapshot.
     */
    private void backupVideoState() {
        if (videoStateBackup == null) {
            videoStateBackup = new Bundle();
        }
        videoView.saveState(videoStateBackup);
        for (BaseItem item : ItemHolder.getInstance().items) {
            if (item != null) {
                item.saveState();
            }
        }
    }

    /**
     * Counts a landscape video as one extra quarter turn, so the result is true for landscape with
     * 0 or 2 user turns and for portrait with 1 or 3.
     */
    private boolean isVideoRotated() {
        int rotation = videoView.getUserRotation();
        return (videoView.getVideoWidth() > videoView.getVideoHeight() ? rotation + 1 : rotation) % 4 % 2 != 0;
    }

    protected final void startResultActivity(boolean isSaved, String outPath, VideoClipProperty transcodeProperty) {
        Intent result = new Intent();
        if (tempMusicPath != null) {
            result.putExtra("media temp music file path", tempMusicPath);
        }
        result.putExtra("media file path result", outPath);
        result.putExtra("media file mime type", "video/mp4");
        // The rotation sent is the file rotation plus the user quarter turns in degrees, e.g. 90 +
        // 1 x 90 = 180.
        int degree = videoInfo.getRotation() + videoView.getUserRotation() * 90;
        int duration = (videoView.getEndTime() - videoView.getStartTime()) / 1000;
        result.putExtra("media file rotation degree", degree);
        result.putExtra("media file duration time", duration);
        result.putExtra("media param info", transcodeProperty.toBundle());
        if (isSaved) {
            result.putExtra("media file is saved", true);
        }
        // The same keys saveState writes go along, so reopening the editor from the result page
        // can restore this session.
        Bundle bundle = new Bundle();
        saveState(bundle);
        result.putExtra("savedInstanceState", bundle);
        result.setClass(this, VideoResultActivity.class);
        // This activity finishes once the result page has been started.
        isOpeningResult = true;
        startActivity(result);
        finish();
    }

    /**
     * Fixes the output size and bit rate, then offers 720P, 640P, an optional recommended size
     * below 640 and a stored custom size, each with an estimated file size.
     */
    final void showQualityDialog() {
        videoView.pause();
        int customSize = Preferences.getPreferences(this).getInt("customVideoSize", 0);
        // A stored custom size above 1080 is ignored.
        if (customSize > 1080) {
            customSize = 0;
        }
        Dialog qualityChooseDialog = new Dialog(this);
        qualityChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qualityChooseDialog.setContentView(R.layout.choose_video_quality_dialog);
        qualityChooseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        qualityChooseDialog.show();

        LinearLayout customBtn = (LinearLayout) qualityChooseDialog.findViewById(R.id.btn_vq_custom);

        savedWidth = 640;
        savedHeight = 640;
        // In mode 7 the short side becomes 640 and the aspect is kept, turned for odd user
        // rotations: 1280x720 scales by 640/720 to about 1138x640, giving a bit rate near 3000 x
        // 1138 / 640 = 5334.
        if (videoView.getPositionMode() == 7) {
            int w = videoView.getVideoWidth();
            int h = videoView.getVideoHeight();
            double scale = 640.0 / Math.min(w, h);
            if (videoView.getUserRotation() % 2 == 0) {
                savedWidth = AppUtils.roundToEven(w * scale);
                savedHeight = AppUtils.roundToEven(h * scale);
            } else {
                savedWidth = AppUtils.roundToEven(h * scale);
                savedHeight = AppUtils.roundToEven(w * scale);
            }
        }
        bitRate = (int) (3000L * savedWidth * savedHeight / 640L / 640L);

        int phoneSize = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);

        View recommended = qualityChooseDialog.findViewById(R.id.btn_vq_recommended);
        View high = qualityChooseDialog.findViewById(R.id.btn_vq_high);
        qualityChooseDialog.findViewById(R.id.btn_vq_normal);
        int maxHWSize;
        // The hardware limit is 720 when the screen, a previously opened video or the decoder
        // reaches 640; otherwise it is the decoder's reported maximum.
        if (phoneSize >= 640 || Preferences.getMaxOpenedVideoSize(this) >= 640
                || (maxHWSize = VideoUtils.getMaxVideoResolution(this)) >= 640) {
            maxHWSize = 720;
        }

        int basicSize;
        if (videoView.getVideoWidth() > 0 && videoView.getVideoHeight() > 0) {
            float zoomMargin = videoView.getZoomMargin();
            int videoWidth = videoView.getVideoWidth();
            int videoHeight = videoView.getVideoHeight();
            // The suggested size starts from the longer side, the shorter one in mode 7, and
            // outside mode 7 grows by the zoom margin: 1280 with margin 0.1 gives 1280 / 0.8 =
            // 1600.
            int size = AppUtils.roundToEven((double) Math.max(videoWidth, videoHeight));
            if (videoView.getPositionMode() == 7) {
                size = AppUtils.roundToEven((double) Math.min(videoWidth, videoHeight));
            }
            if (videoView.getPositionMode() != 7 && zoomMargin <= 1.0F) {
                size = AppUtils.roundToEven(Math.max(videoWidth, videoHeight) / (1.0F - zoomMargin * 2.0F));
            }
            // A watermarked blur export always suggests 720; otherwise the suggestion is capped at
            // 720.
            if (watermarkEnabled && videoView.getBlurMode() != -1 && videoView.getPositionMode() != 7) {
                basicSize = 720;
            } else {
                basicSize = Math.min(720, size);
            }
        } else {
            basicSize = 720;
        }
        // Sizes from 480 up to 639 are lowered to 480 and the result is capped by the hardware
        // limit, so 600 gives 480 while 400 stays 400.
        maxVideoSize = Math.min(basicSize < 640 && basicSize >= 480 ? 480 : basicSize, maxHWSize);
        List<Integer> savedLookUp = new ArrayList<>();
        // A recommended size below 640 gets its own option; otherwise the 720 option carries the
        // recommended marks.
        if (maxVideoSize < 640) {
            setupQualityOption(qualityChooseDialog, maxVideoSize, R.id.btn_vq_recommended, R.id.size_recommended,
                    R.id.video_quality_recommended, 4);
            recommended.setVisibility(View.VISIBLE);
            ((TextView) qualityChooseDialog.findViewById(R.id.video_quality_recommended)).setText(maxVideoSize + "P");
            savedLookUp.add(Integer.valueOf(maxVideoSize));
            recommended.findViewById(R.id.sign_shareig).setVisibility(View.VISIBLE);
            high.findViewById(R.id.sign_shareig).setVisibility(View.GONE);
        } else {
            recommended.setVisibility(View.GONE);
            high.findViewById(R.id.sign_shareig).setVisibility(View.VISIBLE);
            high.findViewById(R.id.textview_recommend).setVisibility(View.VISIBLE);
        }
        setupQualityOption(qualityChooseDialog, 720, R.id.btn_vq_high, R.id.size_high, R.id.video_quality_high, 0);
        setupQualityOption(qualityChooseDialog, 640, R.id.btn_vq_normal, R.id.size_normal, R.id.video_quality_normal, 1);
        savedLookUp.add(Integer.valueOf(720));
        savedLookUp.add(Integer.valueOf(640));
        qualityChooseDialog.findViewById(R.id.btn_vq_customize)
                .setOnClickListener(new CustomizeSizeClickListener(this, qualityChooseDialog));
        // The custom option appears only for a stored size not already offered.
        if (customSize != 0 && !savedLookUp.contains(customSize)) {
            customBtn.setVisibility(View.VISIBLE);
            ((TextView) qualityChooseDialog.findViewById(R.id.video_quality_custom_title)).setText(customSize + "P");
            setupQualityOption(qualityChooseDialog, customSize, R.id.btn_vq_custom, R.id.size_custom,
                    R.id.video_quality_custom_title, 3);
        } else {
            customBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one option's title and estimated size and wires its click; it reads bitRate, so
     * showQualityDialog must set bitRate first.
     */
    private void setupQualityOption(Dialog qualityDialog, int size, int buttonId, int sizeTextId, int titleTextId, int qualityOption) {
        TextView qualityTextViewTitle = (TextView) qualityDialog.findViewById(titleTextId);
        TextView qualityTextViewSize = (TextView) qualityDialog.findViewById(sizeTextId);
        // The estimate scales the bit rate by the area ratio to 640 and adds 128 kbit/s audio: a
        // 60000 ms cut at bitRate 3000 and size 720 gives 60 x (3000 x 1.2656 + 128) / 1000 / 8,
        // shown as 29.4M.
        float sizeRatio = size / 640.0F;
        qualityTextViewTitle.setText(size + "P");
        qualityTextViewSize.setText(String.format("%.1fM", Float.valueOf(videoView.getCutDuration() * 0.001F
                * (bitRate * sizeRatio * sizeRatio + 128.0F) * 0.001F / 8.0F)));
        qualityDialog.findViewById(buttonId).setOnClickListener(
                new QualityChooseClickListener(this, size, qualityOption, sizeRatio, qualityDialog));
    }

    /**
     * Opens the built-in music list and the library button after pausing playback.
     */
    final void showChooseMusicDialog() {
        View view = null;
        StepReporter.reportScreenIn("Music_Choose_Dlg");
        videoView.pause();
        boolean isBreak;
        // Inflation is tried twice; if both fail the failure is reported, a banner ad is loaded
        // and no dialog opens.
        try {
            view = LayoutInflater.from(this).inflate(R.layout.choose_music_dialog, null);
            isBreak = false;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                view = LayoutInflater.from(this).inflate(R.layout.choose_music_dialog, null);
                isBreak = false;
            } catch (Exception f) {
                StepReporter.reportEvent("Music_Choose_Dlg_FailedToInit");
                f.printStackTrace();
                new BannerAdLoader(this).load();
                isBreak = true;
            }
        }
        if (!isBreak) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            ((TextView) dialog.findViewById(R.id.music_dlg_title_tv))
                    .setText(getResources().getString(R.string.app_name_for_action_bar)
                            + " "
                            + getResources().getString(R.string.music)
                            .substring(0, 1).toUpperCase()
                            + getResources().getString(R.string.music)
                            .substring(1).toLowerCase());
            ((TextView) dialog.findViewById(R.id.choose_music_library_tv))
                    .setText(getResources().getString(R.string.choose_music_from_library).toUpperCase());
            dialog.findViewById(R.id.icon_music_library);
            View chooseSilentTheme = dialog.findViewById(R.id.choose_silence_theme_layout);
            View chooseBlueDucks = dialog.findViewById(R.id.choose_blue_ducks_layout);
            View chooseHappyTimes = dialog.findViewById(R.id.choose_happy_times_layout);
            View chooseToTheSpace = dialog.findViewById(R.id.choose_to_the_space_layout);
            View chooseDownHomeRag = dialog.findViewById(R.id.choose_down_home_rag_layout);
            View chooseinstaShotTheme = dialog.findViewById(R.id.choose_instashot_theme_layout);
            View chooseALittleTrip = dialog.findViewById(R.id.choose_a_little_trip_layout);
            View chooseBattleNow = dialog.findViewById(R.id.choose_battle_now_layout);
            View chooseGoEasy = dialog.findViewById(R.id.choose_go_easy_layout);
            View chooseJourney = dialog.findViewById(R.id.choose_journey_layout);
            View chooseMemory = dialog.findViewById(R.id.choose_memory_layout);
            View chooseThisIsLife = dialog.findViewById(R.id.choose_this_is_life_layout);

            // One listener handles all rows and another all preview images; selectMusicStyle maps
            // both kinds of id to the same style index.
            AudioOptionClickListener musicBtnClick = new AudioOptionClickListener(this, dialog);

            chooseSilentTheme.setOnClickListener(musicBtnClick);
            chooseBlueDucks.setOnClickListener(musicBtnClick);
            chooseHappyTimes.setOnClickListener(musicBtnClick);
            chooseToTheSpace.setOnClickListener(musicBtnClick);
            chooseDownHomeRag.setOnClickListener(musicBtnClick);
            chooseinstaShotTheme.setOnClickListener(musicBtnClick);
            chooseALittleTrip.setOnClickListener(musicBtnClick);
            chooseBattleNow.setOnClickListener(musicBtnClick);
            chooseGoEasy.setOnClickListener(musicBtnClick);
            chooseJourney.setOnClickListener(musicBtnClick);
            chooseMemory.setOnClickListener(musicBtnClick);
            chooseThisIsLife.setOnClickListener(musicBtnClick);

            dialog.findViewById(R.id.btn_music_library).setOnClickListener(new SelectMusicClickListener(this, dialog));

            dialog.setOnDismissListener(new MusicDialogDismissListener(this));

            ImageView silentTheme = (ImageView) dialog.findViewById(R.id.choose_silence_theme_img);
            ImageView blueDucks = (ImageView) dialog.findViewById(R.id.choose_blue_ducks_img);
            ImageView happyTimes = (ImageView) dialog.findViewById(R.id.choose_happy_times_img);
            ImageView toTheSpace = (ImageView) dialog.findViewById(R.id.choose_to_the_space_img);
            ImageView downHomeRag = (ImageView) dialog.findViewById(R.id.choose_down_home_rag_img);
            ImageView instashotTheme = (ImageView) dialog.findViewById(R.id.choose_instashot_theme_img);
            ImageView aLittleTrip = (ImageView) dialog.findViewById(R.id.choose_a_little_trip_img);
            ImageView journey = (ImageView) dialog.findViewById(R.id.journey_img);
            ImageView goEasy = (ImageView) dialog.findViewById(R.id.go_easy_now_img);
            ImageView memory = (ImageView) dialog.findViewById(R.id.memory_img);
            ImageView battleNow = (ImageView) dialog.findViewById(R.id.choose_battle_now_img);
            ImageView thisIsLife = (ImageView) dialog.findViewById(R.id.this_is_life_img);

            MusicPlayClickListener onImageClick = new MusicPlayClickListener(this, silentTheme, happyTimes,
                    blueDucks, downHomeRag, instashotTheme, toTheSpace, aLittleTrip, journey, goEasy, memory,
                    battleNow, thisIsLife);

            silentTheme.setOnClickListener(onImageClick);
            blueDucks.setOnClickListener(onImageClick);
            happyTimes.setOnClickListener(onImageClick);
            toTheSpace.setOnClickListener(onImageClick);
            downHomeRag.setOnClickListener(onImageClick);
            instashotTheme.setOnClickListener(onImageClick);
            aLittleTrip.setOnClickListener(onImageClick);
            journey.setOnClickListener(onImageClick);
            goEasy.setOnClickListener(onImageClick);
            memory.setOnClickListener(onImageClick);
            battleNow.setOnClickListener(onImageClick);
            thisIsLife.setOnClickListener(onImageClick);
        }
    }

    /**
     * Opens the volume dialog with sliders for the video and music volume and a fade-out checkbox,
     * and starts looping playback before the dialog appears.
     */
    final void showMusicVolumeDialog() {
        StepReporter.reportScreenIn("Music_Volume_Dlg");

        videoView.setLooping(true);
        videoView.play();
        Dialog volumeDialog = new Dialog(this);
        volumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        volumeDialog.setContentView(R.layout.edit_music_volume_dialog);
        volumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            volumeDialog.show();
        }

        volumeDialog.setOnDismissListener(new VolumeDialogDismissListener(this));

        CheckBox fadeInOutCheckbox = (CheckBox) volumeDialog.findViewById(R.id.fade_out_checkbox);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fadeInOutCheckbox.setBackgroundResource(R.drawable.bg_common_btn_dark);
        }
        if (videoView.isFadeOutEnabled()) {
            fadeInOutCheckbox.setChecked(true);
        }
        volumeDialog.findViewById(R.id.fade_out_layout)
                .setOnClickListener(new FadeOutClickListener(this, volumeDialog));

        fadeInOutCheckbox.setOnCheckedChangeListener(new FadeOutCheckedListener(this));

        Button okBtn = (Button) volumeDialog.findViewById(R.id.btn_ok);
        AppUtils.setUpperCaseText(okBtn, this);
        okBtn.setOnClickListener(new VolumeOkListener(this, volumeDialog));

        Button cancelBtn = (Button) volumeDialog.findViewById(R.id.btn_cancel);
        AppUtils.setUpperCaseText(cancelBtn, this);
        cancelBtn.setOnClickListener(new VolumeCancelListener(this, volumeDialog));

        // Volumes are captured again here, separately from the music screen's backup.
        backupMusicVolume = audioPlayer.getVolume();
        backupVideoVolume = videoView.getVolume();
        videoVolumeIcon = (ImageView) volumeDialog.findViewById(R.id.icon_video_volume);
        musicVolumeIcon = (ImageView) volumeDialog.findViewById(R.id.icon_music_volume);

        updateVolumeIcons();

        // Volumes from 0 to 1 map to sliders from 0 to 100, so 0.75 shows as 75.
        SeekBar videoVolumeSeekBar = (SeekBar) volumeDialog.findViewById(R.id.video_volume_seekbar);
        videoVolumeSeekBar.setMax(100);
        videoVolumeSeekBar.setProgress((int) (backupVideoVolume * 100.0F));
        videoVolumeSeekBar.setOnSeekBarChangeListener(new OriginalVolumeSeekListener(this));

        SeekBar musicVolumeSeekBar = (SeekBar) volumeDialog.findViewById(R.id.music_volume_seekbar);
        musicVolumeSeekBar.setMax(100);
        musicVolumeSeekBar.setProgress((int) (backupMusicVolume * 100.0F));
        musicVolumeSeekBar.setOnSeekBarChangeListener(new MusicVolumeSeekListener(this));
    }

    /**
     * Does nothing unless both icon fields are set, which showMusicVolumeDialog does; a volume of
     * exactly 0 shows the muted icon.
     */
    final void updateVolumeIcons() {
        if (videoVolumeIcon != null && musicVolumeIcon != null) {
            if (videoView.getVolume() == 0.0F) {
                videoVolumeIcon.setImageResource(R.drawable.icon_volumeoff);
            } else {
                videoVolumeIcon.setImageResource(R.drawable.icon_volume);
            }
            if (audioPlayer.getVolume() == 0.0F) {
                musicVolumeIcon.setImageResource(R.drawable.icon_volumeoff);
            } else {
                musicVolumeIcon.setImageResource(R.drawable.icon_volume);
            }
        }
    }

    final void showMusicEditLayout() {
        // A screen report still open from an earlier visit is closed before a new one starts.
        if (isMusicEditing) {
            StepReporter.reportScreenOut("Music_Edit");
        }
        StepReporter.reportScreenIn("Music_Edit");
        isMusicEditing = true;
        // The layout is inflated from its ViewStub once and kept, because the stub leaves the view
        // hierarchy after it inflates.
        if (musicEditLayout == null) {
            musicEditLayout = ((ViewStub) findViewById(R.id.music_edit_layout)).inflate();
            View cancelBtn = musicEditLayout.findViewById(R.id.btn_cancel);
            View applyBtn = musicEditLayout.findViewById(R.id.btn_apply);
            cancelBtn.setOnClickListener(this);
            applyBtn.setOnClickListener(this);
            musicStartSeekBar = (SeekBar) musicEditLayout.findViewById(R.id.music_starttime_seekbar);
            musicStartSeekBar.setProgressDrawable(new MusicSeekBarDrawable(this, musicStartSeekBar));
            musicStartSeekBar.setOnSeekBarChangeListener(new MusicStartSeekListener(this));
            ImageButton deleteMusicBtn = (ImageButton) musicEditLayout.findViewById(R.id.delete_music_btn);
            ImageButton reselectMusicBtn = (ImageButton) musicEditLayout.findViewById(R.id.reselect_music_btn);
            ImageButton editVolumeBtn = (ImageButton) musicEditLayout.findViewById(R.id.edit_volume_btn);

            deleteMusicBtn.setOnClickListener(new DeleteMusicClickListener(this));
            reselectMusicBtn.setOnClickListener(new ReselectMusicListener(this));
            editVolumeBtn.setOnClickListener(new EditVolumeListener(this));
        }
        // The start seek bar's range is the music duration; the start time is read before setMax
        // and written back after it, then shown as progress.
        if (musicFilePath != null) {
            int oldStartTime = audioPlayer.getStartTime();
            musicStartSeekBar.setMax(audioPlayer.getDuration());
            audioPlayer.setStartTime(oldStartTime);
            musicStartSeekBar.setProgress(audioPlayer.getStartTime());
        }
        musicEditLayout.setVisibility(View.VISIBLE);
        setFragmentVisible("ButtonFragment", false);
        setFragmentVisible("ToolbarFragment", false);
        editState = 3;
    }

    /**
     * Shows the cut screen in pre-cut mode with the fit scale, the first time a video is ready; it
     * backs up the player and pauses it in state 0.
     */
    private void showCutFragment() {
        EventLogger.logEvent(this, "VideoEdit", "Edit", "Cut/GotoCut");
        StepReporter.reportScreenIn("Cut");
        EventLogger.logValueOnly(this, "Cut_In_Preview");
        StepReporter.reportScreenIn("CutPreview");

        setFragmentVisible("ToolbarFragment", false);
        VideoCutFragment cutFragment = new VideoCutFragment();
        cutFragment.enablePreCut();
        cutFragment.setScale(videoView.getFitScale());
        showFragment(cutFragment, "CutFragment", R.id.bottom_layout, true);

        backupVideoState();
        videoView.pause();
        editState = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ReportLogger.appendLog("VideoEditActivity:onActivityResult:");
        // A cancelled result is logged and nothing else happens.
        if (resultCode != RESULT_OK) {
            EventLogger.logEvent(this, "SelectMusicResult", "Cancelled", "NoUri");
        } else {
            switch (requestCode) {
                // Request 8193 returns a picked music URI; a URI that resolves to a local path is
                // applied at once, any other is handed to SelectMusicTask on its own thread behind
                // a progress.
                case 8193: {
                    Uri oldUri = musicUri;
                    String oldPath = musicFilePath;
                    // The old URI and path are kept so a failed load can put them back.
                    if (data != null && (musicUri = data.getData()) != null) {
                        Logger.log("VideoEditActivity", "onActivityResult MusicFilePath=" + musicFilePath + ",uri=" + musicUri.toString());
                        Uri uri = musicUri;
                        String filePath = AppUtils.getAudioPathFromUri(this, uri);
                        if (filePath != null) {
                            applySelectedMusic(filePath, oldUri, oldPath);
                            EventLogger.logEvent(this, "SelectMusicResult", "Success", "FileMusic");
                            break;
                        }
                        musicProcessFailed = false;
                        musicProcessThread = new Thread(new SelectMusicTask(this, uri, oldUri, oldPath));
                        musicProcessThread.start();
                        showProgress(getString(R.string.processing_progress_title), false);
                        break;
                    }
                    EventLogger.logEvent(this, "VideoEditActivity", "SelectMusicResult", "ReturnInvalidData");
                    break;
                }
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads the given file as music; success starts it from 0 at full volume with the video
     * restarted, while a null path or a failed load shows a toast and restores the previous music.
     */
    private void applySelectedMusic(String filePath, Uri oldUri, String oldPath) {
        if (filePath != null) {
            musicFilePath = filePath;
            musicUri = AppUtils.fileToUri(musicFilePath);
            EventLogger.logEvent(this, "LoadMusic", "Start", musicUri.toString());
            if (loadMusic()) {
                EventLogger.logEvent(this, "LoadMusic", "Success", musicUri.toString());
                audioPlayer.setStartTime(0);
                audioPlayer.setVolume(1.0F);
                videoView.setVolume(1.0F);
                videoView.restart();
                showMusicEditLayout();
                showMusicVolumeDialog();
                hideProgress();
                return;
            }
            EventLogger.logEvent(this, "LoadMusic", "Failed", musicUri.toString());
        }
        AppUtils.showToast(this, getString(R.string.open_music_failed_hint));
        EventLogger.logEvent(this, "VideoEditActivity", "OpenMusicFiled", musicFilePath);
        musicFilePath = oldPath;
        musicUri = oldUri;
        hideProgress();
    }

    /**
     * Returns the built-in style whose sound-folder path equals musicFilePath exactly, or null for
     * user music.
     */
    private String getMusicStyleName() {
        for (String styleName : MaskResources.musicStyleNames) {
            if ((AppUtils.getSoundDir(this) + "/" + styleName + ".mp3").equals(musicFilePath)) {
                return styleName;
            }
        }
        return null;
    }

    /**
     * Copies the style's .mp3 from assets into the sound folder only when storage is mounted, a
     * name is given and the file is not there yet.
     */
    private void copyMusicStyleFile(String styleName) {
        if (StorageUtils.isExternalStorageMounted() && styleName != null) {
            String musicPath = AppUtils.getSoundDir(this) + "/" + styleName + ".mp3";
            File styleFile = new File(musicPath);
            if (!styleFile.exists()) {
                StorageUtils.copyAsset(getAssets(), styleFile, styleName + ".mp3");
            }
        }
    }

    /**
     * Shows the watermark only with watermarkEnabled, a blur background and a position mode other
     * than 7; play state 5 hides the edit button, states 4 and 6 show it, and other states leave
     * it unchanged.
     */
    private void updateWatermarkLayout() {
        if (watermarkEnabled && videoView.getPositionMode() != 7 && videoView.getBlurMode() != -1) {
            PurchaseManager.checkPurchase(this);
            watermarkEnabled = true;
            if (videoView.getPlayState() == 5) {
                watermarkEditBtn.setVisibility(View.INVISIBLE);
                watermarkLayout.setVisibility(View.VISIBLE);
            } else if (videoView.getPlayState() == 4 || videoView.getPlayState() == 6) {
                watermarkEditBtn.setVisibility(View.VISIBLE);
                watermarkLayout.setVisibility(View.VISIBLE);
            }
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false and leaves the player unattached when the prepared track reports no positive
     * duration.
     */
    final boolean loadMusic() {
        audioPlayer.setDataSource(musicUri);
        audioPlayer.prepare();
        if (audioPlayer.getDuration() <= 0) {
            return false;
        }
        videoView.setAudioPlayer(audioPlayer);
        return true;
    }

    /**
     * Returns the cut bar of the cut screen when it is attached, otherwise null.
     */
    private VideoCutBar getCutBar() {
        VideoCutFragment cutFragment = (VideoCutFragment) getSupportFragmentManager().findFragmentByTag("CutFragment");
        return cutFragment != null ? cutFragment.getCutBar() : null;
    }

    /**
     * Saves only the items' states, not the player's.
     */
    private static void backupItemStates() {
        for (BaseItem item : ItemHolder.getInstance().items) {
            if (item != null) {
                item.saveState();
            }
        }
    }

    /**
     * Picking a solid color turns blur off; mode 7 is first switched to mode 1.
     */
    @Override
    public final void onColorSelected(int color) {
        if (videoView.getPositionMode() == 7) {
            videoView.setPositionMode(1);
            videoView.updateTransform(false);
        }
        videoView.setBlurMode(-1);
        videoView.setBackgroundColor(color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the counter stops any open-failed dialog that arrives after destruction.
        openFailCount = null;
        if (isMusicEditing) {
            StepReporter.reportScreenOut("Music_Edit");
        }
        TextItem busyItem = ItemHolder.getInstance().getCurrentTextItem();
        // A text item still being edited is removed when its text is empty or still the default.
        if (busyItem != null && editState == 6 && (busyItem.getText().equals("") || isDefaultText)) {
            ItemHolder.getInstance().removeItem(busyItem);
        }
        System.gc();
        // The cache monitor timer is stopped so it does not keep running after the screen is gone.
        cancelCacheTimer();
        Logger.log("", "VideoEdit::onDestroy");
        ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
        isDestroyed = true;
    }

    @Override
    public final void onCutRangeChanged(int type, int startTime, int endTime) {
        // Cut bar types 0 and 1 move the range from its start; every other type from its end.
        boolean fromStart = type == 0 || type == 1;
        videoView.setCutRange(fromStart, startTime, endTime);
    }

    @Override
    public final void onDragStart() {
        videoView.pause();
        videoCtrlLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onDragEnd() {
        videoCtrlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reacts to player state: -1 is a failed open, 2 disables the cut range, 3 is ready, and 4, 5
     * and 6 update the controls, watermark and time axis.
     */
    @Override
    public final void onStateChanged(int state, int detail, int extra, int errorCode) {
        Logger.log("", "onStateChanged:" + state);
        VideoCutBar cutBar = getCutBar();
        switch (state) {
            case -1:
                if (cutBar != null) {
                    cutBar.setRangeEnabled(Boolean.valueOf(false));
                }
                showOpenVideoFailedDialog(errorCode);
                EventLogger.logEvent(this, "VideoEditActivity", "OpenVideoFileFailed", errorCode + "_" + detail + "_");
                EventLogger.logEvent(this, "OpenVideoFileFailed", errorCode + "_" + detail + "_" + extra,
                        orgInputFilePath + "_" + orgUri.toString());
                // A failed player still counts as ready, so the loading progress can close.
                playerReady = true;
                hideProgressIfReady();
                break;
            case 2:
                if (cutBar != null) {
                    cutBar.setRangeEnabled(Boolean.valueOf(false));
                }
                break;
            case 3: {
                playerReady = true;
                loadSuccess = true;
                if (initSuccess && loadSuccess) {
                    StepReporter.reportEvent("LoadVideoSuccess");
                }
                EventLogger.logEvent(this, "loadVideo", Preferences.getVideoUriSource(this), "Success");
                hideProgressIfReady();
                // The largest short side opened so far is stored; showQualityDialog uses it to
                // choose the hardware size limit.
                int openedVideoSize = Preferences.getMaxOpenedVideoSize(this);
                int minSize = Math.min(videoView.getVideoWidth(), videoView.getVideoHeight());
                if (minSize > openedVideoSize && minSize > 0) {
                    Preferences.getPreferences(this).edit().putInt("maxOpenedVideoSize", minSize).commit();
                }
                // The first time the player is ready, the cut screen opens by itself.
                if (!isCutDlgShown) {
                    showCutFragment();
                    isCutDlgShown = true;
                }
                if (cutBar != null) {
                    cutBar.setRangeEnabled(Boolean.valueOf(true));
                }
                if (editState == 1) {
                    videoView.setLooping(true);
                    videoView.refreshFrame();
                }
                break;
            }
            case 4:
                // Controls stay hidden while text editing or a time axis is open.
                if (editState != 6 && editState != 7) {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                }
                gotoBeginBtn.setVisibility(View.VISIBLE);
                updateWatermarkLayout();
                updateTimeAxis(4);
                break;
            case 5:
                videoCtrlLayout.setVisibility(View.GONE);
                updateWatermarkLayout();
                updateTimeAxis(5);
                break;
            case 6:
                if (editState != 6 && editState != 7) {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                }
                gotoBeginBtn.setVisibility(View.INVISIBLE);
                updateWatermarkLayout();
                updateTimeAxis(6);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFragmentAttached(Fragment fragment) {
        // The position and cut screens are told whether the video counts as rotated; the cut bar
        // receives the full duration, the current range and whether the player is prepared.
        if (fragment.getTag().equals("PositionFragment")) {
            ((PositionFragment) fragment).setRotated(isVideoRotated());
        }
        if (fragment.getTag().equals("CutFragment")) {
            VideoCutBar cutBar = getCutBar();
            if (cutBar != null) {
                cutBar.setCutRange(videoView.getVideoDuration(), videoView.getStartTime(), videoView.getEndTime());
                cutBar.setRangeEnabled(Boolean.valueOf(videoView.isPrepared()));
            }
            ((VideoCutFragment) fragment).setHighlightFit(isVideoRotated());
        }
    }

    @Override
    public final void onZoomChanged(float scale, boolean fromUser) {
        if (videoView.getPositionMode() == 7) {
            videoView.setPositionMode(1);
        }
        zoomChanged = true;
        videoView.setScale(scale);
        videoView.updateTransform(true);
    }

    @Override
    public final void onPositionModeSelected(int mode) {
        if (mode == 3 || mode == 5 || mode == 4 || mode == 6) {
            // Rotated videos shift the position mode within the 3..6 range.
            int rotation = videoView.getUserRotation() % 4;
            // Each quarter turn steps the mode down by one and wraps from 3 to 6: mode 3 with one
            // turn becomes 6, and mode 5 with two turns becomes 3.
            while (rotation-- > 0) {
                if (--mode < 3) {
                    mode = 6;
                }
            }
        }
        videoView.setPositionMode(mode);
        // Dragging is locked in every mode except 7.
        videoView.setDragLocked(mode != 7);
        // Fill (2) takes the fill scale, as the cut screen's Full does; the other modes start at 1.
        videoView.setScale(mode == 2 ? videoView.getFitScale() : 1.0F);
        videoView.updateTransform(true);
        positionChanged = true;
        // A frame is reapplied after the position change.
        if (hasMaskItem()) {
            ((MaskItem) ItemHolder.getInstance().maskItem).reapply();
            itemView.invalidate();
        }
        updateWatermarkLayout();
    }

    @Override
    public final void onBlurModeSelected(int blurMode) {
        videoView.setBlurMode(blurMode);
        updateWatermarkLayout();
    }

    @Override
    public final void onAlignLineChanged(boolean horizontal, boolean vertical) {
        showAlignLines(horizontal, vertical);
    }

    @Override
    public final void onButtonSelected(int btnId) {
        // The keyboard button makes the text field focusable and opens the keyboard; the style and
        // font buttons take focus away and close it.
        switch (btnId) {
            case R.id.text_keyboard_btn:
                textInputView.setFocusable(true);
                textInputView.setFocusableInTouchMode(true);
                textInputView.requestFocus();
                showSoftKeyboard(true);
                break;
            case R.id.text_fontstyle_btn:
                textInputView.setFocusableInTouchMode(false);
                textInputView.setFocusable(false);
                showSoftKeyboard(false);
                break;
            case R.id.text_font_btn:
                textInputView.setFocusableInTouchMode(false);
                textInputView.setFocusable(false);
                showSoftKeyboard(false);
                break;
            default:
                break;
        }
        // Button 0 ends style editing; any other button opens the text panel.
        if (btnId == 0) {
            isTextStyleEditing = false;
            itemView.invalidate();
        } else {
            setTextPanelShown(true);
            isTextStyleEditing = true;
            itemView.invalidate();
        }
        this.selectedTextBtnId = btnId;
    }

    @Override
    public final void applyEdit(int opType) {
        ReportLogger.appendLog("VideoEditActivity:btn_apply:" + opType);
        if (opType == -1 || opType == editState) {
            boolean toEdit;
            switch (editState) {
                case 0: {
                    // A cut shorter than 500 ms shows a toast and leaves the cut screen open.
                    if (videoView.getEndTime() - videoView.getStartTime() < 500) {
                        AppUtils.showToast(this, getString(R.string.video_too_short_after_cut_hint));
                        return;
                    }
                    StepReporter.reportScreenOut("Cut");
                    // Text and emoji adapters take the new cut range, so their clips are measured
                    // against it.
                    if (textAdapter != null) {
                        textAdapter.setStartTime((long) videoView.getStartTime());
                        textAdapter.setEndTime(videoView.getEndTime());
                    }
                    if (emojiAdapter != null) {
                        emojiAdapter.setStartTime((long) videoView.getStartTime());
                        emojiAdapter.setEndTime(videoView.getEndTime());
                    }
                    EventLogger.logValue(this, "VideoEdit", "Apply", "Cut",
                            Long.valueOf(videoView.getEndTime() - videoView.getStartTime()));
                    VideoCutFragment cutFragment = (VideoCutFragment) findFragment("CutFragment");
                    // A fit mode changed on the cut screen is saved as the default position mode.
                    if (cutFragment != null && cutFragment.isFitModeChanged()) {
                        Preferences.setPositionMode(this, videoView.getPositionMode());
                    }
                    Fragment fragment = findFragment("ButtonFragment");
                    if (fragment != null && fragment instanceof ButtonFragment) {
                        ((ButtonFragment) fragment).setButtonsEnabled(true);
                    }
                    removeFragment("CutFragment");
                    toEdit = false;
                    break;
                }
                case 1:
                    removeFragment("PositionFragment");
                    videoView.setLooping(false);
                    videoView.setShowGrid(false);
                    EventLogger.logValue(this, "VideoEdit", "Apply", "Position", Long.valueOf(videoView.getPositionMode()));
                    toEdit = false;
                    break;
                case 2:
                    EventLogger.logEvent(this, "VideoEdit", "Apply",
                            "Background/" + String.format("#%06X", Integer.valueOf(videoView.getBgColor())));
                    removeFragment("BackgroundFragment");
                    // The chosen blur mode, -1 when a color was picked, becomes the saved default.
                    Preferences.setBlurMode(this, videoView.getBlurMode());
                    toEdit = false;
                    break;
                case 3:
                    isMusicEditing = false;
                    StepReporter.reportScreenOut("Music_Edit");
                    musicEditLayout.setVisibility(View.GONE);
                    EventLogger.logValue(this, "VideoEdit", "Apply", "MusicStartTime",
                            Long.valueOf(audioPlayer != null ? audioPlayer.getStartTime() : 0));
                    setFragmentVisible("ButtonFragment", true);
                    toEdit = false;
                    break;
                case 5:
                    removeFragment("BlurBackgroundFragment");
                    Preferences.setBlurMode(this, videoView.getBlurMode());
                    EventLogger.logEvent(this, "VideoEdit", "Apply", "VideoBlur");
                    toEdit = false;
                    break;
                case 6: {
                    isTextStyleEditing = false;
                    setFragmentVisible("ButtonFragment", true);
                    removeFragment("TextFragment");
                    setTextPanelShown(false);
                    String input = textProperty.getText().trim();
                    TextItem textItem = ItemHolder.getInstance().getCurrentTextItem();
                    // Non-empty, non-default text creates or updates the item with the current
                    // style; empty or default text removes the item and brings the main controls
                    // back.
                    if (!input.equals("") && !isDefaultText) {
                        applyTextProperty();
                        if (textItem == null) {
                            textItem = new TextItem();
                            textItem.setText(input);
                            textItem.setContext(getApplicationContext());
                            textItem.setLayoutWidth(itemView.getWidth());
                            textItem.setLayoutHeight(itemView.getHeight());
                            textItem.refreshLayout();
                            ItemHolder.getInstance().addItem(textItem);
                            ItemHolder.getInstance().selectItem(textItem);
                        } else {
                            textItem.setAlignment(textProperty.getAlignment());
                            textItem.setFontSize(textProperty.getFontSize());
                            textItem.setTypeface(Typeface.createFromAsset(getAssets(), textProperty.getFontPath()));
                            textItem.setFontPath(textProperty.getFontPath());
                            textItem.setTextColor(textProperty.getTextColor());
                            textItem.setText(input);
                            textItem.applyTextChanges();
                        }
                        // Unless the player is in state 6, a new or edited text item starts at the
                        // current playback position.
                        if (videoView.getPlayState() != 6) {
                            textItem.setStartTime(videoView.getCurrentPosition());
                            itemView.setCurrentTime(videoView.getCurrentPosition());
                        }
                    } else {
                        videoCtrlLayout.setVisibility(View.VISIBLE);
                        videoView.setClickDisabled(false);
                        itemView.selectable = true;
                        itemView.setSelectable(true);
                        ItemHolder.getInstance().removeItem(textItem);
                        textAdapter.notifyDataSetChanged();
                    }
                    showSoftKeyboard(false);
                    ReportLogger.appendLog("VideoEdit:Text:Apply");
                    needSave = true;
                    ItemHolder.getInstance().clearSelection();
                    // With text left or an add from the time axis, the text time axis opens in
                    // state 7; otherwise editing ends.
                    if (ItemHolder.getInstance().textItems.size() <= 0 && !addingText) {
                        toEdit = false;
                    } else {
                        itemView.selectable = false;
                        itemView.setSelectable(false);
                        isTextStyleEditing = true;
                        addingText = false;
                        showTimeAxisFragment(textItem);
                        toEdit = true;
                    }
                    itemView.invalidate();
                    EventLogger.logEvent(this, "VideoEdit", "Apply", "Text");
                    break;
                }
                case 7:
                    itemView.selectable = true;
                    itemView.setSelectable(true);
                    setEditButtonsShown(true);
                    if (videoView.getPlayState() != 5) {
                        videoCtrlLayout.setVisibility(View.VISIBLE);
                    }
                    videoView.setClickDisabled(false);
                    ItemHolder.getInstance().clearSelection();
                    setFragmentVisible("ButtonFragment", true);
                    removeFragment("TimeAxisFragment");
                    itemView.invalidate();
                    EventLogger.logEvent(this, "VideoEdit", "Apply", "TextTimeAxis");
                    toEdit = false;
                    break;
                case 8: {
                    setFragmentVisible("ButtonFragment", true);
                    removeFragment("EmojiFragment");
                    setEditButtonsShown(true);
                    ItemHolder.getInstance().clearSelection();
                    itemView.selectable = true;
                    itemView.setSelectable(true);
                    itemView.setEditMode(false);
                    EmojiItem emojiItem = ItemHolder.getInstance().getCurrentEmojiItem();
                    // With emoji left the emoji time axis opens in state 7; otherwise the main
                    // controls come back.
                    if (ItemHolder.getInstance().emojiItems.size() > 0) {
                        itemView.selectable = false;
                        itemView.setSelectable(false);
                        isTextStyleEditing = true;
                        showEmojiTimeAxisFragment(emojiItem);
                        toEdit = true;
                    } else {
                        videoCtrlLayout.setVisibility(View.VISIBLE);
                        videoView.setClickDisabled(false);
                        toEdit = false;
                    }
                    itemView.invalidate();
                    EventLogger.logEvent(this, "VideoEdit", "Apply", "Emoji");
                    break;
                }
                case 9:
                    // The frame chosen on the frame screen is applied to the player.
                    videoView.applyFrame();
                    setFragmentVisible("ButtonFragment", true);
                    removeFragment("FrameFragment");
                    EventLogger.logEvent(this, "VideoEdit", "Apply", "Frame");
                    ReportLogger.appendLog("VideoEdit:Frame:Apply");
                    toEdit = false;
                    break;
                default:
                    toEdit = false;
                    break;
            }
            // Ending the edit hides the item edit handle and shows the toolbar; drag lock is
            // released and needSave is set in every applied case.
            if (!toEdit) {
                itemView.setShowEditHandle(false);
                setFragmentVisible("ToolbarFragment", true);
                editState = -1;
            }
            videoView.setDragLocked(false);
            needSave = true;
        }
    }

    @Override
    public final void initItemView() {
        Logger.log("VideoEditActivity", "initItemView");
        // Creates the overlay view for text, emoji and frames once and adds it to the preview if
        // it is not there yet.
        AppUtils.roundToEven((double) Math.min(screenWidth, screenHeight));
        if (itemView == null) {
            if (itemView == null) {
                itemView = new ItemEditView(this);
                itemView.loadIcons();
                itemView.selectable = true;
                itemView.setId(R.id.preview_layout_id);
                itemView.setItemListener((ItemEditView.ItemActionListener) this);
            }
            if (previewLayout.findViewById(R.id.preview_layout_id) == null) {
                previewLayout.addView(itemView);
                // Controls and watermark are brought to the front again so the overlay view does
                // not cover them.
                videoCtrlLayout.bringToFront();
                watermarkLayout.bringToFront();
            }
            itemView.invalidate();
        }
    }

    /**
     * Opens the text editor on the selected existing item in state 6 with the keyboard tab active.
     */
    public final void showKeyboardOnDoubleClick() {
        Logger.log("VideoEditActivity", "showKeyboardOnDoubleClick");
        backupItemStates();
        setTextInputEnabled(true);
        showTextEditLayout();
        editState = 6;
        isNewTextItem = false;
        isDefaultText = false;
        TextFragment textFragment = (TextFragment) findFragment("TextFragment");
        if (textFragment != null) {
            textFragment.selectKeyboard();
        }
    }

    @Override
    public final void onTextEditRequested() {
        backupItemStates();
        showTextEditLayout();
    }

    @Override
    public final void showTextFragment() {
        Logger.log("VideoEditActivity", "showTextFragment");
        backupItemStates();
        backupVideoState();
        showTextEditLayout();
        editState = 7;
        isNewTextItem = false;
        isDefaultText = false;
    }

    /**
     * Opens the text time axis in state 7: pauses playback, hides controls and emoji, highlights
     * items and optionally selects the given clip.
     */
    private void showTimeAxisFragment(TextItem item) {
        Logger.log("VideoEditActivity", "showTimeAxisFragment");
        backupVideoState();
        backupItemStates();
        if (videoView.getPlayState() == 5) {
            videoView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        setEditButtonsShown(false);
        videoView.setClickDisabled(true);
        editState = 7;
        ItemHolder.getInstance().setAllItemsHighlighted(true);
        ItemHolder.getInstance().setEmojiItemsVisible(false);
        ItemHolder.getInstance().setTextItemsVisible(true);
        TimeAxisRangeFragment timeAxisRangeFragment = new TimeAxisRangeFragment();
        timeAxisRangeFragment.setColorFilter(getResources().getColor(R.color.video_text_add_text_btn_color));
        timeAxisRangeFragment.setAdapter(textAdapter);
        showFragment(timeAxisRangeFragment, "TimeAxisFragment", R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);
        itemView.setShowEditHandle(true);
        itemView.setEditMode(true);
        timeAxisRangeFragment.selectClip(item);
    }

    /**
     * Same as the text time axis but for emoji, with a fixed color and no edit handle.
     */
    private void showEmojiTimeAxisFragment(EmojiItem item) {
        Logger.log("VideoEditActivity", "showEmojiTimeAxisFragment");
        backupVideoState();
        backupItemStates();
        if (videoView.getPlayState() == 5) {
            videoView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        setEditButtonsShown(false);
        videoView.setClickDisabled(true);
        editState = 7;
        ItemHolder.getInstance().setAllItemsHighlighted(true);
        ItemHolder.getInstance().setEmojiItemsVisible(true);
        ItemHolder.getInstance().setTextItemsVisible(false);
        TimeAxisRangeFragment timeAxisRangeFragment = new TimeAxisRangeFragment();
        timeAxisRangeFragment.setColorFilter(Color.rgb(77, 66, 214));
        timeAxisRangeFragment.setAdapter(emojiAdapter);
        showFragment(timeAxisRangeFragment, "TimeAxisFragment", R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);
        itemView.setShowEditHandle(false);
        itemView.setEditMode(true);
        timeAxisRangeFragment.selectClip(item);
    }

    @Override
    public final void onRangeChanged(int axisType, int rangeOP, int itemIndex, long leftValue, long rightValue) {
        // Playback pauses unless the player is already in state 4.
        if (videoView.getPlayState() != 4) {
            videoView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        // Axis 2 is text and axis 1 emoji; an index outside the matching list is ignored.
        if (axisType == 2 && itemIndex >= 0 && itemIndex < ItemHolder.getInstance().textItems.size()
                || axisType == 1 && itemIndex >= 0 && itemIndex < ItemHolder.getInstance().emojiItems.size()) {
            ItemHolder.getInstance().clearSelection();
            TimedItem item;
            if (axisType == 2) {
                item = (TimedItem) ItemHolder.getInstance().textItems.get(itemIndex);
            } else {
                if (axisType != 1) {
                    return;
                }
                item = (TimedItem) ItemHolder.getInstance().emojiItems.get(itemIndex);
            }
            int offset;
            if (item != null) {
                ItemHolder.getInstance().bringItemToFront(item);
                ItemHolder.getInstance().clearSelection();
                ItemHolder.getInstance().selectItem(item);
                // rangeOP 0 moves the start, 1 moves both ends and 2 moves the end; the player
                // seeks to the moved edge, e.g. dragging an end to 8000 seeks to 8000.
                if (rangeOP == 0) {
                    offset = (int) leftValue;
                    item.setStartTime((int) leftValue);
                } else if (rangeOP == 1) {
                    offset = (int) leftValue;
                    item.setStartTime((int) leftValue);
                    item.setEndTime((int) rightValue);
                } else if (rangeOP == 2) {
                    offset = (int) rightValue;
                    item.setEndTime((int) rightValue);
                } else {
                    offset = 0;
                }
            } else {
                offset = 0;
            }
            videoView.seekTo(offset);
        }
    }

    /**
     * Delete asks first; a text item double tapped or its edit handle opens the keyboard on it
     * (12289, 12291); another item selected is picked on the time axis too (12290).
     */
    @Override
    public final void onDeleteClicked(BaseItem baseItem) {
        // The item view is told the delete confirm dialog is up; EditDialogClickListener handles
        // the answer.
        itemView.deleteDialogShowing = true;
        DialogFactory.showDeleteTextConfirmDialog(this, new EditDialogClickListener(this));
    }

    @Override
    public final void onItemSwitched(BaseItem prev, BaseItem next) {
        handler.sendEmptyMessage(12290);
    }

    @Override
    public final void onEditClicked(BaseItem baseItem) {
        if (baseItem instanceof TextItem) {
            handler.sendEmptyMessage(12291);
        }
    }

    @Override
    public final void onItemDoubleTapped(BaseItem baseItem) {
        if (baseItem instanceof TextItem) {
            handler.sendEmptyMessage(12289);
        }
    }

    @Override
    public final void onItemLongPressed(BaseItem baseItem) {
        itemView.invalidate();
    }

    @Override
    public final void onEmptyAreaTapped(BaseItem baseItem) {
        // Tapping empty space clears the selection except while the text editor is open.
        if (editState != 6) {
            ItemHolder.getInstance().clearSelection();
        }
        itemView.invalidate();
    }

    /**
     * Selecting a clip on a time axis brings it to the front, seeks to its start and selects it.
     */
    @Override
    public final void onItemSelected(int axisType, int itemIndex) {
        if (videoView.getPlayState() != 4) {
            videoView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        List<BaseItem> items;
        if (axisType == 2) {
            items = ItemHolder.getInstance().textItems;
        } else {
            if (axisType != 1) {
                return;
            }
            items = ItemHolder.getInstance().emojiItems;
        }
        if (items != null && itemIndex >= 0 && itemIndex < items.size()) {
            ItemHolder.getInstance().clearSelection();
            TimedItem selectedItem = (TimedItem) items.get(itemIndex);
            ItemHolder.getInstance().bringItemToFront(selectedItem);
            videoView.seekTo(selectedItem.getStartTime());
            ItemHolder.getInstance().selectItem(selectedItem);
            itemView.invalidate();
        }
    }

    private void updateTimeAxis(int showOption) {
        TimeAxisRangeFragment fragment = (TimeAxisRangeFragment) findFragment("TimeAxisFragment");
        if (fragment != null) {
            fragment.setPlayState(showOption);
        }
    }

    /**
     * Replay restarts the video and clears the selection in both adapters and on the preview.
     */
    @Override
    public final void onReplay() {
        if (videoView != null) {
            videoView.restart();
        }
        if (textAdapter != null) {
            textAdapter.setSelectedPosition(-1);
            textAdapter.notifyDataSetChanged();
        }
        if (emojiAdapter != null) {
            emojiAdapter.setSelectedPosition(-1);
            emojiAdapter.notifyDataSetChanged();
        }
        if (ItemHolder.getInstance().selectedIndex != -1) {
            ItemHolder.getInstance().clearSelection();
            itemView.invalidate();
        }
    }

    @Override
    public final void onPlayToggle() {
        // State 5 pauses; states 4 and 6 play, starting from a selected text item's start, or in
        // state 6 from the cut start with the music reset to 0.
        int status = videoView.getPlayState();
        if (status == 5) {
            videoView.pause();
        } else if (status == 4 || status == 6) {
            TextItem selectedItem = ItemHolder.getInstance().getCurrentTextItem();
            if (selectedItem != null && selectedItem instanceof TextItem) {
                ItemHolder.getInstance().clearSelection();
                videoView.seekTo(selectedItem.getStartTime());
            } else if (status == 6) {
                videoView.seekTo(videoView.getStartTime());
                AudioPlayer track = videoView.getAudioPlayer();
                if (track != null) {
                    track.onProgressChanged(0);
                }
            }
            videoView.play();
        }
        if (ItemHolder.getInstance().selectedIndex != -1) {
            ItemHolder.getInstance().clearSelection();
            itemView.invalidate();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onItemDoubleTapped(int axisType, int itemIndex) {
        // Double tapping a text clip on the time axis opens the keyboard editor on it and marks
        // the edit as coming from the time axis.
        if (axisType == 2 && itemIndex >= 0 && itemIndex < ItemHolder.getInstance().textItems.size()) {
            ItemHolder.getInstance().clearSelection();
            ItemHolder.getInstance().selectItem(ItemHolder.getInstance().textItems.get(itemIndex));
            showKeyboardOnDoubleClick();
            addingText = true;
            itemView.invalidate();
        }
    }

    @Override
    public final void onAddItem(int axisType) {
        // Axis 2 adds text and axis 1 adds emoji; other values do nothing.
        if (axisType == 2) {
            EventLogger.logEvent(this, "VideoEdit", "Edit", "AddText");
            ReportLogger.appendLog("VideoEdit:AddText");
            addingText = true;
            showAddTextFragment();
        } else if (axisType == 1) {
            EventLogger.logEvent(this, "VideoEdit", "Edit", "AddEmoji");
            ReportLogger.appendLog("VideoEdit:AddEmoji");
            showAddEmojiFragment();
            itemView.invalidate();
        }
    }

    @Override
    protected final void onEmojiAdded(EmojiItem item) {
        super.onEmojiAdded(item);
        // Unless the player is in state 6, a new emoji starts at the current playback position.
        if (item != null && videoView.getPlayState() != 6) {
            item.setStartTime(videoView.getCurrentPosition());
            itemView.setCurrentTime(videoView.getCurrentPosition());
        }
    }

    @Override
    public final void onPositionChanged(long position) {
        if (itemView != null) {
            itemView.setCurrentTime((int) position);
            itemView.invalidate();
        }
    }

    @Override
    public final RectF getClipRect() {
        // The overlay view is clipped to the video's display rectangle only in mode 7.
        return videoView.getPositionMode() == 7 ? videoView.getDisplayRect() : null;
    }

    private boolean hasMaskItem() {
        return ItemHolder.getInstance().maskItem != null && itemView != null;
    }

    @Override
    public final void onBlurBitmapReady(Bitmap blurBitmap, int fillColor) {
        if (hasMaskItem()) {
            MaskItem maskItem = (MaskItem) ItemHolder.getInstance().maskItem;
            // A valid blur bitmap fills the frame; otherwise the frame takes the fill color.
            if (ImageUtils.isBitmapValid(blurBitmap)) {
                maskItem.setFrameBitmap(blurBitmap);
            } else {
                maskItem.setBackgroundColor(fillColor);
            }
            itemView.invalidate();
        }
    }

    @Override
    public final void onFrameSizeChanged(int index, float sizeValue) {
        if (hasMaskItem()) {
            MaskItem maskItem = (MaskItem) ItemHolder.getInstance().maskItem;
            maskItem.setMaskScale(sizeValue);
            maskItem.applyMaskShape(index);
            // A frame shape forces fill mode 2 at fit scale times the frame size, e.g. fit 1.5 and
            // size 0.8 give 1.2, unless the mode is already 1 or 2 and the scale already matches
            // within 1e-05.
            if (index > 0) {
                if (videoView.getPositionMode() != 2 && videoView.getPositionMode() != 1
                        || Math.abs(maskItem.getMaskScale() * videoView.getFitScale() - videoView.getScale()) > 1e-05) {
                    videoView.setPositionMode(2);
                    videoView.setScale(videoView.getFitScale() * sizeValue);
                    videoView.updateTransform(true);
                }
            } else {
                // Removing the frame restores the previous position mode, at fit scale times size
                // for mode 2 and scale 1 otherwise.
                int positionMode = videoView.getLastPositionMode();
                videoView.setPositionMode(positionMode);
                if (positionMode == 2) {
                    videoView.setScale(videoView.getFitScale() * sizeValue);
                } else {
                    videoView.setScale(1.0F);
                }
                videoView.updateTransform(true);
            }
            itemView.invalidate();
        }
    }

    /**
     * Offers the key to the cut or emoji screen; a missing fragment or any error returns false.
     */
    private boolean dispatchKeyToFragment(int keyCode) {
        try {
            KeyEventHandler fragment = null;
            if (editState == 0) {
                fragment = (KeyEventHandler) findFragment("CutFragment");
            } else if (editState == 8) {
                fragment = (KeyEventHandler) findFragment("EmojiFragment");
            }
            if (fragment != null) {
                return fragment.onKeyDown(keyCode);
            }
        } catch (Throwable t) {
        }
        return false;
    }

    private void showOpenVideoFailedDialog(int errorCode) {
        // Only the first failure shows the report dialog, and nothing shows after onDestroy has
        // nulled the counter.
        if (openFailCount != null && openFailCount.addAndGet(1) <= 1) {
            DialogFactory.showReportErrorDialog(this, getString(R.string.open_video_failed_hint), errorCode,
                    new DialogListenerProvider(this));
        }
    }

    /**
     * Shows a message for a failed save: a missing video or music file each get their own text, no
     * space shows nothing here because saveVideo already posted its dialog, and every other code
     * shows the generic failure and ends the save with 101.
     */
    static void onSaveFailed(VideoEditActivity activity, int errorCode) {
        switch (errorCode) {
            case 4357:
                DialogFactory.showOnUiThread(activity, false,
                        activity.getString(R.string.original_video_not_found), errorCode);
                EventLogger.logEvent(activity, "VideoSaveResult", Preferences.getVideoUriSource(activity), "FailedVideoNotFound");
                StepReporter.reportEvent("SaveVideoVideoNotFound");
                break;
            case 4358:
                DialogFactory.showOnUiThread(activity, false,
                        activity.getString(R.string.original_music_not_found), errorCode);
                EventLogger.logEvent(activity, "VideoSaveResult", Preferences.getVideoUriSource(activity), "FailedMusicNotFound");
                StepReporter.reportEvent("SaveVideoFailedMusicNotFound");
                break;
            case 4868:
                StepReporter.reportEvent("SaveVideoFailedNoSpace");
                EventLogger.logEvent(activity, "VideoSaveResult", Preferences.getVideoUriSource(activity), "FailedNoSpace");
                break;
            default:
                DialogFactory.showOnUiThread(activity, true,
                        activity.getString(R.string.video_convert_failed_hint2), errorCode);
                activity.onSaveVideoFinished(101);
                break;
        }
    }

    /**
     * Checks storage, then releases the player and stops the music before logging the used
     * features and starting SaveVideoController on a new thread; without storage permission
     * nothing happens here.
     */
    static void startSave(VideoEditActivity activity) {
        int blurIndex = 0;
        if (!StorageUtils.isExternalStorageMounted()) {
            DialogFactory.showOnUiThread(activity, false,
                    activity.getString(R.string.sd_card_not_mounted_hint), 4869);
            EventLogger.logEvent(activity, "VideoEditActivity", "SaveVideo", "SDCardNotMounted");
        } else if (AppUtils.checkStoragePermission(activity)) {
            activity.videoView.release();
            activity.audioPlayer.stop();
            if (activity.videoView.isFlipHorizontal() || activity.videoView.isFlipVertical()) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Flip");
            }
            if (activity.videoView.getUserRotation() != 0) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Rotate");
            }
            if (activity.videoView.getBgColor() != -1) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Background");
            }
            // A cut is counted when the cut duration minus one differs from the full video
            // duration.
            if (activity.videoView.getCutDuration() - 1 != activity.videoView.getVideoDuration()) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Cut");
            }
            if (activity.zoomChanged) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "ZoomIn");
            }
            if (activity.positionChanged) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature",
                        "Position/" + activity.videoView.getPositionMode());
            }
            if (activity.musicUri != null && activity.musicFilePath != null) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Music");
                String matchedStyle = null;
                for (String styleName : MaskResources.musicStyleNames) {
                    if (activity.musicFilePath.contains(styleName)) {
                        matchedStyle = styleName;
                        break;
                    }
                }
                if (matchedStyle != null) {
                    EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Music/Style-Inshot-" + matchedStyle);
                } else {
                    EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Music/Style-Userself");
                }
            }
            if (activity.videoView.getBlurMode() != -1) {
                StringBuilder builder = new StringBuilder("BlurBg/");
                // Blur modes are renumbered for reporting: 0 to 5, 1 to 4, 2 to 1, 3 to 2, 4 to 3;
                // others report 0.
                switch (activity.videoView.getBlurMode()) {
                    case 0:
                        blurIndex = 5;
                        break;
                    case 1:
                        blurIndex = 4;
                        break;
                    case 2:
                        blurIndex = 1;
                        break;
                    case 3:
                        blurIndex = 2;
                        break;
                    case 4:
                        blurIndex = 3;
                        break;
                    default:
                        break;
                }
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", builder.append(blurIndex).toString());
            }
            if (activity.watermarkEnabled && activity.videoView.getBlurMode() != -1 && activity.videoView.getPositionMode() != 7) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Watermark");
            }
            if (ItemHolder.getInstance().textItems.size() > 0) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature",
                        "Text/" + ItemHolder.getInstance().textItems.size());
            }
            if (ItemHolder.getInstance().emojiItems.size() != 0) {
                EventLogger.logEvent(activity, "VideoEditActivity", "SaveFeature", "Emoji");
            }
            VideoSaveReporter.reportSaveStart();
            Preferences.setSaveVideoAppVersion(activity, AppUtils.getAppVersionCode(activity));
            // Whether the saved video has text is stored in Preferences before the export starts.
            if (ItemHolder.getInstance().textItems.size() > 0) {
                Preferences.getPreferences(activity).edit().putBoolean("saveVideoWithText", true).commit();
            } else {
                Preferences.getPreferences(activity).edit().remove("saveVideoWithText").commit();
            }
            if (activity.videoSize >= 1080) {
                EventLogger.logEvent(activity, "SaveVideo", activity.videoSize + "P", Build.MODEL);
            }
            new Thread(new SaveVideoController(activity)).start();
        }
    }

    /**
     * Runs messages on the UI thread; it holds the activity weakly, so a message arriving after
     * the activity is gone does nothing.
     */
    private static final class PreviewMessageHandler extends Handler {
        public WeakReference<VideoEditActivity> activityRef;

        public PreviewMessageHandler(VideoEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            VideoEditActivity activity = activityRef.get();
            if (activity != null) {
                Logger.log("", "VideoEdit handleMessage:" + msg.what);
                switch (msg.what) {
                    case 2:
                        VideoEditActivity.buildLogMessage(activity, (String) msg.obj, msg.arg1 > 0, msg.arg2 > 0);
                        break;
                    // 8195 shares the saved video when arg1 is 1 and opens it otherwise, then
                    // shows the return-to-app tip.
                    case 8195:
                        if (msg.arg1 == 1) {
                            AppUtils.shareFile(activity, activity.savedVideoPath, "video/mp4");
                        } else {
                            AppUtils.openFile(activity, activity.savedVideoPath, "video/mp4");
                        }
                        AppUtils.showToast(activity, activity.getString(R.string.returnapp_tip));
                        break;
                    // 8196 releases the player and stops the music; 8197 prepares the player
                    // again.
                    case 8196:
                        if (activity.videoView != null) {
                            activity.videoView.release();
                        }
                        if (activity.audioPlayer != null) {
                            activity.audioPlayer.stop();
                        }
                        break;
                    case 8197:
                        if (activity.videoView != null) {
                            activity.videoView.prepare();
                        }
                        break;
                    case 8199:
                        VideoEditActivity.onVideoInfoLoaded(activity, msg.arg1);
                        break;
                    // 12288 cancels the text editor; an open time axis refreshes its list, and
                    // otherwise an add from the time axis reopens the text time axis.
                    case 12288: {
                        activity.cancelEdit(6);
                        TimeAxisRangeFragment timeAxisFragment = (TimeAxisRangeFragment) activity.findFragment("TimeAxisFragment");
                        if (timeAxisFragment != null) {
                            BaseAdapter adapter = timeAxisFragment.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            timeAxisFragment.updateListHeight();
                            break;
                        }
                        if (activity.addingText) {
                            activity.addingText = false;
                            VideoEditActivity.showTextTimeAxis(activity);
                            activity.itemView.selectable = false;
                            activity.itemView.setSelectable(false);
                        }
                        break;
                    }
                    // Double tapping a text item or its edit handle both open the keyboard editor.
                    case 12289:
                    case 12291:
                        activity.addingText = true;
                        activity.showKeyboardOnDoubleClick();
                        break;
                    // Switching items selects the new clip on the time axis, pauses unless in
                    // state 4, and seeks to its start.
                    case 12290: {
                        TimedItem timedItem = (TimedItem) ItemHolder.getInstance().getCurrentItem();
                        TimeAxisRangeFragment timeAxisFragment = (TimeAxisRangeFragment) activity.findFragment("TimeAxisFragment");
                        if (timeAxisFragment != null) {
                            timeAxisFragment.selectClip(timedItem);
                        }
                        if (activity.videoView.getPlayState() != 4) {
                            activity.videoView.pause();
                        }
                        if (timedItem != null) {
                            activity.videoView.seekTo(timedItem.getStartTime());
                            activity.itemView.invalidate();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
