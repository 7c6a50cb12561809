package com.jalralin.dialog;

import android.graphics.PointF;

import java.util.Random;

public final class PointUtils
{

    /**
     * Returns a direction in degrees from the second point to the first, by quadrant of the
     * difference vector.
     */
    public static float angleBetween(PointF pointf, PointF pointf1)
    {
        float f = pointf.x - pointf1.x;
        float f1 = pointf.y - pointf1.y;
        // Equal points give a zero length, so d is NaN and the result is NaN.
        double f2 = Math.sqrt(f * f + f1 * f1);
        double d = f / f2;
        double d1 = d;
        // Rounding can push the ratio slightly past ±1, where asin would return NaN.
        if(d > 1D)
        {
            d1 = 1D;
        }
        if(d1 < -1D)
        {
            d1 = -1D;
        }
        d1 = (Math.asin(d1) * 180D) / 3.1415926535897931D;
        float f3 = (float)d1;
        if(f >= 0.0F && f1 <= 0.0F)
        {
            // The quadrant checks use >= and <=, so points on an axis take the first branch that
            // matches.
            return 360F - f3;
        }
        if(f <= 0.0F && f1 <= 0.0F)
        {
            return -f3;
        }
        if(f <= 0.0F && f1 >= 0.0F)
        {
            return f3 + 180F;
        }
        if(f >= 0.0F && f1 >= 0.0F)
        {
            return f3 + 180F;
        } else
        {
            return 0.0F;
        }
    }

    /**
     * Returns an angle in [0, 360) for a vector; positive y counts clockwise from the positive x
     * axis, as in screen coordinates.
     */
    public static float angleOf(PointF pointf) {
        double d = Math.pow(pointf.y, 2D);
        double d1 = Math.pow(pointf.x, 2D);
        double d2 = Math.pow(pointf.x, 2D) + Math.pow(pointf.y, 2D);
        // On an axis the law-of-cosines form divides by zero, so fixed angles are used; the origin
        // gives 0.
        if(pointf.x == 0.0F || pointf.y == 0.0F) {
            int i = 0;
            if(pointf.x > 0.0F && pointf.y == 0.0F)
            {
                i = 0;
            } else
                if(pointf.x < 0.0F && pointf.y == 0.0F)
                {
                    i = 180;
                } else
                    if(pointf.y > 0.0F && pointf.x == 0.0F)
                    {
                        i = 270;
                    } else
                        if(pointf.y < 0.0F && pointf.x == 0.0F)
                        {
                            i = 90;
                        }
            if((float)i >= 360F)
            {
                return 0.0F;
            } else
            {
                return i;
            }
        }
        double d3 = Math.sqrt(d2);
        double d4 = Math.sqrt(d1);
        // Law of cosines on the triangle of hypotenuse, x and y gives the angle from the x axis,
        // e.g. (3, -4) gives about 53.13.
        d2 = Math.acos((d2 + d1 - d) / (2D * d3 * d4)) * 180D / 3.1415926535897931D;
        float f;
        if(pointf.x > 0.0F && pointf.y > 0.0F)
        {
            f = 360F - (float)d2;
        } else
        if(pointf.x < 0.0F && pointf.y > 0.0F)
        {
            f = (float)(d2 + 180D);
        } else
        if(pointf.x < 0.0F && pointf.y < 0.0F)
        {
            f = (float)(180D - d2);
        } else
        if(pointf.x > 0.0F && pointf.y < 0.0F)
        {
            f = (float)d2;
        } else
        {
            f = 0.0F;
        }
        // A full turn counts as zero
        return (int)f < 360 ? f : 0.0F;
    }

    public static float distance(float f, float f1, float f2, float f3)
    {
        float f4 = f - f2;
        f3 = f1 - f3;
        return (float)Math.sqrt(f4 * f4 + f3 * f3);
    }

    /**
     * Returns 0..4 inclusive.
     */
    public static int randomIndex()
    {
        return (new Random()).nextInt(5 - 0) + 0;
    }

}
