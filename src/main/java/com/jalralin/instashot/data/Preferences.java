package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jalralin.dialog.SerializeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's settings and counters, in the default SharedPreferences. Each value has one key;
 * callers that read or write a key directly through getPreferences use the same names as here.
 */
public final class Preferences {
    /**
     * The folder under external storage that holds saved files and the hidden work folders
     * (.log, .crash, .sound, .cache, .image) until the user picks another one in settings.
     */
    static final String DEFAULT_SAVE_FOLDER = "VideoStar";

    /**
     * Only static accessors; the private constructor keeps instances out.
     */
    private Preferences() {
    }

    /**
     * Every key of this class lives in this one default file, so renaming a key here leaves the
     * stored value behind under the old name.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Storage

    /**
     * The save folder, also the parent of the app's hidden work folders.
     */
    public static String getSavePath(Context context) {
        // The default is rebuilt from the external storage root on each call; a stored savePath
        // always wins over it.
        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DEFAULT_SAVE_FOLDER;
        return getPreferences(context).getString("savePath", defaultPath);
    }

    public static String getSaveFolderName(Context context) {
        // Only the last path segment, so the default gives "VideoStar".
        return new File(getSavePath(context)).getName();
    }

    // Install and user

    /**
     * Empty until the first start stores a random uuid.
     */
    public static String getUuid(Context context) {
        return getPreferences(context).getString("uuid", "");
    }

    public static void setInstallVersion(Context context, int versionCode) {
        // commit() writes synchronously, as do all setters here, so the value is on disk when the
        // call returns, and the calling thread waits for the write.
        getPreferences(context).edit().putInt("NewUserVersion", versionCode).commit();
    }

    public static boolean isNewUser(Context context) {
        // Reads false until setNewUser stores a value.
        return getPreferences(context).getBoolean("isNewUser", false);
    }

    public static void setNewUser(Context context, boolean newUser) {
        getPreferences(context).edit().putBoolean("isNewUser", newUser).commit();
    }

    public static void setNewFeatureVersion(Context context, int versionCode) {
        getPreferences(context).edit().putInt("newFeatureVersion", versionCode).commit();
    }

    public static void setPendingTask(Context context, String task) {
        // A null task stores null, which the editor treats like removing the key.
        getPreferences(context).edit().putString("pendingTask", task).commit();
    }

    /**
     * The language index chosen in settings; -1 follows the system.
     */
    public static int getLanguage(Context context) {
        return getPreferences(context).getInt("language", -1);
    }

    public static String getGpuModel(Context context) {
        return getPreferences(context).getString("gpuModel", "");
    }

    public static boolean isUsingSumsungGalaxy(Context context) {
        // Only true once something stores this exact key; any other spelling reads the default
        // false.
        return getPreferences(context).getBoolean("UseSumsungGalaxyFlag", false);
    }

    // Logging and diagnostics

    public static boolean isDebugMode(Context context) {
        return getPreferences(context).getBoolean("debugMode", false);
    }

    /**
     * Whether this device collects logs, as set from the cloud settings.
     */
    public static boolean isLogEnabled(Context context) {
        return getPreferences(context).getBoolean("isCollectLog", false);
    }

