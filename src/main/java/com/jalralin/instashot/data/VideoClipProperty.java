/*
 * Holds the settings for exporting one video clip (source and output paths, cut range, sizes, bit
 * rates, codec, audio mix, background blur, transforms and watermarks) as public fields, filled
 * directly or through setters. toBundle writes every field into an Android Bundle under short
 * fixed keys, and fromBundle reads them back, using its own defaults for keys that are absent.
 * toString renders that same Bundle as key:value segments, each followed by the literal
 * INSHOT_SPLITER, and fromString parses such text into a new instance, giving null on any
 * malformed segment or failed number parse. Watermarks travel as a flat int array of five values
 * per overlay, packed by setWatermarkInfos and unpacked by getWatermarkInfoArray.
 */
package com.jalralin.instashot.data;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/*
 * VideoClipProperty for the VideoClip Export.
 */
@SuppressLint("NewApi")
public final class VideoClipProperty {
    /**
     * These short codes are the keys in both the Bundle and the string form, so each value must
     * stay unique and unchanged for stored strings to parse. A key must not contain ':', because
     * fromString splits each segment at its first colon.
     */
    public static final String KEY_ORG_VIDEO_FILE = "A";
    public static final String KEY_DST_VIDEO_FILE = "B";
    public static final String KEY_AUDIO_FILE = "C";
    public static final String KEY_AUDIO_START_TIME = "D";
    public static final String KEY_AUDIO_REPEAT_TIME = "E";

    public static final String KEY_ORG_SOUND_VOLUME = "F";
    public static final String KEY_MUSIC_VOLUME = "G";

    public static final String KEY_BG_COLOR = "H";
    public static final String KEY_START_TIME = "I";
    public static final String KEY_DURATION = "J";
    public static final String KEY_ROTATION = "K";

    public static final String KEY_IS_HFLIP = "L";
    public static final String KEY_IS_VFLIP = "M";

    public static final String KEY_POSITION_MODE = "N";
    public static final String KEY_BORDER_WIDTH = "O";
    public static final String KEY_X_OFFSET = "P";
    public static final String KEY_Y_OFFSET = "Q";
    public static final String KEY_VIDEO_WIDTH = "R";
    public static final String KEY_VIDEO_HEIGHT = "S";

    public static final String KEY_VIDEO_BIT_RATE = "T";
    public static final String KEY_CROP_INFO = "U";
    public static final String KEY_SCALED_WIDTH = "V";
    public static final String KEY_SCALED_HEIGHT = "W";
    public static final String KEY_VIDEO_CODEC = "X";
    public static final String KEY_AUDIO_SAMPLING_RATE = "Y";
    public static final String KEY_AUDIO_BIT_RATE = "Z";
    public static final String KEY_AUDIO_FADE_INFO = "A1";

    public static final String KEY_WATERMARK_FOLDER_PATH = "A3";
    public static final String KEY_WATERMARK_NUM = "A4";
    public static final String KEY_WATERMARK_INFOS = "A5";
    public static final String KEY_AVC_RROFILE_LEVEL = "A6";

    public static final String KEY_FRAMEMASK_PATH = "A7";
    public static final String KEY_FPS = "A10";

    public static final String KEY_INTERMIDEATE_AUDIO_FILE = "A11";
    public static final String KEY_INTERMIDEATE_VIDEO_FILE = "A12";

    public static final String KEY_BG_BLUR_SIZE = "A13";
    public static final String KEY_BG_BLUR_RADIUS = "A14";
    public static final String KEY_BG_BLUR_LEVEL = "A15";
    public static final String KEY_BG_BLUR_MODEL_MATRIX = "A16";
    public static final String KEY_VIDEO_FILE_ROTATION = "A17";
    public static final String KEY_VIDEO_TRANSFORM = "A18";
    public static final String KEY_ORG_WIDTH_HEIGHT_RATIO = "A19";

    public static final String KEY_ORG_WIDTH = "A20";
    public static final String KEY_ORG_HEIGHT = "A21";
    public static final String KEY_BLUR_FIX = "A22";

