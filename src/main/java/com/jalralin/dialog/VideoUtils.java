/*
 * Decides which video paths the device can use, and turns numeric result codes into readable
 * names. getHwCodecStatus gates the native video libraries by API level, ABI and NEON support. For
 * devices on the cloud video black list, it tests library loading once per app version and keeps
 * the outcome in Preferences. checkHwSupport is the entry for hardware transcoding. It checks the
 * user setting and API 18, then decoding of the file's MIME type, then encoding. Decoding and
 * encoding each also pass the target width through checkWidthLimit. Every failure is reported as a
 * numeric code rather than thrown.
 */
package com.jalralin.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.codec.MediaCodecHelper;
import com.jalralin.instashot.data.Preferences;

public final class VideoUtils {
    /**
     * Caches the NEON probe for the process, so AppUtils.hasCpuFeature normally runs once; null
     * means it has not been probed yet.
     */
    private static Boolean neonSupported;

    // -1: API too old, -2: unsupported ABI, -3: no NEON, 0: library test failed, 1: supported
    public static int getHwCodecStatus(Context c) {
        // A device with NEON that is not on the video black list gets 1 without any library test.
        // Only black-listed devices actually load the libraries here.
        int result;
        if (Build.VERSION.SDK_INT < 14) {
            result = -1;
        } else if (Build.CPU_ABI != null && !Build.CPU_ABI.startsWith("armeabi-v7a")) {
            result = -2;
        } else {
            boolean supportNeon;
            if (neonSupported == null) {
                neonSupported = Boolean.valueOf(AppUtils.hasCpuFeature("neon"));
                supportNeon = neonSupported.booleanValue();
            } else {
                supportNeon = neonSupported.booleanValue();
            }
            if (supportNeon) {
                result = 1;
                if (CloudSettings.isInVideoBlackList(c)) {
                    int testVersion = Preferences.getPreferences(c).getInt("testAppVersion", 0);
                    int currentVersion = AppUtils.getAppVersionCode(c);
                    boolean isChangeVersion = testVersion != currentVersion;
                    int hw = Preferences.getPreferences(c).getInt("videoTestResult", -1);
                    // Retests when no result is stored (-1) or the app version changed since the
                    // last test. For example, a stored testAppVersion of 40 with a current version
                    // of 41 reloads the libraries even if a result exists.
                    if (hw == -1 || isChangeVersion) {
                        if (loadVideoLibraries()) {
                            Preferences.setVideoTestResult(c, 1);
                            hw = 1;
                        } else {
                            hw = 0;
                            Preferences.setVideoTestResult(c, 0);
                        }
                        // Records the tested version so later calls reuse the stored result.
                        // commit writes synchronously before the method returns.
                        Preferences.getPreferences(c).edit().putInt("testAppVersion", currentVersion).commit();
                    }
                    // Any stored value other than 1 maps to 0, so a failed test reports the
                    // library test as failed.
                    result = hw == 1 ? 1 : 0;
                }
            } else {
                result = -3;
            }
        }
        return result;
    }

    /**
     * Loads the native libraries one after another. Any Throwable, such as UnsatisfiedLinkError,
     * stops the sequence: libraries already loaded stay loaded and the rest are skipped. The error
     * is logged, uploaded asynchronously and reported as false.
     */
    public static boolean loadVideoLibraries() {
        try {
            ElapsedTimer.getInstance().start();
            EventLogger.logEvent(InstashotApplication.getAppContext(), "VideoUtils", "LoadLibraries", "Start");
            System.loadLibrary("avutil-54");
            System.loadLibrary("swresample-1");
            System.loadLibrary("avcodec-56");
            System.loadLibrary("avformat-56");
            System.loadLibrary("swscale-3");
            System.loadLibrary("postproc-53");
            System.loadLibrary("avfilter-5");
            System.loadLibrary("videoeditor");
            // The timer covers the whole load sequence, and its elapsed seconds are logged only on
            // success.
            ElapsedTimer.getInstance().stop();
            Logger.e("", "loadVideoLibraries Time:" + ElapsedTimer.getInstance().getElapsedSeconds());
            EventLogger.logEvent(InstashotApplication.getAppContext(), "VideoUtils", "LoadLibraries", "End");
            return true;
        } catch (Throwable t) {
            Logger.e("VideoUtils", AppUtils.getStackTrace(t));
            EventLogger.logEvent(InstashotApplication.getAppContext(), "VideoUtils", "LoadLibraries", "Failed");
            t.printStackTrace();
            LogUploader.sendErrorLogAsync(InstashotApplication.getAppContext(), t, false, false);
            return false;
        }
    }

