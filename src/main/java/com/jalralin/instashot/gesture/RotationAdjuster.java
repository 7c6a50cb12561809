package com.jalralin.instashot.gesture;

import com.jalralin.instashot.common.BaseItem;

/**
 * Turns a two-finger rotation step into the step to apply, holding the image at 0, 90, 180 and 270
 * degrees while the gesture stays within a few degrees of them. A horizontal flip turns the edge
 * the angle is measured on by 180 degrees, so the flip is taken into account.
 */
public final class RotationAdjuster {
    private static final float SNAP_ANGLE = 5.0f;
    private boolean horizontalFlip;
    private float freeAngle;
    private float lastAngle = Float.NaN;

    public final void setHorizontalFlip(boolean flip) {
        this.horizontalFlip = flip;
    }

    public final float adjustRotation(BaseItem item, float delta) {
        float current = item.getAngle();
        if (horizontalFlip) {
            current = (current + 180.0f) % 360.0f;
        }
        // A new gesture, or a change made elsewhere, starts the free angle from the item again.
        if (Float.isNaN(lastAngle) || Math.abs(normalize(current - lastAngle)) > 0.01f) {
            freeAngle = current;
        }
        freeAngle += delta;
        float nearest = Math.round(freeAngle / 90.0f) * 90.0f;
        float target = Math.abs(freeAngle - nearest) < SNAP_ANGLE ? nearest : freeAngle;
        float step = normalize(target - current);
        lastAngle = (current + step + 360.0f) % 360.0f;
        return step;
    }

    private static float normalize(float angle) {
        angle %= 360.0f;
        if (angle > 180.0f) {
            angle -= 360.0f;
        } else if (angle < -180.0f) {
            angle += 360.0f;
        }
        return angle;
    }
}
