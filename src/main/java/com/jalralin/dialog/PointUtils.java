/*
 * Geometry helpers for points: angles in degrees around a given origin or around (0, 0), both
 * counterclockwise with screen y growing downward, plus distance and a small random index.
 */
package com.jalralin.dialog;

import android.graphics.PointF;

import java.util.Random;

public final class PointUtils
{

    /**
     * Measures from straight up, counterclockwise on screen, giving a value in (0, 360]: a point
     * above gives 360, left 90, below 180, right 270, upper-right 315.
     */
    public static float angleBetween(PointF point, PointF origin)
    {
        float dx = point.x - origin.x;
        float dy = point.y - origin.y;
        // Equal points give a zero length, so sine is NaN and the result is NaN.
        double length = Math.sqrt(dx * dx + dy * dy);
        double sine = dx / length;
        double d1 = sine;
        // dx*dx and dy*dy are computed in float, so rounding can push the ratio slightly past ±1;
        // clamping keeps asin from returning NaN.
        if(sine > 1D)
        {
            d1 = 1D;
        }
        if(d1 < -1D)
        {
            d1 = -1D;
        }
        d1 = (Math.asin(d1) * 180D) / 3.1415926535897931D;
        float angle = (float)d1;
        if(dx >= 0.0F && dy <= 0.0F)
        {
            return 360F - angle;
        }
        if(dx <= 0.0F && dy <= 0.0F)
        {
            return -angle;
        }
        if(dx <= 0.0F && dy >= 0.0F)
        {
            return angle + 180F;
        }
        if(dx >= 0.0F && dy >= 0.0F)
        {
            return angle + 180F;
        } else
        {
            // Reached only when dx or dy is NaN, since every comparison then fails.
            return 0.0F;
        }
    }

    /**
     * Measures from the positive x axis, counterclockwise on screen, giving a value in [0, 360):
     * (1, -1) gives 45, (-1, -1) 135, (-1, 1) 225 and (1, 1) 315.
     */
    public static float angleOf(PointF point) {
        double ySquared = Math.pow(point.y, 2D);
        double xSquared = Math.pow(point.x, 2D);
        double d2 = Math.pow(point.x, 2D) + Math.pow(point.y, 2D);
        // Points on an axis are handled separately because the acos formula divides by |x|; the
        // origin itself matches no case and yields 0.
        if(point.x == 0.0F || point.y == 0.0F) {
            int axisAngle = 0;
            if(point.x > 0.0F && point.y == 0.0F)
            {
                axisAngle = 0;
            } else
                if(point.x < 0.0F && point.y == 0.0F)
                {
                    axisAngle = 180;
                } else
                    if(point.y > 0.0F && point.x == 0.0F)
                    {
                        axisAngle = 270;
                    } else
                        if(point.y < 0.0F && point.x == 0.0F)
                        {
                            axisAngle = 90;
                        }
            if((float)axisAngle >= 360F)
            {
                return 0.0F;
            } else
            {
                return axisAngle;
            }
        }
        double length = Math.sqrt(d2);
        double xLength = Math.sqrt(xSquared);
        // The expression reduces to |x| / length, so d2 is the angle to the x axis, between 0 and
        // 90 degrees.
        d2 = Math.acos((d2 + xSquared - ySquared) / (2D * length * xLength)) * 180D / 3.1415926535897931D;
        float angle;
        if(point.x > 0.0F && point.y > 0.0F)
        {
            angle = 360F - (float)d2;
        } else
        if(point.x < 0.0F && point.y > 0.0F)
        {
            angle = (float)(d2 + 180D);
        } else
        if(point.x < 0.0F && point.y < 0.0F)
        {
            angle = (float)(180D - d2);
        } else
        if(point.x > 0.0F && point.y < 0.0F)
        {
            angle = (float)d2;
        } else
        {
            angle = 0.0F;
        }
        // A full turn counts as zero
        return (int)angle < 360 ? angle : 0.0F;
    }

    public static float distance(float x1, float y1, float x2, float y2)
    {
        float dx = x1 - x2;
        // y2 is reused to hold the y difference.
        y2 = y1 - y2;
        return (float)Math.sqrt(dx * dx + y2 * y2);
    }

    public static int randomIndex()
    {
        // Returns 0 to 4 inclusive.
        return (new Random()).nextInt(5 - 0) + 0;
    }

}
