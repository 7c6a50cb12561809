/*
 * Draws the crop overlay and turns touches into crop edits. setup must run first: it copies the
 * view matrix, keeps the crop rectangle and its bounds, and fixes the aspect ratio. draw dims
 * everything outside the crop, outlines it and may draw a thirds grid. getHandleAt turns a touch
 * into a handle code, and resizeCrop uses that code to move or resize cropRectF within the bounds
 * and keep the minimum size. After each change the view-space cropRect is rebuilt and the view
 * invalidated.
 */
package com.jalralin.instashot.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalralin.dialog.AppUtils;

import videoeditor.video.star.videostars.R;

/**
 * Crop overlay state. cropRectF is in image coordinates, cropRect is its rounded view-space copy
 * made through imageMatrix, and boundsRect limits cropRectF.
 */
public final class HighlightView {
    /**
     * Chooses between the dimmed overlay with the focus drawable and the plain black outline in
     * draw.
     */
    public boolean enabled;
    View view;
    private float aspectRatio;
    private Drawable focusDrawable;
    /**
     * Lets an edge handle move only that edge when the aspect is free.
     */
    protected boolean singleEdgeDrag = true;
    /**
     * One of the Mode values; any value but MODE_NONE makes draw add the thirds grid.
     */
    private int handleMode = Mode.MODE_NONE;
    private boolean keepAspect = false;
    private boolean circular = false;
    private final Paint dimPaintA = new Paint();
    private final Paint dimPaintB = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint gridPaint = new Paint();
    public RectF cropRectF;
    private RectF boundsRect;

    /**
     * When set, draw returns at once and nothing is painted.
     */
    boolean hidden;

    final public void setSingleEdgeDrag(boolean singleEdgeDrag) {
        this.singleEdgeDrag = singleEdgeDrag;
    }

    public static final class Mode {
        final public static int MODE_NONE = 1;
        final public static int MODE_MOVE = 2;
        final public static int MODE_SCALE = 3;
        final public static int MODE_SHOW_GRID = 4;

        private static final int[] modes = new int[]{MODE_NONE, MODE_MOVE, MODE_SCALE, MODE_SHOW_GRID};
    }

    /**
     * Read by draw for every shape, so it must be refreshed after cropRectF or imageMatrix
     * changes.
     */
    public Rect cropRect;
    public Matrix imageMatrix;

