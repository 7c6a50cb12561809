/*
 * Decides whether a photo or video interstitial should be shown, using remote settings stored as
 * JSON and per-day save counters kept in Preferences. loadConfig parses the settings for one mode
 * into an instance. shouldShowPhotoAd and shouldShowVideoAd reset the counters when the stored day
 * is not today, then compare the save count with either the first-time or the regular interval. An
 * isFirst...InterstitialFinished flag chooses between the two intervals. The photo and video paths
 * mirror each other with separate preference keys.
 */
package com.jalralin.ads;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.dialog.DateUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.data.Preferences;
import com.cc.promote.data.PromotePreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class InterstitialAdControl {

    /**
     * Every field starts as enabled with interval 1. Only the fields of the given mode (1 video, 2
     * photo) then take the passed values, and any other mode keeps all defaults. A photo instance
     * therefore still reports isVideoEnabled() as true.
     */
    private InterstitialAdControl(int type, boolean enabled, int interval, int firstInterval) {
        mode = 0;
        videoEnabled = true;
        photoEnabled = true;
        videoInterval = 1;
        photoInterval = 1;
        firstVideoInterval = 1;
        firstPhotoInterval = 1;
        mode = type;
        if(mode == 1) {
            videoEnabled = enabled;
            videoInterval = interval;
            firstVideoInterval = firstInterval;
            return;
        }
        if(mode == 2) {
            photoEnabled = enabled;
            photoInterval = interval;
            firstPhotoInterval = firstInterval;
            return;
        } else {
            return;
        }
    }


    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isPhotoEnabled() {
        return photoEnabled;
    }

    /**
     * When the photo config is disabled, this returns false without touching any preference.
     */
    public static boolean shouldShowPhotoAd(Context context) {
        boolean flag = false;
        InterstitialAdControl control = loadConfig(context, 2);
        boolean show = flag;
        if(control.photoEnabled) {
            long lastSavedDate = Preferences.getPreferences(context).getLong("LastPhotoSavedDate", -1L);
            // A new day resets the daily save counters
            if(lastSavedDate == -1L || !DateUtils.isToday(lastSavedDate)) {
                long currentTime = System.currentTimeMillis();
                // commit() stores the new date synchronously, so it is in place before this method
                // returns.
                Preferences.getPreferences(context).edit().putLong("LastPhotoSavedDate", currentTime).commit();
                Preferences.setPhotoInterstitialShown(context, false);
                Preferences.setPhotoSaveCount(context, 0);
            }
            int saveCount = Preferences.getPhotoSaveCount(context);
            show = flag;
            if(!Preferences.getPreferences(context).getBoolean("isFirstPhotoInterstitialFinished", false)) {
                show = flag;
                // Compares against the interval minus one, so the ad is due on the save that
                // reaches the interval; for example, firstPhotoInterval 2 gives true once
                // saveCount is 1 or more.
                if(saveCount >= control.firstPhotoInterval - 1)
                    show = true;
            } else {
                show = flag;
                // After the first interstitial is marked finished, photoInterval applies with the
                // same minus-one rule; for example, photoInterval 3 needs saveCount 2.
                if(saveCount >= control.photoInterval - 1)
                    show = true;
            }
        }
        return show;
    }

    /**
     * Same flow as shouldShowPhotoAd, using the video config and the video preference keys.
     */
    public static boolean shouldShowVideoAd(Context context) {
        boolean flag;
        flag = false;
        InterstitialAdControl control = loadConfig(context, 1);
        boolean show = flag;
        if(control.videoEnabled) {
            long lastSavedDate = Preferences.getPreferences(context).getLong("LastVideoSavedDate", -1L);
            // A new day resets the daily save counters
            if(lastSavedDate == -1L || !DateUtils.isToday(lastSavedDate)) {
                long currentTime = System.currentTimeMillis();
                Preferences.getPreferences(context).edit().putLong("LastVideoSavedDate", currentTime).commit();
                Preferences.setVideoInterstitialShown(context, false);
                Preferences.setVideoSaveCount(context, 0);
            }
            int saveCount = Preferences.getVideoSaveCount(context);
            show = flag;
            if(!Preferences.getPreferences(context).getBoolean("isFirstVideoInterstitialFinished", false)) {
                show = flag;
                if(saveCount >= control.firstVideoInterval - 1)
                    show = true;
            } else {
                show = flag;
                if(saveCount >= control.videoInterval - 1)
                    show = true;
            }
        }
        return show;
    }

    /**
     * Reads extends_data from PromotePreferences, and i picks the key set: 1 for video, anything
     * else for photo. Keys missing from valid JSON default to disabled with intervals of 2.
     */
    public static InterstitialAdControl loadConfig(Context context, int i) {
        String s = PromotePreferences.getPreferences(context).getString("extends_data", "");
        if(!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonobject = new JSONObject(s);
                boolean isVideo = i == 1;
                boolean enabled = jsonobject.optBoolean(isVideo ? "enableVideoInterstitial" : "enablePhotoInterstitial", false);
                int interval = jsonobject.optInt(isVideo ? "videoInterstitialInterval" : "photoInterstitialInterval", 2);
                int firstInterval = jsonobject.optInt(isVideo ? "firstVideoInterstitialInterval" : "firstPhotoInterstitialInterval", 2);
                Logger.d("InterstitialAdControl", "enableInterstitial=" + enabled);
                Logger.d("InterstitialAdControl", "interstitialInterval=" + interval);
                Logger.d("InterstitialAdControl", "firstInterstitialInterval=" + firstInterval);
                return new InterstitialAdControl(i, enabled, interval, firstInterval);
            } catch(JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
        // Reached on empty text or JSON that fails to parse, giving a disabled config with
        // intervals of 1.
        return new InterstitialAdControl(i, false, 1, 1);
    }

    private int mode;
    private boolean videoEnabled;
    private boolean photoEnabled;
    private int videoInterval;
    private int photoInterval;
    private int firstVideoInterval;
    private int firstPhotoInterval;
}
