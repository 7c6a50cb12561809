package com.jalralin.instashot.edit;

/**
 * Maps the angle bar (0 to 360, 180 in the middle) to an angle of -180 to 180 degrees.
 */
public final class AngleValueMapper {
    private static final int CENTER = 180;

    public final float toAngle(int progress) {
        // Progress 0 gives -180, 180 gives 0, 360 gives 180.
        return (float) (progress - CENTER);
    }

    public final int toDisplayValue(int progress) {
        return progress - CENTER;
    }
}
