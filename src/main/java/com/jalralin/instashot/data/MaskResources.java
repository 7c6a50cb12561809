package com.jalralin.instashot.data;

import videoeditor.video.star.videostars.R;

/**
 * Fixed resource tables: the frame (mask) shapes, the built-in music styles, the language names of
 * the settings and the device lists the cloud settings fall back to.
 */
public final class MaskResources {
    /**
     * Only static tables. maskShapeResIds and frameIconResIds are read by the same index, so an
     * added shape needs an entry in both at the same place.
     */
    private MaskResources() {
    }

    /**
     * Frame shapes as raw images, white where the photo shows; index 0 is "no frame" and has no
     * image.
     */
    public static final int[] maskShapeResIds = new int[]{
            0,
            R.raw.mask_shape_circle,
            R.raw.mask_shape_rounded,
            R.raw.mask_shape_diamond,
            R.raw.mask_shape_heart,
            R.raw.mask_shape_star,
            R.raw.mask_shape_hexagon,
            R.raw.mask_shape_triangle,
            R.raw.mask_shape_ellipse
    };

    /**
     * The frame panel's buttons, in the order of maskShapeResIds.
     */
    public static final int[] frameIconResIds = new int[]{
            R.drawable.frame_icon_none,
            R.drawable.frame_icon_circle,
            R.drawable.frame_icon_rounded,
            R.drawable.frame_icon_diamond,
            R.drawable.frame_icon_heart,
            R.drawable.frame_icon_star,
            R.drawable.frame_icon_hexagon,
            R.drawable.frame_icon_triangle,
            R.drawable.frame_icon_ellipse
    };

    /**
     * File names (without ".mp3") of the built-in music styles, in the order of the music dialog.
     */
    public static final String[] musicStyleNames = new String[]{
            "silence_theme", "happy_times", "blue_ducks", "down_home_rag", "instashot_theme",
            "to_the_space", "a_little_trip", "journey", "go_easy", "memory", "battle_now",
            "this_is_life"
    };

    /**
     * Language names in the order of BaseActivity.changeLanguage.
     */
    public static final String[] languageNames = new String[]{
            "English", "العربية", "Български", "Čeština", "Dansk", "Deutsch", "Ελληνικά", "Español",
            "فارسی", "Français", "हिन्दी", "Hrvatski", "Magyar", "Bahasa Indonesia", "Italiano",
            "עברית", "日本語", "한국어", "Македонски", "မြန်မာ", "Nederlands", "Polski",
            "Português (Portugal)", "Română", "Русский", "Slovenčina", "Shqip", "Српски", "Svenska",
            "ไทย", "Türkçe", "Українська", "اردو", "Tiếng Việt", "简体中文", "繁體中文", "Azərbaycan",
            "Português (Brasil)"
    };

    // Device lists used until the cloud settings give their own; none is known here, so no device
    // matches.
    public static final String[] MPEG4_DEVICE_LIST = new String[0];
    /**
     * Empty arrays rather than null: a search over any of them runs without a null check and finds
     * no match.
     */
    public static final String[] VIDEO_BLACK_LIST = new String[0];
    public static final String[] BLUR_FIX_DEVICE_LIST = new String[0];
    public static final String[] COLLECT_LOG_DEVICE_LIST = new String[0];
    /**
     * deviceModels is empty too, so a lookup by model finds no entry until other values are given.
     */
    public static final String[] deviceModels = new String[0];
}
