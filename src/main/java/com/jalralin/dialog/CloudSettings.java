/*
 * Reads device lists and feature switches from the "cloudsetting" preferences and starts the
 * download that refreshes them. fetchCloudSettings hands a CloudSettingParser to an HttpFetchTask
 * on a new thread, and each query method then reads one key from that preference file. Device
 * lists are stored as serialized HashSet strings. When a key is missing or empty, the method falls
 * back to a built-in array, so before any fetch the results come only from those arrays. A
 * deserialization failure is printed and gives false, except in the ad check, where it gives true.
 */
package com.jalralin.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.jalralin.instashot.data.MaskResources;
import com.jalralin.instashot.filter.FilterRenderer;

import java.util.HashSet;
import java.util.Locale;

public final class CloudSettings {

    /**
     * Holds a response string, set through setResponse, for a subclass to use when it runs.
     */
    public static abstract class CloudTask implements Runnable {
        protected String response;

        public final void setResponse(String response) {
            this.response = response;
        }
    }

    /**
     * Starts the request only when an active network reports connected; otherwise nothing happens
     * and the stored values stay as they are. The request runs on a new thread, so this call
     * returns at once with no result.
     */
    public static void fetchCloudSettings(Context context) {
        CloudSettingParser parser = new CloudSettingParser(context);
        // "connectivity" is the name under which Context exposes ConnectivityManager.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            new Thread(new HttpFetchTask("http://config.example/setting.html", parser)).start();
        }
    }

    /**
     * The fallback tests whether a built-in entry begins with Build.MODEL, not whether they are
     * equal. An entry "XY-10 rev2" matches model "XY-10", but an entry "XY" does not match model
     * "XY-10".
     */
    public static boolean isInMpeg4DeviceList(Context context) {
        SharedPreferences configSharedPreferences = context.getSharedPreferences("cloudsetting", 0);
        String scriptReference = configSharedPreferences.getString("mpeg4DeviceList", null);
        int i;
        if (scriptReference == null || scriptReference.equals("")) {
            for (i = 0; i < MaskResources.MPEG4_DEVICE_LIST.length; i++) {
                if (MaskResources.MPEG4_DEVICE_LIST[i].startsWith(Build.MODEL)) {
                    return true;
                }
            }
            return false;
        }
        try {
            // A stored list is matched through AppUtils.matchesAnyDeviceSet. A string that does
            // not deserialize to a HashSet throws and ends as false.
            return AppUtils.matchesAnyDeviceSet((HashSet) SerializeUtils.deserialize(scriptReference));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Ads are on unless the enableFBAd flag, which defaults to true, is false, or the device
     * country is in the stored disabled list. A missing list or a failure to read it leaves ads
     * on.
     */
    public static boolean isFbAdEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cloudsetting", 0);
        boolean enableFbAd = sharedPreferences.getBoolean("enableFBAd", true);
        if (!enableFbAd) {
            return false;
        }
        String serialDisabledCountries = sharedPreferences.getString("disabledFBCountryList", null);
        // The country is uppercased before the lookup, so a locale country "de" is tested as "DE".
        // A locale without a country gives an empty code, which matches only an empty entry.
        String countryCode = Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());
        if (serialDisabledCountries == null || serialDisabledCountries.equals("")) {
            return true;
        }
        try {
            return !((HashSet) SerializeUtils.deserialize(serialDisabledCountries)).contains(countryCode);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * With no stored list, the device is checked against FilterRenderer.BLACK_LIST_DEVICES. A
     * positive match from the stored list is logged before it is returned.
     */
    public static boolean isInImageFilterBlackList(Context context) {
        String scriptReference = context.getSharedPreferences("cloudsetting", 0).getString("imageFilterBlackList", null);
        if (scriptReference == null || scriptReference.equals("")) {
            return AppUtils.matchesAnyDeviceArray(FilterRenderer.BLACK_LIST_DEVICES);
        }
        try {
            boolean isInBlack = AppUtils.matchesAnyDeviceSet((HashSet) SerializeUtils.deserialize(scriptReference));
            if (!isInBlack) {
                return isInBlack;
            }
            Logger.e("FilterUtils", "In BlackList");
            return isInBlack;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors the black list check, with its own key and fallback array. A stored list that cannot
     * be read counts as not whitelisted.
     */
    public static boolean isInImageFilterWhiteList(Context context) {
        String scriptReference = context.getSharedPreferences("cloudsetting", 0).getString("imageFilterWhiteList", null);
        if (scriptReference == null || scriptReference.equals("")) {
            return AppUtils.matchesAnyDeviceArray(FilterRenderer.WHITE_LIST_DEVICES);
        }
        try {
            boolean isInWhiteList = AppUtils.matchesAnyDeviceSet((HashSet) SerializeUtils.deserialize(scriptReference));
            if (!isInWhiteList) {
                return isInWhiteList;
            }
            Logger.e("FilterUtils", "In WhiteList");
            return isInWhiteList;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same shape as isInMpeg4DeviceList. The fallback is a prefix match of the built-in entries
     * against Build.MODEL.
     */
    public static boolean isInVideoBlackList(Context context) {
        SharedPreferences configSharedPreferences = context.getSharedPreferences("cloudsetting", 0);
        String scriptReference = configSharedPreferences.getString("videoBlackList", null);
        int i;
        if (scriptReference == null || scriptReference.equals("")) {
            for (i = 0; i < MaskResources.VIDEO_BLACK_LIST.length; i++) {
                if (MaskResources.VIDEO_BLACK_LIST[i].startsWith(Build.MODEL)) {
                    return true;
                }
            }
            return false;
        }
        try {
            return AppUtils.matchesAnyDeviceSet((HashSet) SerializeUtils.deserialize(scriptReference));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Built-in fallback is MaskResources.BLUR_FIX_DEVICE_LIST. A stored list that cannot be read
     * gives false.
     */
    public static boolean isBlurFixDevice(Context context) {
        String scriptReference = context.getSharedPreferences("cloudsetting", 0).getString("blurFixDeviceList", null);
        if (scriptReference == null || scriptReference.equals("")) {
            return AppUtils.matchesAnyDeviceArray(MaskResources.BLUR_FIX_DEVICE_LIST);
        }
        try {
            return AppUtils.matchesAnyDeviceSet((HashSet) SerializeUtils.deserialize(scriptReference));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Built-in fallback is MaskResources.COLLECT_LOG_DEVICE_LIST. A stored list that cannot be
     * read gives false.
     */
    public static boolean isCollectLogDevice(Context context) {
        String scriptReference = context.getSharedPreferences("cloudsetting", 0).getString("collectLogDeviceList", null);
        if (scriptReference == null || scriptReference.equals("")) {
            return AppUtils.matchesAnyDeviceArray(MaskResources.COLLECT_LOG_DEVICE_LIST);
        }
        try {
            return AppUtils.matchesAnyDeviceSet((HashSet) SerializeUtils.deserialize(scriptReference));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * False until the preference has been written as true.
     */
    public static boolean isGpuTestDisabled(Context context) {
        return context.getSharedPreferences("cloudsetting", 0).getBoolean("disableGpuTest", false);
    }

    public static boolean isGpuFilterDisabled(Context context) {
        return context.getSharedPreferences("cloudsetting", 0).getBoolean("disableGpuFilter", false);
    }

    /**
     * The stored position defaults to 1, so the ad is placed at the start only when 0 has been
     * written.
     */
    public static boolean isVideoAdAtStart(Context context) {
        return context.getSharedPreferences("cloudsetting", 0).getInt("videoAdPosition", 1) == 0;
    }
}