    public final void draw(Canvas canvas) {
        if (hidden) return;
        // The save is undone by the restore after the dim fill, which also removes the clip.
        canvas.save();
        Path path = new Path();
        // With the overlay disabled, only the outline of the crop is drawn, in black.
        if (!enabled) {
            borderPaint.setColor(Color.BLACK);
            canvas.drawRect(cropRect, borderPaint);
        } else {
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);
            if (circular) {
                float width = cropRect.width();
                float height = cropRect.height();
                // The circle radius uses the width alone; a circular crop keeps its aspect, so
                // with a square crop it fits the rectangle.
                path.addCircle(cropRect.left + (width / 2F), cropRect.top + (height / 2F), width / 2F, Path.Direction.CW);
                borderPaint.setColor(Color.parseColor("#EF04D6"));
            } else {
                path.addRect(new RectF(cropRect), Path.Direction.CW);
                borderPaint.setColor(Color.parseColor("#FF8A00"));
            }
            // The crop shape is clipped out so the dim fill covers only the area outside it;
            // restore comes before the focus drawable so that drawable is not clipped.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            // The dim fill covers the whole drawing rect of the view, not just the image.
            canvas.drawRect(viewDrawingRect, enabled ? dimPaintA : dimPaintB);
            canvas.restore();
            // The focus drawable is stretched to the rounded view-space crop on every draw.
            focusDrawable.setBounds(cropRect);
            focusDrawable.draw(canvas);
            // This is the same as handleMode != MODE_NONE: the thirds grid shows while moving or
            // scaling, and for one pass after MODE_SHOW_GRID.
            if ((handleMode != Mode.MODE_NONE) || (handleMode == Mode.MODE_SHOW_GRID)) {
                if (handleMode == Mode.MODE_SHOW_GRID) {
                    // Reset so the requested grid stays only until the next redraw.
                    handleMode = Mode.MODE_NONE;
                }
                // Integer thirds: a crop 301 px wide gives dx 100, so lines fall at left+100 and
                // left+200.
                int dx = cropRect.width() / 3;
                int dy = cropRect.height() / 3;
                float[] pts = new float[]{
                        cropRect.left, cropRect.top + dy, cropRect.right, cropRect.top + dy,
                        cropRect.left, cropRect.top + (2 * dy), cropRect.right, cropRect.top + (2 * dy),
                        cropRect.left + dx, cropRect.top, cropRect.left + dx, cropRect.bottom,
                        cropRect.left + (2 * dx), cropRect.top, cropRect.left + (2 * dx), cropRect.bottom
                };
                canvas.drawLines(pts, gridPaint);
            }
        }
    }

    /**
     * Setting the same mode again skips the invalidate.
     */
    final public void setHandleMode(int mode) {
        if (mode == handleMode) {
            return;
        }
        handleMode = mode;
        // A redraw is needed so draw can show or hide the grid for the new mode.
        view.invalidate();
    }

    /**
     * Returns a handle code: 1 when no cell is hit, 32 for the centre cell (move),
     * otherwise 1 combined with the edge bits 2 left, 4 right, 8 top, 16 bottom.
     */
    public final int getHandleAt(float x, float y) {
        // Uses a fresh mapping of cropRectF, so it stays right even if cropRect has not been
        // refreshed.
        Rect displayRect = getDisplayRect();
        int mode = 1;
        // The display rect is split into thirds; the last row and column absorb any remainder.
        int dx = displayRect.width() / 3;
        // On a display rect 300 wide at left 0, dx is 100, so a touch at (150, 150) on a 300 by
        // 300 crop lands in the centre cell and returns 32.
        int dy = displayRect.height() / 3;
        Rect rec1 = new Rect(displayRect.left, displayRect.top, displayRect.left + dx, displayRect.top + dy);
        Rect rec2 = new Rect(displayRect.left + dx, displayRect.top, displayRect.left + (2 * dx), displayRect.top + dy);
        Rect rec3 = new Rect(displayRect.left + (2 * dx), displayRect.top, displayRect.right, displayRect.top + dy);
        Rect rec4 = new Rect(displayRect.left, displayRect.top + dy, displayRect.left + dx, displayRect.top + (2 * dy));
        Rect rec5 = new Rect(displayRect.left + dx, displayRect.top + dy, displayRect.left + (2 * dx), displayRect.top + (2 * dy));
        Rect rec6 = new Rect(displayRect.left + (2 * dx), displayRect.top + dy, displayRect.right, displayRect.top + (2 * dy));
        Rect rec7 = new Rect(displayRect.left, displayRect.top + (2 * dy), displayRect.left + dx, displayRect.bottom);
        Rect rec8 = new Rect(displayRect.left + dx, displayRect.top + (2 * dy), displayRect.left + (2 * dx), displayRect.bottom);
        Rect rec9 = new Rect(dx * 2 + displayRect.left, dy * 2 + displayRect.top, displayRect.right, displayRect.bottom);
        // Rect.contains excludes the right and bottom edges and x, y are truncated, so a touch on
        // those edges or outside returns 1. For example 11 is 1|2|8 (top-left) and 21 is 1|4|16
        // (bottom-right).
        if (rec1.contains((int) x, (int) y)) {
            mode = 11;
        } else if (rec2.contains((int) x, (int) y)) {
            mode = 9;
        } else if (rec3.contains((int) x, (int) y)) {
            mode = 13;
        } else if (rec4.contains((int) x, (int) y)) {
            mode = 3;
        } else if (rec5.contains((int) x, (int) y)) {
            mode = 32;
        } else if (rec6.contains((int) x, (int) y)) {
            mode = 5;
        } else if (rec7.contains((int) x, (int) y)) {
            mode = 19;
        } else if (rec8.contains((int) x, (int) y)) {
            mode = 17;
        } else if (rec9.contains((int) x, (int) y)) {
            mode = 21;
        }
        return mode;
    }

    /**
     * Moves or resizes the crop rectangle for the given handle code.
     * deltaX and deltaY are in view coordinates and are scaled to image coordinates.
     */
    public final void resizeCrop(int edge, float deltaX, float deltaY) {
        // Mapped before any change, so the view-to-image scale uses the crop as it was when the
        // drag step began.
        Rect displayRect = getDisplayRect();
        if (edge == 1) {
            return;
        }
        if (edge == 32) {
            // View deltas are turned into image units: a crop 600 wide shown as 300 px turns
            // deltaX 10 into 20.
            float dx = this.cropRectF.width() / displayRect.width() * deltaX;
            float dy = this.cropRectF.height() / displayRect.height() * deltaY;
            // The old view rectangle is saved so the area the crop leaves is repainted too.
            Rect r = new Rect(this.cropRect);
            this.cropRectF.offset(dx, dy);
            // The crop is pushed back inside the bounds, left and top first, then right and
            // bottom; a crop larger than the bounds ends up aligned to the right and bottom.
            this.cropRectF.offset(
                Math.max(0, this.boundsRect.left - this.cropRectF.left),
                Math.max(0, this.boundsRect.top - this.cropRectF.top));
            this.cropRectF.offset(
                Math.min(0, this.boundsRect.right - this.cropRectF.right),
                Math.min(0, this.boundsRect.bottom - this.cropRectF.bottom));
            // Refreshed only after the bounds correction, so the view rectangle matches the final
            // position.
            this.cropRect = getDisplayRect();
            // Both the old and the new area are repainted, widened by 10 px on each side so the
            // edges are covered.
            r.union(this.cropRect);
            r.inset(-10, -10);
            this.view.invalidate(r);
            return;
        }

        // 6 masks the left and right bits, 0x18 the top and bottom bits; an axis the handle does
        // not touch gets no delta.
        float xDelta = (edge & 6) == 0 ? 0 : deltaX;
        float yDelta = (edge & 0x18) == 0 ? 0 : deltaY;
        // For a crop 600 wide shown 300 px wide, a deltaX of 10 becomes 20 image units.
        xDelta *= this.cropRectF.width() / displayRect.width();
        yDelta *= this.cropRectF.height() / displayRect.height();

        // Left and top drags are flipped so a positive dx or dy always means growing outward.
        float dx = xDelta * (((edge & 2) != 0) ? -1 : 1);
        float dy = yDelta * (((edge & 8) != 0) ? -1 : 1);

        // aspectRatio is width/height of the rect given to setup; the x delta wins when both axes
        // move.
        if (this.keepAspect) {
            // With aspectRatio 1.5, a dx of 30 forces a dy of 20.
            if (dx != 0) {
                dy = dx / this.aspectRatio;
            } else if (dy != 0) {
                dx = dy * this.aspectRatio;
            }
        }

        // Edits go to a copy; cropRectF itself changes only in one step at the end.
        RectF rect = new RectF(this.cropRectF);
        // A symmetric inset grows the width by 2*dx, so dx is capped: bounds 1000 and rect 900
        // allow dx of at most 50.
        if (dx > 0F && rect.width() + 2 * dx > this.boundsRect.width()) {
            dx = (this.boundsRect.width() - rect.width()) / 2F;
            if (this.keepAspect) dy = dx / this.aspectRatio;
        }
        if (dy > 0F && rect.height() + 2 * dy > this.boundsRect.height()) {
            dy = (this.boundsRect.height() - rect.height()) / 2F;
            if (this.keepAspect) dx = dy * this.aspectRatio;
        }

        // Corner codes always move two edges. Edge codes move one edge when singleEdgeDrag is set
        // and the aspect is free, otherwise they inset both axes about the centre.
        if (edge == 11) {
            // Subtracting dx moves the left edge outward, since a positive dx means growth.
            rect.left += -dx;
            rect.top += -dy;
        } else if (edge == 9) {
            if (this.singleEdgeDrag && !this.keepAspect) rect.top += -dy;
            else rect.inset(-dx, -dy);
        } else if (edge == 13) {
            // Subtracting a negated dx adds it, so the right edge moves outward by dx.
            rect.right -= -dx;
            rect.top += -dy;
        } else if (edge == 3) {
            if (this.singleEdgeDrag && !this.keepAspect) rect.left += -dx;
            else rect.inset(-dx, -dy);
        } else if (edge == 33) {
            rect.inset(-dx, -dy);
        } else if (edge == 5) {
            if (this.singleEdgeDrag && !this.keepAspect) rect.right -= -dx;
            else rect.inset(-dx, -dy);
        } else if (edge == 19) {
            rect.left += -dx;
            rect.bottom -= -dy;
        } else if (edge == 17) {
            if (this.singleEdgeDrag && !this.keepAspect) rect.bottom -= -dy;
            else rect.inset(-dx, -dy);
        } else if (edge == 21) {
            rect.right -= -dx;
            rect.bottom -= -dy;
        }

        // Minimum crop size of 66dp, converted to image coordinates
        float minSizePx = AppUtils.dpToPx(this.view.getContext(), 66F);
        float fl[] = new float[9];
        this.imageMatrix.getValues(fl);
        // fl[0] is the horizontal scale of the matrix; 132 view px at scale 0.5 becomes a floored
        // 264 image units.
        int minWidth = (int) Math.floor(minSizePx / fl[0]);
        float minHeight;
        if (this.keepAspect) {
            // With aspectRatio 2 and a minWidth of 264, minHeight is 132, so the minimum keeps the
            // crop's shape.
            minHeight = minWidth / this.aspectRatio;
        } else {
            minHeight = minWidth;
        }
        // A side that is too small grows evenly about its centre.
        if (rect.width() < minWidth) {
            rect.inset(-(minWidth - rect.width()) / 2F, 0);
        }
        if (rect.height() < minHeight) {
            rect.inset(0, -(minHeight - rect.height()) / 2F);
        }

        // The rect is shifted, not shrunk, back into the bounds; left and top win when it is
        // larger than the bounds.
        if (rect.left < this.boundsRect.left) rect.offset(this.boundsRect.left - rect.left, 0);
        else if (rect.right > this.boundsRect.right) rect.offset(-(rect.right - this.boundsRect.right), 0);
        if (rect.top < this.boundsRect.top) rect.offset(0, this.boundsRect.top - rect.top);
        else if (rect.bottom > this.boundsRect.bottom) rect.offset(0, -(rect.bottom - this.boundsRect.bottom));

        // set writes into the shared RectF, so the rect the caller passed to setup sees the
        // change.
        this.cropRectF.set(rect);
        this.cropRect = getDisplayRect();
        // The whole view is invalidated here, unlike the move branch, which repaints only the
        // changed area.
        this.view.invalidate();
    }

    /**
     * Maps cropRectF through imageMatrix into view pixels, rounding each edge.
     */
    private Rect getDisplayRect() {
        // A copy is mapped, because mapRect works in place and cropRectF must stay in image units.
        RectF r = new RectF(this.cropRectF.left, this.cropRectF.top, this.cropRectF.right, this.cropRectF.bottom);
        this.imageMatrix.mapRect(r);
        // With scale 0.5 and translation 10, a left of 100.4 maps to 60.2 and rounds to 60.
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Rebuilds cropRect, which draw relies on, from the current cropRectF and imageMatrix.
     */
    public final void updateCropRect() {
        this.cropRect = getDisplayRect();
    }

    /**
     * Only the view is stored; the matrix, rectangles and drawable stay null until setup, so draw,
     * getHandleAt and resizeCrop must not run before it.
     */
    public HighlightView(View view) {
        this.view = view;
    }

    public final void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean keepAspect) {
        // Circular crops always keep the aspect ratio.
        if (circle) keepAspect = true;
        // The matrix is copied, so later changes to m are not seen. The RectF is kept by
        // reference, and resizeCrop edits the caller's rect in place.
        this.imageMatrix = new Matrix(m);
        this.cropRectF = cropRect;
        this.boundsRect = new RectF(imageRect);
        this.keepAspect = keepAspect;
        this.circular = circle;

        // A zero-height crop gives an infinite or NaN ratio.
        this.aspectRatio = this.cropRectF.width() / this.cropRectF.height();
        this.cropRect = getDisplayRect();

        // Both dim paints get the same half-transparent grey, so the dimmed look is the same
        // whichever paint draw uses.
        dimPaintA.setARGB(125, 50, 50, 50);
        dimPaintB.setARGB(125, 50, 50, 50);
        borderPaint.setStrokeWidth(3F);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(3F);
        gridPaint.setStyle(Paint.Style.STROKE);

        // The focus drawable is fetched again on each setup call.
        this.focusDrawable = view.getResources().getDrawable(R.drawable.focus_crop);
    }
}
