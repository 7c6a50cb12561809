package com.jalralin.dialog;

import android.os.Build;

/**
 * What the device and this build allow.
 */
public final class DeviceConfig {
    private DeviceConfig() {
    }

    public static boolean isAtLeastJellyBean() {
        // API level 16 is Jelly Bean.
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isAtLeastLollipop() {
        // API level 21 is Lollipop.
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Before Lollipop the player hands over frames already rotated and reports the rotated size,
     * so no extra rotation is applied and the player's size is used as it is.
     */
    public static boolean isLegacyMode() {
        return !isAtLeastLollipop();
    }

    /**
     * Test devices mirror debug and log settings into the video process. A release build has
     * none.
     */
    public static boolean isTestDevice() {
        // This is fixed at false, so every caller takes the release path.
        return false;
    }
}