    /**
     * One overlay image: the PNG named after index in the watermark folder, drawn at x, y from
     * startTime to endTime (ms of the cut).
     */
    public static final class WatermarkInfo {
        public int index;
        public int x;
        public int y;
        public int startTime;
        public int endTime;
    }

    public String orgVideoFile;
    public String dstVideoFile;
    public String audioFile;
    public String bgColor;
    public String watermarkFolderPath;
    public String intermediateAudioFile;
    public String intermediateVideoFile;
    /**
     * A new object starts with the original sound at full volume but musicVolume at 0, while
     * fromBundle falls back to 1 for both when the keys are absent.
     */
    public float orgSoundVolume = 1.0f;
    /**
     * 设置背景模糊的size.
     */
    public int blurSize = 0;
    /**
     * 设置背景模糊的半径.
     */
    public int blurRadius = 0;
    /**
     * 源视频的宽高比.
     */
    public float orgWidthHeightRatio;
    /**
     * 设置导出视频的分辨率, 以宽高记.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * 设置源视频的分辨率, 以宽高记.
     */
    public int orgWidth;
    public int orgHeight;

    public boolean isBlurFix;

    /**
     * 设置输出视频的码率.
     */
    public int bitRate;
    public int scaledWidth;
    public int scaledHeight;
    public int audioSamplingRate;
    public int audioBitRate;
    public int avcProfileLevel;
    public int positionMode;
    public int audioStartTime;
    public int audioRepeatTime;
    public int watermarkNum;
    public int blurLevel;
    public int videoCodec;
    /**
     * These three arrays stay null until set, and toBundle puts them only when non-null, so a null
     * array is simply missing from both serialized forms.
     */
    public int[] cropInfo;
    public int[] audioFadeInfo;
    public int[] watermarkInfos;
    /**
     * setSelectedTime fills these from an int range, storing the length of the cut rather than its
     * end.
     */
    public long startTime;
    public long duration;
    public float musicVolume;
    public float borderWidth;
    public float xOffset;
    public float yOffset;
    public float videoFileRotation;
    public float fps;
    public float[] blurBgModelMatrix = null;
    public float[] videoTransform = null;
    public boolean isHFlip;
    public boolean isVFlip;
    public int rotation;
    public String frameMaskPath;

    /**
     * Only blurLevel differs from the plain field defaults here, at -1; the other assignments
     * repeat the initializers. fromString starts from this state, so any key missing from its
     * input keeps these values.
     */
    public VideoClipProperty() {
        this.blurSize = 0;
        this.blurRadius = 0;
        this.blurLevel = -1;
        blurBgModelMatrix = null;
        videoFileRotation = 0;
        videoTransform = null;

        orgWidth = 0;
        orgHeight = 0;
        isBlurFix = false;
    }