    @TargetApi(16)
    public static boolean isAvcEncodeSupported() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                int numCodecs = MediaCodecList.getCodecCount();
                int i;
                MediaCodecInfo codecInfo = null;
                // The outer loop stops as soon as codecInfo is set, so later AVC encoders are
                // never examined.
                for (i = 0; i < numCodecs && codecInfo == null; i++) {
                    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    if (info.isEncoder()) {
                        String[] types = info.getSupportedTypes();
                        boolean found = false;
                        for (int j = 0; j < types.length && !found; j++) {
                            if (types[j].equals("video/avc")) {
                                codecInfo = info;
                                found = true;
                            }
                        }
                    }
                }
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                boolean hasHighProfile = false;
                for (i = 0; i < capabilities.profileLevels.length; i++) {
                    // 8 is the AVC High profile
                    if (8 == capabilities.profileLevels[i].profile) {
                        hasHighProfile = true;
                        break;
                    }
                }
                result = hasHighProfile;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The first successful call computes the value and stores it under
     * "SupportedMaxVideoResolution"; -1 means not stored yet. The failure value 640 is not stored,
     * so a later call tries again.
     */
    public static int getMaxVideoResolution(Activity activity) {
        try {
            int maxVideoResolution = Preferences.getPreferences(activity).getInt("SupportedMaxVideoResolution", -1);
            if (maxVideoResolution != -1) {
                return maxVideoResolution;
            }
            // Profile 1 is CamcorderProfile.QUALITY_HIGH. Taking the shorter side means a
            // 1920x1080 profile yields 1080.
            CamcorderProfile profile = CamcorderProfile.get(1);
            maxVideoResolution = Math.min(profile.videoFrameWidth, profile.videoFrameHeight);
            Preferences.getPreferences(activity).edit().putInt("SupportedMaxVideoResolution", maxVideoResolution).apply();
            return maxVideoResolution;
        } catch (Throwable e) {
            EventLogger.logError(activity, "VideoUtils", "FailedToGetVideoSizeLimitation", "" + Build.DEVICE);
            e.printStackTrace();
            return 640;
        }
    }

    /**
     * Codes without a case keep the default name, so code 7 returns "Unknown_7".
     */
    public static String getErrorDescription(int code) {
        String errorString = "Unknown_" + code;
        switch (code) {
            case -201:
                errorString = "NeedToSave";
                break;
            case 1:
                errorString = "NoError";
                break;
            case 2:
                errorString = "SavedAlready";
                break;
            case 4864:
                errorString = "ServiceCrashed";
                break;
            case 4865:
                errorString = "ServiceWasKilled";
                break;
            case 4867:
                errorString = "NativeCrashWithoutJavaCall";
                break;
            case 4868:
                errorString = "NoSpace";
                break;
            case 4352:
                errorString = "FailedToConvertUri";
                break;
            case 4353:
                errorString = "FailedToGetVideoInfo";
                break;
            case 4354:
                errorString = "InvalidParam";
                break;
            case 4355:
                errorString = "FailedToLoadLibs";
                break;
            case 4356:
                errorString = "CrashedWhenGetVideoInfo";
                break;
            case 4608:
                errorString = "FailedToCreateTextImage";
                break;
            case 4609:
                errorString = "NoVideoStream";
                break;
            case 4610:
                errorString = "ErrorVideoSize";
                break;
        }
        return errorString;
    }