    public static void setLogCollectionEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("isCollectLog", enabled).commit();
    }

    /**
     * Set after the analytics library itself crashed.
     */
    public static boolean isAnalyticsDisabled(Context context) {
        return getPreferences(context).getBoolean("NoGA", false);
    }

    public static void resetFootprint(Context context) {
        // Removing the key, rather than storing a value, makes the next read return its caller's
        // default.
        getPreferences(context).edit().remove("lastFootprint").commit();
    }

    // Rating

    /**
     * How often the rate dialog was shown outside settings; the dismiss rules set it to -2 to
     * put the prompt off.
     */
    public static int getRateCount(Context context) {
        return getPreferences(context).getInt("rateCount", 0);
    }

    public static void setRateCount(Context context, int count) {
        // Stored as given, with no range check, so both the -2 of the dismiss rules and 0 go
        // through.
        getPreferences(context).edit().putInt("rateCount", count).commit();
    }

    /**
     * The second prompt was dismissed: the prompt is put off and counting starts again from 0.
     */
    public static void updateRateState(Context context) {
        setRateCount(context, 0);
    }

    public static boolean isRateDone(Context context) {
        return getPreferences(context).getBoolean("isRateDone", false);
    }

    // Save counters

    /**
     * Successful saves, counted once per press of a save button.
     */
    public static int getSaveCount(Context context) {
        return getPreferences(context).getInt("saveCount", 0);
    }

    /**
     * Also marks the current save as counted until resetSaveState.
     */
    public static void setSaveCount(Context context, int count) {
        // Count and flag go in one commit, so a reader never sees the new count while the save
        // still looks uncounted.
        getPreferences(context).edit().putInt("saveCount", count).putBoolean("isSaveCounted", true).commit();
    }

    public static boolean hasCountedSave(Context context) {
        return getPreferences(context).getBoolean("isSaveCounted", false);
    }

    /**
     * Called when a new save starts, so its success is counted once.
     */
    public static void resetSaveState(Context context) {
        // After removal hasCountedSave reads false again.
        getPreferences(context).edit().remove("isSaveCounted").commit();
    }

    public static boolean isSavingVideo(Context context) {
        return getPreferences(context).getBoolean("VideoSaveTaskStarted", false);
    }

    public static long getSaveStartTime(Context context) {
        // 0 when no start time was stored.
        return getPreferences(context).getLong("VideoStartSaveTime", 0L);
    }

    public static void setSaveVideoAppVersion(Context context, int versionCode) {
        getPreferences(context).edit().putInt("SaveVideoAppVersion", versionCode).commit();
    }

    // Interstitial ads: result pages since the last ad, and whether the first ad of the day ran

    public static int getPhotoSaveCount(Context context) {
        return getPreferences(context).getInt("photoSaveCount", 0);
    }

    public static void setPhotoSaveCount(Context context, int count) {
        getPreferences(context).edit().putInt("photoSaveCount", count).commit();
    }

    public static void setPhotoInterstitialShown(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("isFirstPhotoInterstitialFinished", shown).commit();
    }

    public static int getVideoSaveCount(Context context) {
        return getPreferences(context).getInt("videoSaveCount", 0);
    }

    public static void setVideoSaveCount(Context context, int count) {
        getPreferences(context).edit().putInt("videoSaveCount", count).commit();
    }

    public static void setVideoInterstitialShown(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("isFirstVideoInterstitialFinished", shown).commit();
    }

    // Hashtags and emojis

    /**
     * The hashtag history saved by the copy-tags button, newest first; empty when there is none
     * or it cannot be read. The list is the caller's to change and save.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<String> getRecentTags(Context context) {
        ArrayList<String> tags = null;
        try {
            // A missing key passes null on to deserialize; a null result, a read failure or a
            // stored object that is not an ArrayList all end in an empty list.
            tags = (ArrayList<String>) SerializeUtils.deserialize(
                    getPreferences(context).getString("recentTagsForMoreLikes", null));
        } catch (IOException | ClassCastException e) {
            // Only printed; the caller cannot tell an unreadable history from an empty one.
            e.printStackTrace();
        }
        return tags != null ? tags : new ArrayList<String>();
    }

    /**
     * Whether the copy-tags offer is on when sharing to Instagram.
     */
    public static boolean isAddTagsEnabled(Context context) {
        // Defaults to true: the offer is on until turned off.
        return getPreferences(context).getBoolean("isAddTagsEnabled", true);
    }

    /**
     * The names stored as "a#b#" by EmojiPanelAdapter, newest first.
     */
    public static ArrayList<String> getRecentEmojis(Context context) {
        ArrayList<String> emojis = new ArrayList<>();
        String stored = getPreferences(context).getString("recentEmojiArray", "");
        // split drops trailing empty strings only: "a#b#" gives [a, b], while "#a" or "a##b" yield
        // empty names and "" gives one empty name; all of these are skipped.
        for (String name : stored.split("#")) {
            if (name.length() > 0) {
                emojis.add(name);
            }
        }
        return emojis;
    }

    // Image editing

    /**
     * The last applied background blur level, -1 when none was saved.
     */
    public static int getBlurLevel(Context context) {
        return getPreferences(context).getInt("blurBgLevel", -1);
    }

    public static void saveBlurBgLevel(Context context, int level) {
        getPreferences(context).edit().putInt("blurBgLevel", level).commit();
    }

    // Video editing and saving

    /**
     * How the video being edited was opened; used as the label of load and save events.
     */
    public static String getVideoUriSource(Context context) {
        return getPreferences(context).getString("VideoUriSource", "");
    }

    /**
     * -1 when none was saved.
     */
    public static int getBlurMode(Context context) {
        return getPreferences(context).getInt("videoBlurMode", -1);
    }

    public static void setBlurMode(Context context, int blurMode) {
        getPreferences(context).edit().putInt("videoBlurMode", blurMode).commit();
    }

    public static void setPositionMode(Context context, int positionMode) {
        getPreferences(context).edit().putInt("videoPositionMode", positionMode).commit();
    }

    public static int getMaxOpenedVideoSize(Context context) {
        // 0 when nothing was stored.
        return getPreferences(context).getInt("maxOpenedVideoSize", 0);
    }

    /**
     * Null removes the stored info.
     */
    public static void setTranscodeInfo(Context context, VideoClipProperty transcodeInfo) {
        if (transcodeInfo == null) {
            getPreferences(context).edit().remove("VideoTransCodeInfo").commit();
        } else {
            // Stored as the text of toString(), so any change to that format changes what later
            // reads of this key get.
            getPreferences(context).edit().putString("VideoTransCodeInfo", transcodeInfo.toString()).commit();
        }
    }

    /**
     * The codec chosen in settings, 0 or 1; -1 lets the cloud settings decide.
     */
    public static int getVideoCodec(Context context) {
        return getPreferences(context).getInt("videoCodec", -1);
    }

    public static void setVideoCodec(Context context, int codec) {
        getPreferences(context).edit().putInt("videoCodec", codec).commit();
    }

    /**
     * Whether settings offer the hardware/software codec switch on this device.
     */
    public static boolean isHwCodecCapable(Context context) {
        return getPreferences(context).getBoolean("isHWCodecCapable", false);
    }

    /**
     * The state of that switch; on means hardware.
     */
    public static boolean isHwCodecEnabled(Context context) {
        // Defaults to true: hardware until the switch is turned off.
        return getPreferences(context).getBoolean("isHWCodecEnabled", true);
    }

    public static void setVideoTestResult(Context context, int result) {
        getPreferences(context).edit().putInt("videoTestResult", result).commit();
    }
}
