package com.jalralin.instashot.edit;

/**
 * Maps the zoom bar (0 to 100) to a zoom factor: the middle, 50, is 1x; the right half reaches the
 * upper limit of the range and the left half goes down to the lower limit.
 */
public final class ZoomValueMapper {
    private static final int MAX_PROGRESS = 100;
    private static final int DEFAULT_PROGRESS = 50;
    private float minZoom = 0.5f;
    private float maxZoom = 2.0f;

    /**
     * Each half runs the right way only while min <= 1 <= max.
     */
    public final void setRange(float min, float max) {
        this.minZoom = min;
        this.maxZoom = max;
    }

    public final float toZoom(int progress) {
        if (progress >= DEFAULT_PROGRESS) {
            // With max 2, progress 75 gives 1 + 1 * 25 / 50 = 1.5.
            return 1.0f + (maxZoom - 1.0f) * (progress - DEFAULT_PROGRESS) / (MAX_PROGRESS - DEFAULT_PROGRESS);
        }
        // With min 0.5, progress 0 gives 0.5 and 25 gives 0.75; both halves meet at 1 at 50.
        return minZoom + (1.0f - minZoom) * progress / DEFAULT_PROGRESS;
    }

    public final int getDefaultProgress() {
        return DEFAULT_PROGRESS;
    }

    /**
     * The label shows the bar as -50 to 50 around the middle.
     */
    public static int toDisplayValue(int progress) {
        return progress - DEFAULT_PROGRESS;
    }
}
