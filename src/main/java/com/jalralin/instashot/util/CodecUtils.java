/*
 * Static helpers for hardware codec setup: an API-level check, mappings from type and color-format
 * codes to internal flag values, and the choice of an encoder bitrate mode on API 21 and above.
 */
package com.jalralin.instashot.util;

import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Log;

public final class CodecUtils {

    private static boolean verbose = true;
    private static boolean DEBUG = true;
    private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;

    public static boolean isApi18Plus() {
        return Build.VERSION.SDK_INT >= VERSION_CODE_JELLY_BEAN_MR2;
    }

    /**
     * 1 maps to 1, 2 maps to 4, and any other value to 2.
     */
    public static int toEncoderFlag(final int nType) {
        int nEncodeFlags = 2;
        switch (nType)
        {
            case 1:
                nEncodeFlags = 1;
                break;
            case 2:
                nEncodeFlags = 4;
                break;
        }
        return nEncodeFlags;
    }

    /**
     * Planar YUV420 gives 1 and semi-planar gives 3, or 2 for one specific model or device name on
     * API 16+. Any other format gives 0.
     */
    public static int getHwCodecMode(final int vcType) {
        int hwMode = 0;
        switch (vcType) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                hwMode = 1;
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                boolean isHuaWeil1 = (Build.VERSION.SDK_INT >= 16 && (Build.MODEL.compareToIgnoreCase("HUAWEI U9508") == 0 || Build.DEVICE.compareToIgnoreCase("HUAWEI U9508") == 0));
                hwMode = isHuaWeil1 ? 2 : 3;
                break;
        }
        return hwMode;
    }

    /**
     * Logs only while DEBUG is true; it starts true and is not final.
     */
    public static void logError(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

    /**
     * Prefers CQ, then CBR, then VBR. Returns -1 below API 21, for a null encoder, without
     * capabilities for the mime type, or when no mode is supported. EncoderCapabilities exists
     * only from API 21, so the check guards those calls.
     */
    public static int chooseBitrateMode(final MediaCodecInfo encoder, final String mime) {
        int bestMode = -1;
        if (Build.VERSION.SDK_INT >= 21) {
            if (encoder != null) {
                final MediaCodecInfo.CodecCapabilities encCaps = encoder.getCapabilitiesForType(mime);
                if (encCaps != null) {
                    final MediaCodecInfo.EncoderCapabilities encoderCaps = encCaps.getEncoderCapabilities();
                    if (encoderCaps != null) {
                        if (encoderCaps.isBitrateModeSupported
                                (android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
                            bestMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
                            logError("Util", "API-21, Choose bit mode:BITRATE_MODE_CQ");
                        } else if (encoderCaps.isBitrateModeSupported
                                (android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
                            bestMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
                            logError("Util", "API-21, Choose bit mode:BITRATE_MODE_CBR");
                        } else if (encoderCaps.isBitrateModeSupported
                                (android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
                            bestMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
                            logError("Util", "API-21, Choose bit mode:BITRATE_MODE_VBR");
                        } else
                            logError("Util", "API-21, Choose bit mode:BITRATE_MODE_DISABLE");
                    }
                }
            }
        } else {
            logError("Util", "API < 21, Choose bit mode:BITRATE_MODE_DISABLE");
        }
        return bestMode;
    }
}
