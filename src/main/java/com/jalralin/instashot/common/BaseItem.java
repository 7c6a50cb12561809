/*
 * Abstract base for an item placed on an editing layout. Its placement lives in a Matrix applied
 * to a ten-float outline of four corners as (x,y) pairs followed by a center. The untransformed
 * outline is kept in originalPoints and its mapped copy in currentPoints. Each transform method
 * posts onto the matrix and then remaps currentPoints, so the center, hit test and angle getters
 * read the latest placement. Setting the matrix directly or restoring state leaves currentPoints
 * stale until the next transform or containsPoint call. saveState and restoreState move the shared
 * fields through one Bundle, and subclasses extend both after calling super.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.PointUtils;

import java.util.Arrays;

public abstract class BaseItem {
    protected Context context;
    protected Bundle bundle;
    protected boolean selected;
    protected Matrix matrix;
    protected Matrix backgroundMatrix;
    protected double baseScale;
    /**
     * Cumulative scale factor that scaleAround multiplies into. getWidth and getHeight multiply
     * the untransformed edge lengths by it, so it has to stay in step with the matrix.
     */
    protected double scale;
    /**
     * Only stored and saved with state; none of the rotation methods here update it.
     */
    protected float degree;
    protected int layoutWidth;
    protected int layoutHeight;
    protected boolean enabled;
    protected boolean editable;
    protected boolean changed;
    protected int backgroundColor;
    /**
     * Untransformed outline: corners at indices 0 to 7 as x,y pairs in drawing order, center at 8
     * and 9; subclasses fill it in.
     */
    protected float[] originalPoints;
    /**
     * originalPoints mapped through matrix. Every transform method here updates it, and
     * containsPoint replaces the array outright.
     */
    protected float[] currentPoints;
    /**
     * Cached results of getWidthAngle and getHeightAngle.
     */
    public float widthAngle;
    public float heightAngle;

    public abstract void drawContent(Canvas canvas);

    public abstract void drawToBitmap(Bitmap bitmap);

    public abstract void release();

    public BaseItem() {
        this.bundle = new Bundle();
        this.matrix = new Matrix();
        this.backgroundMatrix = new Matrix();
        this.baseScale = 1.0d;
        this.scale = 1.0d;
        this.degree = 0.0f;
        this.enabled = true;
        this.editable = true;
        this.changed = true;
        // -1 as an ARGB int is opaque white, and restoreState falls back to the same value.
        this.backgroundColor = -1;
        this.originalPoints = new float[10];
        this.currentPoints = new float[10];
    }

    /**
     * The default does nothing and returns 0.
     */
    public int prepareForSave(int width, int height) {
        return 0;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the live matrix, so changes made through it skip the currentPoints remapping that
     * the transform methods do.
     */
    public final Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * Replaces the matrix reference without remapping currentPoints; they catch up on the next
     * transform or containsPoint call.
     */
    public final void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Copies the nine matrix entries into a new array, the form saveState serialises as text.
     */
    public final float[] getMatrixValues() {
        float[] matrixValue = new float[9];
        this.matrix.getValues(matrixValue);
        return matrixValue;
    }

    public final void setMatrixValues(float[] matrixValue) {
        this.matrix.setValues(matrixValue);
    }

    public final Matrix getBackgroundMatrix() {
        return this.backgroundMatrix;
    }

    public final double getBaseScale() {
        return this.baseScale;
    }

    public final double getScale() {
        return this.scale;
    }

    public final void setScale(double scale) {
        this.scale = scale;
    }

    public final float getDegree() {
        return this.degree;
    }

    public final void setDegree(float degree) {
        this.degree = degree;
    }

    public final void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public final void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    /**
     * A base item is never active at any time; TimedItem overrides this with its start/end window.
     */
    public boolean isActiveAt(int time) {
        return false;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public void drawBorder(Canvas canvas) {
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isChanged() {
        return this.changed;
    }

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public final void rotate90() {
        // Turns the item about its own current center, while the background matrix turns about the
        // layout center. Integer halving means a 1081-pixel width pivots at 540.
        this.matrix.postRotate(90.0f, this.currentPoints[8], this.currentPoints[9]);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        this.backgroundMatrix.postRotate(90.0f, (float) (this.layoutWidth / 2), (float) (this.layoutHeight / 2));
    }

    public final void flipHorizontal(float px, float py) {
        // Mirrors across the vertical line x = px; the background matrix gets the same mirror so
        // both stay aligned.
        this.matrix.postScale(-1.0f, 1.0f, px, py);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        this.backgroundMatrix.postScale(-1.0f, 1.0f, px, py);
    }

    public final void rotateBy(float degree, float px, float py) {
        // rotateAround posts the rotation and remaps currentPoints, leaving the outline in step
        // with the matrix.
        rotateAround(degree, px, py);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
    }

    public final void rotateAround(float degree, float px, float py) {
        this.matrix.postRotate(degree, px, py);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
    }

    public final void scaleAround(float scaleValue, float px, float py) {
        // Scales the tracked factor as well as the matrix, so two calls with 1.5 leave scale at
        // 2.25 and getWidth grows by the same factor.
        this.scale *= (double) scaleValue;
        this.matrix.postScale(scaleValue, scaleValue, px, py);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
    }

    public final void translate(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
    }

    public final PointF getCenter() {
        // Read from currentPoints, so it reflects the last remap rather than any later direct
        // change to the matrix.
        return new PointF(this.currentPoints[8], this.currentPoints[9]);
    }

    /**
     * widthAngle is reset only once it reaches a full turn; this call does not recompute it.
     */
    public final void rotateAroundCenter(float degree) {
        this.matrix.postRotate(degree, this.currentPoints[8], this.currentPoints[9]);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        // The cast truncates toward zero, so -359.9 becomes -359 and is kept, while 360.0 or
        // -360.5 resets to 0.
        if (Math.abs((int) this.widthAngle) >= 360) {
            this.widthAngle = 0.0f;
        }
    }

    /**
     * True when point lies past v1 in the direction from v1 to v2, that is, when the dot product
     * of (point - v1) and (v2 - v1) is positive. A point level with v1 gives 0 and false, while a
     * NaN product counts as true.
     */
    private static boolean isPointSide(PointF v1, PointF v2, PointF point) {
        double dot = (point.x - v1.x) * (v2.x - v1.x) + (point.y - v1.y) * (v2.y - v1.y);
        return dot > 0.0d || Double.isNaN(dot);
    }

    /**
     * Hit-tests in screen space by remapping the outline and checking the point against each edge
     * in turn. While the outline is a rectangle, each opposite pair of tests bounds the point
     * between two parallel sides. With corners (0,0),(10,0),(10,10),(0,10), the point (5,5) scores
     * 50 on all four tests and is inside. The point (15,5) scores -50 on the edge from (10,10) to
     * (0,10) and is outside.
     */
    public final boolean containsPoint(float px, float py) {
        int i = 0;
        float[] temPoints = this.originalPoints.clone();
        this.matrix.mapPoints(temPoints, this.originalPoints);
        boolean flag = false;
        int length = temPoints.length;
        while (i < length) {
            Object obj;
            float value = temPoints[i];
            // Any NaN coordinate makes the method report a hit without touching currentPoints.
            if (Float.isNaN(value)) {
                obj = 1;
            } else {
                obj = null;
            }
            if (obj != null) {
                flag = true;
                break;
            }
            i++;
        }
        if (flag) {
            return true;
        }
        // Replaces the currentPoints array itself, so arrays returned earlier by getCurrentPoints
        // no longer follow the item.
        this.currentPoints = temPoints;
        PointF v1 = new PointF(this.currentPoints[0], this.currentPoints[1]);
        PointF v2 = new PointF(this.currentPoints[2], this.currentPoints[3]);
        PointF v3 = new PointF(this.currentPoints[4], this.currentPoints[5]);
        PointF v4 = new PointF(this.currentPoints[6], this.currentPoints[7]);
        PointF point = new PointF(px, py);
        boolean result1 = isPointSide(v1, v2, point);
        boolean result2 = isPointSide(v2, v3, point);
        boolean result3 = isPointSide(v3, v4, point);
        boolean result4 = isPointSide(v4, v1, point);
        if (!result1 || !result2 || !result3 || !result4) {
            return false;
        }
        return true;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }

    public final int getWidth() {
        // Uses the untransformed edge from corner 0 to corner 1 times scale, truncated: a 100-unit
        // edge at scale 0.702 gives 70.
        return (int) (distance(this.originalPoints[0], this.originalPoints[1], this.originalPoints[2], this.originalPoints[3]) * this.scale);
    }

    public final int getHeight() {
        // Same as getWidth, for the edge from corner 1 to corner 2.
        return (int) (distance(this.originalPoints[2], this.originalPoints[3], this.originalPoints[4], this.originalPoints[5]) * this.scale);
    }

    public final float[] getCenterArray() {
        return new float[]{this.currentPoints[8], this.currentPoints[9]};
    }

    public final float getCenterX() {
        return this.currentPoints[8];
    }

    public final float getCenterY() {
        return this.currentPoints[9];
    }

    public float getScaleRatio() {
        // Derives scale from the points rather than the scale field: current first-edge length
        // over original, so 150 over 100 gives 1.5.
        return PointUtils.distance(this.currentPoints[0], this.currentPoints[1], this.currentPoints[2], this.currentPoints[3]) / PointUtils.distance(this.originalPoints[0], this.originalPoints[1], this.originalPoints[2], this.originalPoints[3]);
    }

    /**
     * The acos of the normalised dot product gives 0 to 180 degrees between the original and
     * current first edge. When the current edge points up the screen (negative y), the result
     * becomes 360 minus it. So an edge (1,0) turned to (0,-1) gives 270, and turned to (0,1) gives
     * 90.
     */
    public final float getAngle() {
        PointF point_a1 = new PointF(this.originalPoints[0], this.originalPoints[1]);
        PointF point_b1 = new PointF(this.originalPoints[2], this.originalPoints[3]);
        PointF point_a2 = new PointF(this.currentPoints[0], this.currentPoints[1]);
        PointF point_b2 = new PointF(this.currentPoints[2], this.currentPoints[3]);
        PointF vector1 = new PointF(point_b1.x - point_a1.x, point_b1.y - point_a1.y);
        PointF vector2 = new PointF(point_b2.x - point_a2.x, point_b2.y - point_a2.y);
        float vp = (vector1.x * vector2.x) + (vector1.y * vector2.y);
        float angle = (float) Math.toDegrees(Math.acos((double) (vp / (vector1.length() * vector2.length()))));
        float deltaX = point_b2.x - point_a2.x;
        float deltaY = point_b2.y - point_a2.y;
        if (deltaX <= 0.0f && deltaY < 0.0f) {
            angle = 360.0f - angle;
        } else if (deltaX > 0.0f && deltaY < 0.0f) {
            angle = 360.0f - angle;
        }
        return angle;
    }

    public final float[] getCurrentPoints() {
        // Returns the internal array, not a copy, so writes through it change the item's outline.
        return this.currentPoints;
    }

    /**
     * Also stores the result in widthAngle, the field rotateAroundCenter checks.
     */
    public final float getWidthAngle() {
        // The vector runs from the center to corner 2, with y negated so that upward on screen is
        // positive.
        this.widthAngle = PointUtils.angleOf(new PointF(this.currentPoints[4] - getCenter().x, getCenter().y - this.currentPoints[5]));
        return this.widthAngle;
    }

    public final float getHeightAngle() {
        // Midpoint of the edge from corner 1 to corner 2; its offset from the center, with y
        // negated, gives the angle, which is cached in heightAngle.
        PointF point = new PointF((this.currentPoints[2] + this.currentPoints[4]) / 2.0f, (this.currentPoints[3] + this.currentPoints[5]) / 2.0f);
        this.heightAngle = PointUtils.angleOf(new PointF(point.x - this.currentPoints[8], this.currentPoints[9] - point.y));
        return this.heightAngle;
    }

    public void saveState() {
        this.bundle.putBoolean("IsChanged", this.changed);
        // Matrices are stored as Arrays.toString text such as "[1.0, 0.0, ...]" and read back
        // through AppUtils.parseMatrixValues. The bundle is written in place, so saving twice
        // keeps only the latest values.
        this.bundle.putString("Matrix", Arrays.toString(getMatrixValues()));
        this.bundle.putDouble("Scale", this.scale);
        this.bundle.putFloat("Degree", this.degree);
        this.bundle.putInt("BGColor", this.backgroundColor);
        this.bundle.putInt("LayoutWidth", this.layoutWidth);
        this.bundle.putInt("LayoutHeight", this.layoutHeight);
        float[] backgroundValues = new float[9];
        this.backgroundMatrix.getValues(backgroundValues);
        this.bundle.putString("BackgroundMatrix", Arrays.toString(backgroundValues));
    }

    public void restoreState() {
        // Missing keys fall back to false for IsChanged, 1.0 for scale, 0 for degree, -1 for color
        // and 0 for both layout sizes; currentPoints are not remapped here.
        this.changed = this.bundle.getBoolean("IsChanged");
        setMatrixValues(AppUtils.parseMatrixValues(this.bundle.getString("Matrix")));
        this.scale = this.bundle.getDouble("Scale", 1.0d);
        this.degree = this.bundle.getFloat("Degree", 0.0f);
        this.backgroundColor = this.bundle.getInt("BGColor", -1);
        this.layoutWidth = this.bundle.getInt("LayoutWidth");
        this.layoutHeight = this.bundle.getInt("LayoutHeight");
        this.backgroundMatrix.setValues(AppUtils.parseMatrixValues(this.bundle.getString("BackgroundMatrix")));
    }

    public final boolean isEditable() {
        return this.editable;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final Bundle getBundle() {
        return this.bundle;
    }

    public final void setBundle(Bundle bundle) {
        // Swapping in another bundle before restoreState loads whatever state that bundle holds
        // into this item.
        this.bundle = bundle;
    }
}