    /**
     * Returns 0 when the device has no low-quality profile or dstWidth is at least that profile's
     * width; otherwise it returns 5379. With a low profile width of 176, dstWidth 144 gives 5379
     * and dstWidth 320 gives 0. The high profile is only logged. A profile lookup that throws
     * leaves the profile null, which counts as supported.
     */
    private static int checkWidthLimit(int dstWidth) {
        CamcorderProfile camcorderProfileMin = null;
        CamcorderProfile camcorderProfileMax = null;
        try {
            camcorderProfileMin = CamcorderProfile.hasProfile(0) ? CamcorderProfile.get(0) : null;
            if (CamcorderProfile.hasProfile(1)) {
                camcorderProfileMax = CamcorderProfile.get(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        StringBuilder append = new StringBuilder().append("HW supported video width range--Min, Max:");
        String str = "unknown";
        String str2 = camcorderProfileMin != null ? "" + camcorderProfileMin.videoFrameWidth : "unknown";
        StringBuilder append2 = append.append(str2).append(", ");
        if (camcorderProfileMax != null) {
            str = "" + camcorderProfileMax.videoFrameWidth;
        }
        Logger.e("VideoUtils", append2.append(str).toString());
        if (camcorderProfileMin == null || dstWidth >= camcorderProfileMin.videoFrameWidth) {
            Logger.e("VideoUtils", "HW supported the dst video width--" + dstWidth);
            return 0;
        }
        Logger.e("VideoUtils", "HW unsupported the dst video width--" + dstWidth);
        return 5379;
    }

    /**
     * Checks run in a fixed order and the first failing step decides the code. A capable device on
     * which the user has hardware codecs turned off returns 5389, API below 18 returns 5377, then
     * decoding is checked, and encoding is checked only when decoding returns 0.
     */
    public static int checkHwSupport(String path, int dstWidth) {
        Context appContext = InstashotApplication.getAppContext();
        // Applies only when the device is capable yet not enabled. A device not marked capable
        // continues to the remaining checks.
        if (Preferences.isHwCodecCapable(appContext) && !Preferences.isHwCodecEnabled(appContext)) {
            return 5389;
        }
        boolean apiSupport = Build.VERSION.SDK_INT >= 18;
        if (!apiSupport) {
            return 5377;
        }
        int code = checkDecodeSupport(path, dstWidth);
        if (code == 0) {
            return checkEncodeSupport(dstWidth);
        }
        return code;
    }

    /**
     * Uses the API 21 path on Lollipop, else the API 16 path on Jelly Bean, else returns 5376. Any
     * Throwable from either path becomes 5388.
     */
    private static int checkDecodeSupport(String path, int dstWidth) {
        try {
            if (DeviceConfig.isAtLeastLollipop()) {
                return checkDecodeApi21(path, dstWidth);
            }
            if (DeviceConfig.isAtLeastJellyBean()) {
                return checkDecodeApi16(path, dstWidth);
            }
            return 5376;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.e("VideoUtils", "unsupported hw decode--" + AppUtils.getStackTrace(e));
            return 5388;
        }
    }

    @TargetApi(16)
    private static int checkDecodeApi21(String path, int dstWidth) {
        if (!DeviceConfig.isAtLeastLollipop()) {
            Logger.e("VideoUtils", "unsupported hw decode--API < 21 ");
            return 5378;
        } else if (checkWidthLimit(dstWidth) != 0) {
            Logger.e("VideoUtils", "unsupported hw decode--API 21 but video width don't unsupported");
            return 5379;
        } else {
            MediaFormat mediaFormat = MediaCodecHelper.getMediaFormat(path);
            String mediaMimeType;
            // A format without a "mime" value falls through to the same 5380 as a missing format.
            if (mediaFormat != null) {
                if (mediaFormat.getString("mime") != null) {
                    Logger.e("VideoUtils", "mediaFormat=" + mediaFormat);
                    mediaMimeType = mediaFormat.getString("mime");
                    try {
                        if (MediaCodecHelper.getDecoderInfo(mediaMimeType) == null) {
                            Logger.e("VideoUtils", "unsupported hw decode--API 21: decoderInfo == null");
                            return 5381;
                        }
                        Logger.e("VideoUtils", "supported hw decode--API 21 ");
                        return 0;
                    } catch (MediaCodecHelper.DecoderQueryException e) {
                        e.printStackTrace();
                        Logger.e("VideoUtils", "unsupported hw decode--API 21: decoder query exception=" + e.getMessage());
                        return 5382;
                    }
                }
            }
            Logger.e("VideoUtils", "unsupported hw decode--API 21: mediaFormat == null");
            return 5380;
        }
    }

    /**
     * Same steps and codes as checkDecodeApi21, behind an API 16 guard. From checkDecodeSupport it
     * is reached only below Lollipop.
     */
    private static int checkDecodeApi16(String path, int dstWidth) {
        if (Build.VERSION.SDK_INT < 16) {
            Logger.e("VideoUtils", "unsupported hw decode--API < 16 ");
            return 5376;
        } else if (checkWidthLimit(dstWidth) != 0) {
            Logger.e("VideoUtils", "unsupported hw decode--API 16:video width don't unsupported");
            return 5379;
        } else {
            MediaFormat mediaFormat = MediaCodecHelper.getMediaFormat(path);
            String mediaMimeType;
            if (mediaFormat != null) {
                if (mediaFormat.getString("mime") != null) {
                    Logger.e("VideoUtils", "mediaFormat=" + mediaFormat);
                    mediaMimeType = mediaFormat.getString("mime");
                    try {
                        if (MediaCodecHelper.getDecoderInfo(mediaMimeType) == null) {
                            Logger.e("VideoUtils", "unsupported hw decode--API 16: decoderInfo == null");
                            return 5381;
                        }
                        Logger.e("VideoUtils", "supported hw decode--API 16 ");
                        return 0;
                    } catch (MediaCodecHelper.DecoderQueryException e) {
                        e.printStackTrace();
                        Logger.e("VideoUtils", "unsupported hw decode--API 16: decoder query exception=" + e.getMessage());
                        return 5382;
                    }
                }
            }
            Logger.e("VideoUtils", "unsupported hw decode--API 16: mediaFormat == null");
            return 5380;
        }
    }

    /**
     * Encoding is judged only by the width limit and the API level; no encoder is queried. If
     * SDK_INT is at least 21 but DeviceConfig does not report Lollipop, the result is 5378.
     */
    private static int checkEncodeSupport(int dstWidth) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                if (DeviceConfig.isAtLeastLollipop()) {
                    int result = checkWidthLimit(dstWidth);
                    if (result != 0) {
                        Logger.e("VideoUtils", "unsupported hw encode--API 21 but video width don't unsupported");
                        return result;
                    }
                    Logger.e("VideoUtils", "supported hw encode--API 21 ");
                    return 0;
                }
                Logger.e("VideoUtils", "unsupported hw encode--API < 21 ");
                return 5378;
            } else if (DeviceConfig.isAtLeastJellyBean()) {
                int result = checkWidthLimit(dstWidth);
                if (result != 0) {
                    Logger.e("VideoUtils", "unsupported hw encode--API 16 but video width don't unsupported");
                    return result;
                }
                Logger.e("VideoUtils", "supported hw encode--API 16 ");
                return 0;
            } else {
                Logger.e("VideoUtils", "unsupported hw encode--API < 16 ");
                return 5376;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("VideoUtils", "unsupported hw encode--" + AppUtils.getStackTrace(e));
            return 5388;
        }
    }
}