    /**
     * Builds on toBundle, so every key toBundle writes appears here unless its value is null. A
     * separator follows each segment, the last one included.
     */
    @Override
    public final String toString() {
        Bundle bundle = toBundle();

        StringBuilder valueString = new StringBuilder();
        // The segment order follows the Bundle's key set and is not fixed; fromString matches keys
        // by name, so order does not matter.
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            // Null string fields are skipped, so after fromString they read back as null, the
            // constructor's value.
            if (obj == null) {
                continue;
            }

            // Arrays.toString gives the form "[1, 2]", which is exactly what parseIntArray and
            // parseFloatArray expect.
            if (obj instanceof int[]) {
                valueString.append(key)
                        .append(':')
                        .append(Arrays.toString((int[]) obj))
                        .append("INSHOT_SPLITER");
            } else if (obj instanceof float[]) {
                valueString.append(key)
                        .append(':')
                        .append(Arrays.toString((float[]) obj))
                        .append("INSHOT_SPLITER");
            } else {
                // Scalars use their boxed toString: booleans become true or false for
                // Boolean.parseBoolean, and floats such as 1.0f become "1.0" for Float.parseFloat.
                valueString.append(key).append(':').append(bundle.get(key)).append("INSHOT_SPLITER");
            }
        }
        return valueString.toString();
    }

    /**
     * Returns null for null or empty input, for any malformed segment and for any parse error;
     * otherwise the result holds the constructor defaults overwritten by each recognised key.
     */
    public static VideoClipProperty fromString(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // String.split drops trailing empty strings, so the separator after the last segment
        // leaves no empty element.
        String[] args = s.split("INSHOT_SPLITER");
        VideoClipProperty value = new VideoClipProperty();
        try {
            for (String result : args) {
                int index = result.indexOf(':');
                // Every segment needs a key before its colon and at least three characters; one
                // bad segment rejects the whole string. For example "H:" (an empty string value)
                // has length 2 and makes the method return null, while "A1:" passes this check but
                // then fails in Integer.parseInt.
                if (index <= 0 || result.length() < 3) {
                    return null;
                }

                // Only the first colon splits, so a value such as a path containing ':' stays
                // whole in content.
                String key = result.substring(0, index);
                String content = result.substring(index + 1);
                // Keys that match none of these branches are ignored without error.
                if (key.equals(KEY_ORG_VIDEO_FILE)) {
                    value.orgVideoFile = content;
                } else if (key.equals(KEY_DST_VIDEO_FILE)) {
                    value.dstVideoFile = content;
                } else if (key.equals(KEY_AUDIO_FILE)) {
                    value.audioFile = content;
                } else if (key.equals(KEY_AUDIO_START_TIME)) {
                    value.audioStartTime = Integer.parseInt(content);
                } else if (key.equals(KEY_AUDIO_REPEAT_TIME)) {
                    value.audioRepeatTime = Integer.parseInt(content);
                } else if (key.equals(KEY_ORG_SOUND_VOLUME)) {
                    value.orgSoundVolume = Float.parseFloat(content);
                } else if (key.equals(KEY_MUSIC_VOLUME)) {
                    value.musicVolume = Float.parseFloat(content);
                } else if (key.equals(KEY_BG_COLOR)) {
                    value.bgColor = content;
                } else if (key.equals(KEY_START_TIME)) {
                    value.startTime = Long.parseLong(content);
                } else if (key.equals(KEY_DURATION)) {
                    value.duration = Long.parseLong(content);
                } else if (key.equals(KEY_ROTATION)) {
                    value.rotation = Integer.parseInt(content);
                } else if (key.equals(KEY_IS_HFLIP)) {
                    value.isHFlip = Boolean.parseBoolean(content);
                } else if (key.equals(KEY_IS_VFLIP)) {
                    value.isVFlip = Boolean.parseBoolean(content);
                } else if (key.equals(KEY_POSITION_MODE)) {
                    value.positionMode = Integer.parseInt(content);
                } else if (key.equals(KEY_BORDER_WIDTH)) {
                    value.borderWidth = Float.parseFloat(content);
                } else if (key.equals(KEY_X_OFFSET)) {
                    value.xOffset = Float.parseFloat(content);
                } else if (key.equals(KEY_Y_OFFSET)) {
                    value.yOffset = Float.parseFloat(content);
                } else if (key.equals(KEY_VIDEO_WIDTH)) {
                    value.videoWidth = Integer.parseInt(content);
                } else if (key.equals(KEY_VIDEO_HEIGHT)) {
                    value.videoHeight = Integer.parseInt(content);
                } else if (key.equals(KEY_VIDEO_BIT_RATE)) {
                    value.bitRate = Integer.parseInt(content);
                } else if (key.equals(KEY_CROP_INFO)) {
                    value.cropInfo = parseIntArray(content);
                } else if (key.equals(KEY_SCALED_WIDTH)) {
                    value.scaledWidth = Integer.parseInt(content);
                } else if (key.equals(KEY_SCALED_HEIGHT)) {
                    value.scaledHeight = Integer.parseInt(content);
                } else if (key.equals(KEY_VIDEO_CODEC)) {
                    value.videoCodec = Integer.parseInt(content);
                } else if (key.equals(KEY_AUDIO_SAMPLING_RATE)) {
                    value.audioSamplingRate = Integer.parseInt(content);
                } else if (key.equals(KEY_AUDIO_BIT_RATE)) {
                    value.audioBitRate = Integer.parseInt(content);
                } else if (key.equals(KEY_AUDIO_FADE_INFO)) {
                    value.audioFadeInfo = parseIntArray(content);
                } else if (key.equals(KEY_WATERMARK_FOLDER_PATH)) {
                    value.watermarkFolderPath = content;
                } else if (key.equals(KEY_WATERMARK_NUM)) {
                    value.watermarkNum = Integer.parseInt(content);
                } else if (key.equals(KEY_WATERMARK_INFOS)) {
                    value.watermarkInfos = parseIntArray(content);
                } else if (key.equals(KEY_AVC_RROFILE_LEVEL)) {
                    value.avcProfileLevel = Integer.parseInt(content);
                } else if (key.equals(KEY_FRAMEMASK_PATH)) {
                    value.frameMaskPath = content;
                } else if (key.equals(KEY_FPS)) {
                    value.fps = Float.parseFloat(content);
                } else if (key.equals(KEY_INTERMIDEATE_AUDIO_FILE)) {
                    value.intermediateAudioFile = content;
                } else if (key.equals(KEY_INTERMIDEATE_VIDEO_FILE)) {
                    value.intermediateVideoFile = content;
                } else if (key.equals(KEY_BG_BLUR_SIZE)) {
                    value.blurSize = Integer.parseInt(content);
                } else if (key.equals(KEY_BG_BLUR_RADIUS)) {
                    value.blurRadius = Integer.parseInt(content);
                } else if (key.equals(KEY_BG_BLUR_LEVEL)) {
                    value.blurLevel = Integer.parseInt(content);
                } else if (key.equals(KEY_BG_BLUR_MODEL_MATRIX)) {
                    value.blurBgModelMatrix = parseFloatArray(content);
                } else if (key.equals(KEY_VIDEO_FILE_ROTATION)) {
                    value.videoFileRotation = Float.parseFloat(content);
                } else if (key.equals(KEY_VIDEO_TRANSFORM)) {
                    value.videoTransform = parseFloatArray(content);
                } else if (key.equals(KEY_ORG_WIDTH_HEIGHT_RATIO)) {
                    value.orgWidthHeightRatio = Float.parseFloat(content);
                } else if (key.equals(KEY_ORG_WIDTH)) {
                    value.orgWidth = Integer.parseInt(content);
                } else if (key.equals(KEY_ORG_HEIGHT)) {
                    value.orgHeight = Integer.parseInt(content);
                } else if (key.equals(KEY_BLUR_FIX)) {
                    value.isBlurFix = Boolean.parseBoolean(content);
                }
            }
            return value;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the Arrays.toString form: "[4, 8]" loses its brackets to give "4, 8", splits into "4"
     * and " 8", and trims to {4, 8}. Text without both brackets, or "[]" (length 2), yields null,
     * so an empty array comes back as null; a non-numeric element throws to fromString's catch.
     */
    private static int[] parseIntArray(String content) {
        int result[] = null;
        if (content.length() > 2 && content.charAt(0) == '['
                && content.charAt(content.length() - 1) == ']') {
            String valueStrArray[] = content.substring(1, content.length() - 1).split(",");
            result = new int[valueStrArray.length];
            for (int m = 0; m < valueStrArray.length; m++) {
                result[m] = Integer.parseInt(valueStrArray[m].trim());
            }
        }
        return result;
    }

    /**
     * Same bracket and comma format as parseIntArray, with each element read by Float.parseFloat,
     * so "[1.0, 0.5]" gives {1.0f, 0.5f}.
     */
    private static float[] parseFloatArray(String content) {
        float result[] = null;
        if (content.length() > 2 && content.charAt(0) == '['
                && content.charAt(content.length() - 1) == ']') {
            String valueStrArray[] = content.substring(1, content.length() - 1).split(",");
            result = new float[valueStrArray.length];
            for (int m = 0; m < valueStrArray.length; m++) {
                result[m] = Float.parseFloat(valueStrArray[m].trim());
            }
        }
        return result;
    }

    /**
     * Writes scalars and strings every time, null strings included, while the four arrays go in
     * only when they are present.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ORG_VIDEO_FILE, orgVideoFile);
        bundle.putString(KEY_DST_VIDEO_FILE, dstVideoFile);
        bundle.putString(KEY_AUDIO_FILE, audioFile);
        bundle.putInt(KEY_AUDIO_START_TIME, audioStartTime);
        bundle.putInt(KEY_AUDIO_REPEAT_TIME, audioRepeatTime);
        bundle.putFloat(KEY_ORG_SOUND_VOLUME, orgSoundVolume);
        bundle.putFloat(KEY_MUSIC_VOLUME, musicVolume);
        bundle.putString(KEY_BG_COLOR, bgColor);
        bundle.putLong(KEY_START_TIME, startTime);
        bundle.putLong(KEY_DURATION, duration);
        bundle.putInt(KEY_ROTATION, rotation);
        bundle.putBoolean(KEY_IS_HFLIP, isHFlip);
        bundle.putBoolean(KEY_IS_VFLIP, isVFlip);
        bundle.putInt(KEY_POSITION_MODE, positionMode);
        bundle.putFloat(KEY_BORDER_WIDTH, borderWidth);
        bundle.putFloat(KEY_X_OFFSET, xOffset);
        bundle.putFloat(KEY_Y_OFFSET, yOffset);
        bundle.putInt(KEY_VIDEO_WIDTH, videoWidth);
        bundle.putInt(KEY_VIDEO_HEIGHT, videoHeight);
        bundle.putInt(KEY_VIDEO_BIT_RATE, bitRate);
        if (cropInfo != null) {
            bundle.putIntArray(KEY_CROP_INFO, cropInfo);
        }
        bundle.putInt(KEY_SCALED_WIDTH, scaledWidth);
        bundle.putInt(KEY_SCALED_HEIGHT, scaledHeight);
        bundle.putInt(KEY_VIDEO_CODEC, videoCodec);
        bundle.putInt(KEY_AUDIO_SAMPLING_RATE, audioSamplingRate);
        bundle.putInt(KEY_AUDIO_BIT_RATE, audioBitRate);
        if (audioFadeInfo != null) {
            bundle.putIntArray(KEY_AUDIO_FADE_INFO, audioFadeInfo);
        }
        bundle.putString(KEY_WATERMARK_FOLDER_PATH, watermarkFolderPath);
        bundle.putInt(KEY_WATERMARK_NUM, watermarkNum);
        // With a zero count the watermark array is left out even if one is still stored, so
        // fromBundle and fromString read it back as null.
        if (watermarkNum != 0 && watermarkInfos != null) {
            bundle.putIntArray(KEY_WATERMARK_INFOS, watermarkInfos);
        }
        bundle.putInt(KEY_AVC_RROFILE_LEVEL, avcProfileLevel);
        bundle.putString(KEY_FRAMEMASK_PATH, frameMaskPath);
        bundle.putString(KEY_INTERMIDEATE_AUDIO_FILE, intermediateAudioFile);
        bundle.putString(KEY_INTERMIDEATE_VIDEO_FILE, intermediateVideoFile);
        bundle.putInt(KEY_BG_BLUR_SIZE, blurSize);
        bundle.putInt(KEY_BG_BLUR_RADIUS, blurRadius);
        bundle.putInt(KEY_BG_BLUR_LEVEL, blurLevel);
        bundle.putFloat(KEY_ORG_WIDTH_HEIGHT_RATIO, orgWidthHeightRatio);
        if (blurBgModelMatrix != null) {
            bundle.putFloatArray(KEY_BG_BLUR_MODEL_MATRIX, blurBgModelMatrix);
        }
        bundle.putFloat(KEY_VIDEO_FILE_ROTATION, videoFileRotation);
        if (videoTransform != null) {
            bundle.putFloatArray(KEY_VIDEO_TRANSFORM, videoTransform);
        }
        bundle.putFloat(KEY_FPS, fps);

        bundle.putInt(KEY_ORG_WIDTH, orgWidth);
        bundle.putInt(KEY_ORG_HEIGHT, orgHeight);
        bundle.putBoolean(KEY_BLUR_FIX, isBlurFix);
        return bundle;
    }

    /**
     * A null bundle leaves the object unchanged. Absent keys take the defaults written below,
     * which differ from the constructor's: for example, width, height and scaled size become 1,
     * bitRate 1100, sampling rate 48000, positionMode 1 and musicVolume 1.
     */
    public final void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        orgVideoFile = bundle.getString(KEY_ORG_VIDEO_FILE);
        dstVideoFile = bundle.getString(KEY_DST_VIDEO_FILE);
        audioFile = bundle.getString(KEY_AUDIO_FILE, null);
        audioStartTime = bundle.getInt(KEY_AUDIO_START_TIME, 0);
        audioRepeatTime = bundle.getInt(KEY_AUDIO_REPEAT_TIME, 1);
        orgSoundVolume = bundle.getFloat(KEY_ORG_SOUND_VOLUME, 1);
        musicVolume = bundle.getFloat(KEY_MUSIC_VOLUME, 1);
        // getString with a default also returns the default when the stored value is null, so a
        // toBundle of an object with no color gives "#FFFFFF" here.
        bgColor = bundle.getString(KEY_BG_COLOR, "#FFFFFF");
        startTime = bundle.getLong(KEY_START_TIME, 0);
        duration = bundle.getLong(KEY_DURATION, 0);
        rotation = bundle.getInt(KEY_ROTATION, 0);
        isHFlip = bundle.getBoolean(KEY_IS_HFLIP, false);
        isVFlip = bundle.getBoolean(KEY_IS_VFLIP, false);
        positionMode = bundle.getInt(KEY_POSITION_MODE, 1);
        borderWidth = bundle.getFloat(KEY_BORDER_WIDTH, 0);
        xOffset = bundle.getFloat(KEY_X_OFFSET, 0);
        yOffset = bundle.getFloat(KEY_Y_OFFSET, 0);
        videoWidth = bundle.getInt(KEY_VIDEO_WIDTH, 1);
        videoHeight = bundle.getInt(KEY_VIDEO_HEIGHT, 1);
        bitRate = bundle.getInt(KEY_VIDEO_BIT_RATE, 1100);
        cropInfo = bundle.getIntArray(KEY_CROP_INFO);
        scaledWidth = bundle.getInt(KEY_SCALED_WIDTH, 1);
        scaledHeight = bundle.getInt(KEY_SCALED_HEIGHT, 1);
        videoCodec = bundle.getInt(KEY_VIDEO_CODEC, 0);
        audioSamplingRate = bundle.getInt(KEY_AUDIO_SAMPLING_RATE, 48000);
        audioBitRate = bundle.getInt(KEY_AUDIO_BIT_RATE, 128);
        audioFadeInfo = bundle.getIntArray(KEY_AUDIO_FADE_INFO);
        watermarkFolderPath = bundle.getString(KEY_WATERMARK_FOLDER_PATH);
        // Keys read without an explicit default fall back to 0, false or null when missing.
        watermarkNum = bundle.getInt(KEY_WATERMARK_NUM);
        watermarkInfos = bundle.getIntArray(KEY_WATERMARK_INFOS);
        avcProfileLevel = bundle.getInt(KEY_AVC_RROFILE_LEVEL);
        frameMaskPath = bundle.getString(KEY_FRAMEMASK_PATH);
        fps = bundle.getFloat(KEY_FPS);
        intermediateAudioFile = bundle.getString(KEY_INTERMIDEATE_AUDIO_FILE);
        intermediateVideoFile = bundle.getString(KEY_INTERMIDEATE_VIDEO_FILE);
        blurSize = bundle.getInt(KEY_BG_BLUR_SIZE, 0);
        blurRadius = bundle.getInt(KEY_BG_BLUR_RADIUS, 0);
        // Matches the constructor's -1, so a Bundle without this key leaves blurLevel as a new
        // object would have it.
        blurLevel = bundle.getInt(KEY_BG_BLUR_LEVEL, -1);
        blurBgModelMatrix = bundle.getFloatArray(KEY_BG_BLUR_MODEL_MATRIX);
        videoFileRotation = bundle.getFloat(KEY_VIDEO_FILE_ROTATION);
        videoTransform = bundle.getFloatArray(KEY_VIDEO_TRANSFORM);
        orgWidthHeightRatio = bundle.getFloat(KEY_ORG_WIDTH_HEIGHT_RATIO);
        orgWidth = bundle.getInt(KEY_ORG_WIDTH);
        orgHeight = bundle.getInt(KEY_ORG_HEIGHT);
        isBlurFix = bundle.getBoolean(KEY_BLUR_FIX);
    }

    public final void setOrgVideoFilePath(String videoFilePath) {
        orgVideoFile = videoFilePath;
    }

    public final void setOutputFilePath(String videoFilePath) {
        dstVideoFile = videoFilePath;
    }

    public final void setDstVideoWidth(int width) {
        videoWidth = width;
    }

    public final void setDstVideoHeight(int height) {
        videoHeight = height;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The vertical flag comes first in the parameters, the reverse of the field order.
     */
    public final void setFlip(boolean isVFlip, boolean isHFlip) {
        this.isVFlip = isVFlip;
        this.isHFlip = isHFlip;
    }

    public final void setPositionMode(int mode) {
        positionMode = mode;
    }

    public final void setBorderWidth(float width) {
        borderWidth = width;
    }

    public final void setOffset(float xOffset, float yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public final void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public final void setCropInfo(int[] cropInfo) {
        this.cropInfo = cropInfo;
    }

    public final void setAudioFadeInfo(int[] fadeInfo) {
        audioFadeInfo = fadeInfo;
    }

    public final void setScaledVideoSize(int width, int height) {
        scaledWidth = width;
        scaledHeight = height;
    }

    /**
     * The path, start time and repeat count are stored together; fromBundle uses a repeat count of
     * 1 when the key is absent.
     */
    public final void setAudioFileInfo(String path, int startTime, int repeatTimes) {
        audioFile = path;
        audioStartTime = startTime;
        audioRepeatTime = repeatTimes;
    }

    public final void setAudioVolume(float orgSoundVolume, float musicVolume) {
        this.orgSoundVolume = orgSoundVolume;
        this.musicVolume = musicVolume;
    }

    public final void setAudioEncodeParam(int smplingRate, int bitRate) {
        audioSamplingRate = smplingRate;
        audioBitRate = bitRate;
    }

    public final void setVideoCodec(int type) {
        videoCodec = type;
    }

    /**
     * Stores the color as "#RRGGBB" by dropping the first two hex digits of the formatted int:
     * 0xFF112233 formats as "FF112233" and becomes "#112233". The result has six digits only when
     * the formatted value has eight, that is when the top byte is at least 0x10.
     */
    public final void setBgColor(int color) {
        bgColor = "#" + (String.format("%06X", color)).substring(2);
    }

    /**
     * The length is computed in int before it is widened: a cut from 1000 to 4000 stores startTime
     * 1000 and duration 3000.
     */
    public final void setSelectedTime(int startTime, int endTime) {
        this.startTime = startTime;
        this.duration = endTime - startTime;
    }

    /**
     * Packs each watermark into five ints in the order index, x, y, startTime, endTime, so two
     * watermarks give a ten-int array. An empty list sets the count to zero but leaves any earlier
     * array in place; toBundle then leaves that array out because the count is zero.
     */
    public final void setWatermarkInfos(String watermarkFolderPath, List<WatermarkInfo> watermarkList) {
        this.watermarkFolderPath = watermarkFolderPath;
        this.watermarkNum = watermarkList.size();
        if (watermarkNum > 0) {
            this.watermarkInfos = new int[this.watermarkNum * 5];
        }
        // The write position moves forward five slots per entry, so entry i fills slots 5i to
        // 5i+4; a null list throws at size() above.
        int index = 0;
        for (WatermarkInfo info : watermarkList) {
            watermarkInfos[index++] = info.index;
            watermarkInfos[index++] = info.x;
            watermarkInfos[index++] = info.y;
            watermarkInfos[index++] = info.startTime;
            watermarkInfos[index++] = info.endTime;
        }
    }

    public final void setAVCProfileLevel(int profileLevel) {
        avcProfileLevel = profileLevel;
    }

    public final void setFrameMaskPath(String path) {
        this.frameMaskPath = path;
    }

    public final void setFPS(float fps) {
        this.fps = fps;
    }

    public final void setIntermediateFile(String audioFilePath, String videoFilePath) {
        this.intermediateAudioFile = audioFilePath;
        this.intermediateVideoFile = videoFilePath;
    }

    public final void setBlurBgInfo(int size, int radius, int level, float[] blurBgModelMatrix) {
        this.blurSize = size;
        this.blurRadius = radius;
        this.blurLevel = level;
        this.blurBgModelMatrix = blurBgModelMatrix;
    }

    public final void setVideoFileRotation(float rotation) {
        videoFileRotation = rotation;
    }

    public final void setVideoTransform(float[] videoTransform) {
        this.videoTransform = videoTransform;
    }

    public final void setOriginalWidthHeightRatio(float widthHeightRatio) {
        this.orgWidthHeightRatio = widthHeightRatio;
    }

    public final void setOrginalVideoSize(int w, int h) {
        orgWidth = w;
        orgHeight = h;
    }

    public final void setBlurFix(boolean blurFix) {
        isBlurFix = blurFix;
    }

    /**
     * Rebuilds the watermark entries from the flat array, returning null unless the property is
     * non-null, the count is positive and the array is non-null with a length divisible by five.
     * Entry i takes slots 5i to 5i+4 in the order index, x, y, startTime, endTime; for a count of
     * 2 and ten ints, the second entry comes from slots 5 through 9.
     */
    public static WatermarkInfo[] getWatermarkInfoArray(VideoClipProperty vcp) {
        WatermarkInfo array[] = null;
        if (vcp != null && vcp.watermarkNum > 0 && vcp.watermarkInfos != null
                && (vcp.watermarkInfos.length % 5) == 0) {// check watermark info data
            int[] watermarkInfoTmp = vcp.watermarkInfos;

            array = new WatermarkInfo[vcp.watermarkNum];

            int startIndex = 0, endIndex = 5;
            for (int i = 0; i < vcp.watermarkNum; i++) {
                // Arrays.copyOfRange pads with zeros past the end of the source, so a count above
                // length / 5 gives trailing entries of all zeros, as long as the start of the
                // slice stays within the array length.
                int[] subInfo = Arrays.copyOfRange(watermarkInfoTmp, startIndex, endIndex);

                WatermarkInfo info = null;
                if (subInfo != null && subInfo.length == 5) {
                    info = new WatermarkInfo();
                    info.index = subInfo[0];
                    info.x = subInfo[1];
                    info.y = subInfo[2];
                    info.startTime = subInfo[3];
                    info.endTime = subInfo[4];
                }
                array[i] = info;
                startIndex = endIndex;
                endIndex += 5;
            }
        }
        return array;
    }

    /**
     * Builds a one-line summary in four parenthesised groups (audio, watermark, files and
     * encoding, then position and background), followed by the fps value. Null arrays appear as
     * empty text and null strings as "null".
     */
    public final String getParamDescription() {
        StringBuilder builder = new StringBuilder();
        String paramAudio = "(" + audioFile + "," + audioStartTime + "," + audioSamplingRate + "," + audioRepeatTime + "," + musicVolume + "," + orgSoundVolume + "," + (audioFadeInfo == null ? "": Arrays.toString(audioFadeInfo)) + ")";
        String paramWatermark = "(" + watermarkFolderPath + "," + watermarkNum + "," + (watermarkInfos == null ? "": Arrays.toString(watermarkInfos)) + ")";
        String paramOther = "(" + orgVideoFile + "," + dstVideoFile + "," + startTime + "," + duration + "," + videoWidth + "," + videoHeight + "," + videoCodec + "," + avcProfileLevel + "," + bitRate + ")";
        String paramPosition = "(" + bgColor + "," + isHFlip + "," + isVFlip + "," + xOffset + "," + yOffset + "," + blurLevel + "," + scaledWidth + "," + scaledHeight + "," + positionMode + "," + borderWidth + "," + (cropInfo == null ? "": Arrays.toString(cropInfo)) + ")";
        builder.append(paramAudio).append(",").append(paramWatermark).append(",")
                .append(paramOther).append(",").append(paramPosition).append(",fps=").append(fps);
        return builder.toString();
    }
}
