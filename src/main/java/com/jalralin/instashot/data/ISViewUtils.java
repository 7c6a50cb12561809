package com.jalralin.instashot.data;

/**
 * Sizes shared by the image views.
 */
public final class ISViewUtils {
    private ISViewUtils() {
    }

    /**
     * The border width as a part of the layout side, per border level; level 0 has no border.
     */
    public static float getBorderRatio(int borderLevel) {
        // Level 4 gives 4 * 0.025 = 0.1, a tenth of the layout side.
        return borderLevel <= 0 ? 0.0f : borderLevel * 0.025f;
    }
}
