/*
 * Draws a horizontal video trim bar on an ImageView. Two end thumbs bound a selection, a middle
 * handle drags the whole selection, and an optional 2 px marker shows playback progress. Positions
 * are stored as fractions of the track: normalizedToX and xToNormalized convert them to pixels
 * inside a horizontal padding, and interpolateMillis and millisToNormalized convert them to
 * milliseconds across rangeMinMillis..rangeMaxMillis. onTouchEvent hit-tests a thumb on
 * ACTION_DOWN, moves it through moveThumb on ACTION_MOVE and, on release, reports the selected
 * milliseconds to the TouchListener, while the RangeChangeListener receives raw events. onDraw
 * paints either one selection colour or separate left, middle and right colours, chosen at
 * construction.
 */
package com.jalralin.instashot.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.jalralin.dialog.AppUtils;

import java.math.BigDecimal;

import videoeditor.video.star.videostars.R;

public class RangeSeekBar extends ImageView {

    /**
     * Shared by every draw call; its colour is set again before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Selection bounds as fractions of the track; setNormalizedMin and setNormalizedMax keep 0 ≤
     * normalizedMin ≤ normalizedMax ≤ 1.
     */
    private double normalizedMin = 0;
    /**
     * Midpoint of the selection, recomputed by the setters and by the middle drag; a tap on
     * release picks MIN or MAX by which side of it the tap falls.
     */
    private double normalizedCenter = 0.5;
    private double normalizedMax = 1;
    /**
     * Selection width captured by isPointInThumb at touch-down; a middle drag uses it to keep that
     * width when the selection is pinned at an edge.
     */
    private double normalizedGap = 0;
    /**
     * Thumb grabbed at ACTION_DOWN; null when the touch started away from all thumbs; cleared on
     * release.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileMoving = true;
    /**
     * True while a drag runs; set when ACTION_DOWN hits a thumb and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean thumbPressed;
    /**
     * When false, ACTION_MOVE only records the slop flag and moves nothing.
     */
    private Boolean moveEnabled = true;
    public int selectedColor;
    public int progressColor = Color.WHITE;
    private long progressMillis = 0;
    public int trackColor = Color.argb(0xFF, 0x49, 0x49, 0x49);
    public static final int defaultTrackColor = Color.argb(0xFF, 0x33, 0xb5, 0xe5);
    public final boolean threeColorMode;//true显示左中右三种颜色
    public int leftColor;//三种颜色模式左边的颜色
    public int middleColor;//三种颜色模式中间的颜色
    public int rightColor;//三种颜色模式右边的颜色

    /**
     * Bitwise OR of the masked action codes seen during one gesture: ACTION_DOWN 0, ACTION_UP 1,
     * ACTION_MOVE 2 (added only once past touch slop), ACTION_CANCEL 3. It is reset to 0 at
     * release. A drag therefore ends as 2|1 = 3, equal to ACTION_CANCEL, while a tap ends as 1,
     * equal to ACTION_UP.
     */
    private int actionFlags = 0x00;
    /**
     * Minimum selection span enforced after a drag; it is multiplied by 1000 and compared with the
     * span in milliseconds, so 0.5 means 500 ms and 0 disables the check.
     */
    private float minGapRatio = 0.0f;

    /**
     * lastPoint holds the previous pointer position and currentPoint the latest, shifted along on
     * each move; downPoint is where the gesture started and feeds the slop test.
     */
    private PointF lastPoint = new PointF();
    private PointF currentPoint = new PointF();
    private PointF downPoint = new PointF();
    /**
     * Direction of the last horizontal step larger than 1 px; it settles MIN_AND_MAX, steers the
     * middle drag and picks the thumb draw order.
     */
    private boolean movingRight = false;
    /**
     * Id of the tracked pointer, chosen again when pointers go down or up; touchSlop is the
     * platform's scaled touch slop in px.
     */
    private int activePointerId = 255, touchSlop;

    private int cornerRadiusX = 5;
    private int cornerRadiusY = 5;
    /**
     * Set by isPointInThumb when the thumbs are close, shifting the end-thumb hit centres outward
     * by thumbWidthRatio; thumbWidthRatio is static, so all instances share its last value.
     */
    public boolean thumbPaddingEnabled = false;
    public static double thumbWidthRatio = 0.0;
    /**
     * touchListener is given each touch event while a thumb index is set; rangeListener gets the
     * selected milliseconds during drags and on release.
     */
    private RangeChangeListener touchListener;
    private TouchListener rangeListener;
    /**
     * 0, 1 or 2 for MIN, MIDDLE or MAX, as produced by getThumbIndex; -1 when no single thumb is
     * active.
     */
    private int pressedThumbIndex = -1;
    /**
     * Time range the track spans; the double copies are the ones used in every conversion.
     */
    private long minMillis, maxMillis;
    private double rangeMinMillis, rangeMaxMillis;
    /**
     * Boxed type used by interpolateMillis; every assignment passes a long, which autoboxes to
     * Long, so once set it is LONG.
     */
    private NumberType numberType;

    /**
     * Changes the range start while the selected fractions stay as they are, so their millisecond
     * values move with the new range.
     */
    public final void setMinMillis(long minMillis) {
        this.minMillis = minMillis;
        this.rangeMinMillis = minMillis;
        this.numberType = RangeSeekBar.NumberType.fromNumber(minMillis);
    }

    public final void setMaxMillis(long maxMillis) {
        this.maxMillis = maxMillis;
        this.rangeMaxMillis = maxMillis;
        this.numberType = RangeSeekBar.NumberType.fromNumber(maxMillis);
    }



    private long getSelectedMinMillis() {
        return this.interpolateMillis(this.normalizedMin);
    }

    /**
     * Stores the range fraction of minMillis, e.g. 2500 in a 0..10000 range gives 0.25;
     * setNormalizedMin then clamps it to [0, normalizedMax]. A zero-length range puts the thumb at
     * 0.
     */
    public final void setSelectedMinMillis(long minMillis) {
        if ((double) 0 == (double) this.rangeMaxMillis - (double) this.rangeMinMillis) {
            this.setNormalizedMin(0.0D);
        } else {
            this.setNormalizedMin(this.millisToNormalized(minMillis));
        }

    }

    private long getSelectedMaxMillis() {
        return this.interpolateMillis(this.normalizedMax);
    }

    /**
     * Mirror of setSelectedMinMillis: the fraction is clamped to [normalizedMin, 1], and a
     * zero-length range puts the thumb at 1.
     */
    public final void setSelectedMaxMillis(long maxMillis) {
        if ((double) 0 == (double) this.rangeMaxMillis - (double) this.rangeMinMillis) {
            this.setNormalizedMax(1.0D);
        } else {
            this.setNormalizedMax(this.millisToNormalized(maxMillis));
        }

    }

    /**
     * Height of the coloured track rectangles in onDraw; it starts as the min thumb bitmap height.
     */
    public final void setThumbHeight(int height) {
        this.thumbHeight = height;
    }

    public final void setRoundedCorners() {
        this.cornerRadiusX = 4;
        this.cornerRadiusY = 4;
    }

    public final void reset() {
        this.normalizedMin = 0.0;
        this.normalizedMax = 1.0;
    }

    /**
     * Uses the default trim icons and selection colour. The final size fields must be filled here,
     * so each constructor decodes the bitmaps first and reads the widths and heights from them.
     */
    public RangeSeekBar(long minMillis, long maxMillis, Context context) {
        super(context);
        this.minMillis = minMillis;
        this.maxMillis = maxMillis;
        this.rangeMinMillis = minMillis;
        this.rangeMaxMillis = maxMillis;
        NumberType type = RangeSeekBar.NumberType.fromNumber(minMillis);
        this.numberType = type;
        threeColorMode = false;
        selectedColor = Color.argb(0xFF, 0xC6, 0xD4, 0x24);
        leftColor = 0;
        middleColor = 0;
        rightColor = 0;

        minThumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_trimleft);
        middleThumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_adjuststart);
        maxThumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_trimright);
        minThumbWidth = minThumbBitmap.getWidth();
        halfThumbWidth = 0.5F * minThumbWidth;
        halfThumbHeight = 0.5F * minThumbBitmap.getHeight();
        middleThumbHeight = middleThumbBitmap.getHeight();
        middleThumbWidth = middleThumbBitmap.getWidth();
        thumbHeight = minThumbBitmap.getHeight();
        // horizontalPadding is a quarter of the min thumb width; normalizedToX maps fraction 0 to
        // it and 1 to the width minus it.
        horizontalPadding = halfThumbWidth / 2;
        this.setFocusable(true);
        this.setClickable(true);
        this.initTouchSlop();
    }

    /**
     * Same as the first constructor, with caller-chosen thumb drawables and selection colour.
     */
    public RangeSeekBar(long minMillis, long maxMillis, Context context, int selected, int leftThumb, int middleThumb, int rightThumb) {
        super(context);
        this.minMillis = minMillis;
        this.maxMillis = maxMillis;
        this.rangeMinMillis = minMillis;
        this.rangeMaxMillis = maxMillis;
        NumberType type = RangeSeekBar.NumberType.fromNumber(minMillis);
        this.numberType = type;
        threeColorMode = false;
        // a non-negative color value falls back to the default color
        selectedColor = selected >= 0 ? defaultTrackColor : selected;
        leftColor = 0;
        middleColor = 0;
        rightColor = 0;

        minThumbBitmap = BitmapFactory.decodeResource(this.getResources(), leftThumb);
        middleThumbBitmap = BitmapFactory.decodeResource(this.getResources(), middleThumb);
        maxThumbBitmap = BitmapFactory.decodeResource(this.getResources(), rightThumb);
        minThumbWidth = (float) minThumbBitmap.getWidth();
        halfThumbWidth = 0.5F * minThumbWidth;
        halfThumbHeight = 0.5F * (float) minThumbBitmap.getHeight();
        middleThumbHeight = (float) middleThumbBitmap.getHeight();
        middleThumbWidth = (float) middleThumbBitmap.getWidth();
        thumbHeight = (float) minThumbBitmap.getHeight();
        horizontalPadding = halfThumbWidth / 2;
        this.setFocusable(true);
        this.setClickable(true);
        this.initTouchSlop();
    }

    /**
     * Turns on three-colour mode: the track left of, between and right of the thumbs uses the
     * given colours, and selectedColor is not drawn.
     */
    public RangeSeekBar(long minMillis, long maxMillis, Context context, int left, int middle, int right, int leftThumb, int middleThumb, int rightThumb) {
        super(context);
        this.minMillis = minMillis;
        this.maxMillis = maxMillis;
        this.rangeMinMillis = minMillis;
        this.rangeMaxMillis = maxMillis;
        NumberType type = RangeSeekBar.NumberType.fromNumber(minMillis);
        this.numberType = type;
        threeColorMode = true;
        selectedColor = 0;
        // non-negative color values fall back to red, green and blue
        leftColor = left >= 0 ? Color.RED : left;
        middleColor = middle >= 0 ? Color.GREEN : middle;
        rightColor = right >= 0 ? Color.BLUE : right;

        minThumbBitmap = BitmapFactory.decodeResource(this.getResources(), leftThumb);
        middleThumbBitmap = BitmapFactory.decodeResource(this.getResources(), middleThumb);
        maxThumbBitmap = BitmapFactory.decodeResource(this.getResources(), rightThumb);
        minThumbWidth = (float) minThumbBitmap.getWidth();
        halfThumbWidth = 0.5F * minThumbWidth;
        halfThumbHeight = 0.5F * (float) minThumbBitmap.getHeight();
        middleThumbHeight = (float) middleThumbBitmap.getHeight();
        middleThumbWidth = (float) middleThumbBitmap.getWidth();
        thumbHeight = (float) minThumbBitmap.getHeight();
        horizontalPadding = halfThumbWidth / 2;
        this.setFocusable(true);
        this.setClickable(true);
        this.initTouchSlop();
    }

    /**
     * Constructor used by layout inflation; the range stays 0..0 and numberType stays unset until
     * setMinMillis or setMaxMillis runs, and the selected-millisecond getters need numberType.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        threeColorMode = false;
        selectedColor = Color.argb(0xFF, 0xC6, 0xD4, 0x24);
        leftColor = 0;
        middleColor = 0;
        rightColor = 0;

        minThumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_trimleft);
        middleThumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_adjuststart);
       maxThumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_trimright);
        minThumbWidth = minThumbBitmap.getWidth();
        halfThumbWidth = 0.5F * minThumbWidth;
        halfThumbHeight = 0.5F * minThumbBitmap.getHeight();
       middleThumbHeight = middleThumbBitmap.getHeight();
         middleThumbWidth = middleThumbBitmap.getWidth();
        thumbHeight = minThumbBitmap.getHeight();
        horizontalPadding = halfThumbWidth / 2;
        this.setFocusable(true);
        this.setClickable(true);
        this.initTouchSlop();
    }

    public final void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    /**
     * The playback position in ms, marked on the bar in progressColor; the range start or less
     * marks nothing.
     */
    public final void setProgress(long progressMillis) {
        this.progressMillis = progressMillis;
        this.invalidate();
    }

    /**
     * Stores the colour of the unselected track for onDraw only; the superclass method is not
     * called.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.trackColor = color;
    }

    /**
     * Values outside [0, 1] store 0, which turns the gap check off.
     */
    public final void setMinGapRatio(float gapRatio) {
        if (gapRatio < 0 || gapRatio > 1) {
            this.minGapRatio = 0;
        } else {
            this.minGapRatio = gapRatio;
        }

    }

    public final void setRangeTouchListener(TouchListener listener) {
        this.rangeListener = listener;
    }

    public final void setRangeChangeListener(RangeChangeListener listener) {
        this.touchListener = listener;
    }

    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    enum NumberType {
        LONG,
        DOUBLE,
        INTEGER,
        FLOAT,
        SHORT,
        BYTE,
        BIG_DECIMAL;

        /**
         * Maps a boxed number to its enum constant; any other Number subclass throws
         * IllegalArgumentException.
         */
        public static <E extends Number> NumberType fromNumber(E value) {
            NumberType type;
            if (value instanceof Long) {
                type = LONG;
            } else if (value instanceof Double) {
                type = DOUBLE;
            } else if (value instanceof Integer) {
                type = INTEGER;
            } else if (value instanceof Float) {
                type = FLOAT;
            } else if (value instanceof Short) {
                type = SHORT;
            } else if (value instanceof Byte) {
                type = BYTE;
            } else {
                if (!(value instanceof BigDecimal)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Number class '");
                    sb.append(value.getClass().getName());
                    sb.append("' is not supported");
                    throw new IllegalArgumentException(sb.toString());
                }

                type = BIG_DECIMAL;
            }

            return type;
        }
    }

    /**
     * Receives the thumb index from getThumbIndex and the selected bounds in milliseconds.
     */
    public interface TouchListener {
        void onRangeChanged(int thumb, long minValue, long maxValue);
    }

    /**
     * Receives each raw touch event together with the active thumb index.
     */
    public interface RangeChangeListener {
        void onRangeTouch(MotionEvent event, int thumb);
    }

    /**
     * MIN_AND_MAX is a touch-down state for when both end thumbs are hit; the first move turns it
     * into MIN or MAX.
     */
    public enum Thumb {
        MIN,
        MIDDLE,
        MAX,
        MIN_AND_MAX
    }

    /**
     * Hit test along x only. The pixel distance between the thumbs sets the hit half-width. Above
     * 40 dp it is a full thumb width. From just over 12 dp to 40 dp it is half a thumb, and the
     * end-thumb centres move outward by thumbWidthRatio (half a thumb over the view width) so
     * close thumbs stay separable. At 12 dp or less it is half a thumb with no shift. The middle
     * region is the space between the thumbs more than 10 dp from each, or any point between them
     * when padding is on. As a side effect it records normalizedGap.
     */
    private boolean isPointInThumb(float x, Thumb whichTouched) {
        this.normalizedGap = this.normalizedMax - this.normalizedMin;
        boolean result = false;
        float left = this.normalizedToX(normalizedMin);
        float right = this.normalizedToX(normalizedMax);
        float ranged = right - left;
        float noneRefAreaWidth = halfThumbWidth;
        float areaWidth;
        if (ranged > AppUtils.dpToPx(this.getContext(), 12) && ranged <= AppUtils.dpToPx(this.getContext(), 40)) {
            double val = noneRefAreaWidth / getWidth();
            thumbWidthRatio = val;
            thumbPaddingEnabled = true;
            areaWidth = noneRefAreaWidth;

        } else if (ranged >= 0 && ranged <= AppUtils.dpToPx(this.getContext(), 12)) {
            thumbPaddingEnabled = false;
            areaWidth = noneRefAreaWidth;

        } else {
            areaWidth = halfThumbWidth * 2;
        }
        if (whichTouched == Thumb.MIN) {
            result = Math.abs(x - this.normalizedToX(thumbPaddingEnabled? normalizedMin - thumbWidthRatio : normalizedMin)) <= areaWidth;
        } else if (whichTouched == Thumb.MAX) {
            result = Math.abs(x - this.normalizedToX(thumbPaddingEnabled? normalizedMax+ thumbWidthRatio :normalizedMax)) <= areaWidth;

        } else if (whichTouched == Thumb.MIDDLE) {
            float bias = AppUtils.dpToPx(this.getContext(), 10);
            if ((thumbPaddingEnabled && x - normalizedToX(normalizedMin) > 0 && normalizedToX(normalizedMax) - x > 0) ||
                    (x - normalizedToX(normalizedMin) > bias && normalizedToX(normalizedMax) - x > bias)) {

                result = true;
            }

        }
        return result;
    }

    /**
     * Clamps into [0, normalizedMax] so the min thumb never passes the max thumb; with max at 0.6,
     * a request of 0.8 stores 0.6. It also refreshes the centre and redraws.
     */
    private void setNormalizedMin(double val) {
        this.normalizedMin = Math.max(0.0D, Math.min(1.0D, Math.min(val, this.normalizedMax)));

        this.normalizedCenter = (normalizedMin + normalizedMax) / 2;
        this.invalidate();
    }

    /**
     * Clamps into [normalizedMin, 1]; with min at 0.3, a request of 0.1 stores 0.3.
     */
    private void setNormalizedMax(double val) {
        this.normalizedMax = Math.max(0.0D, Math.min(1.0D, Math.max(val, this.normalizedMin)));

        this.normalizedCenter = (normalizedMin + normalizedMax) / 2;
        this.invalidate();
    }

    /**
     * Linear interpolation into the millisecond range; a 0..10000 range at 0.25 gives 2500.
     * numberType is LONG for every range set in this class, so the value is truncated toward zero
     * to a long.
     */
    private long interpolateMillis(double normalized) {
        NumberType type = this.numberType;
        double value = this.rangeMinMillis + (this.rangeMaxMillis - this.rangeMinMillis) * normalized;
        Object number;
        switch (type) {
            case LONG:
                number = Long.valueOf((long) value);
                break;
            case DOUBLE:
                number = Double.valueOf(value);
                break;
            case INTEGER:
                number = Integer.valueOf((int) value);
                break;
            case FLOAT:
                number = Float.valueOf((float) value);
                break;
            case SHORT:
                number = Short.valueOf((short) ((int) value));
                break;
            case BYTE:
                number = Byte.valueOf((byte) ((int) value));
                break;
            case BIG_DECIMAL:
                number = new BigDecimal(value);
                break;
            default:
                StringBuilder message = new StringBuilder();
                message.append("can't convert ");
                message.append(type);
                message.append(" to a Number object");
                throw new InstantiationError(message.toString());
        }

        return (Long) number;
    }

    /**
     * Inverse of interpolateMillis without clamping: 12500 in a 0..10000 range gives 1.25; a
     * zero-length range gives 0.
     */
    private double millisToNormalized(long time) {
        if ((double) 0 != (double) this.rangeMaxMillis - (double) this.rangeMinMillis) {
            double offset = time - this.rangeMinMillis;
            double range = this.rangeMaxMillis - this.rangeMinMillis;
            return offset / range;
        } else {
            return 0.0D;
        }
    }

    /**
     * Thumb images and sizes fixed at construction; all end-thumb geometry uses the min thumb's
     * size, for the max thumb as well.
     */
    private final Bitmap minThumbBitmap;
    private final Bitmap middleThumbBitmap;
    private final Bitmap maxThumbBitmap;
    private final float minThumbWidth;
    private final float halfThumbWidth;
    private final float halfThumbHeight;
    private final float middleThumbHeight;
    private final float middleThumbWidth;
    private float thumbHeight;
    private final float horizontalPadding;

    /**
     * Maps a fraction to a view x: with width 400 and padding 10, 0 gives 10, 0.5 gives 200 and 1
     * gives 390.
     */
    private float normalizedToX(double value) {
        return (float) ((double) this.horizontalPadding + (double) (this.getWidth() - 2 * this.horizontalPadding) * value);
    }

    /**
     * Inverse of normalizedToX, clamped to [0, 1]: with width 400 and padding 10, x 5 gives 0 and
     * x 200 gives 0.5. A view no wider than both paddings gives 0.
     */
    private double xToNormalized(float x) {
        int width = getWidth();
        double result;
        if (width <= horizontalPadding * 2) {
            result = 0.0D;
        } else {
            result = Math.min(1.0D, Math.max(0.0D, (x - horizontalPadding) / (width - 2 * horizontalPadding)));
        }
        return result;
    }

    /**
     * Keeps a scrolling parent from taking over the gesture once a thumb is grabbed.
     */
    private void disallowParentIntercept() {
        if (this.getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

    }

    /**
     * Index reported to listeners; MIN_AND_MAX and null both give -1, so no range callback fires
     * until a move resolves MIN_AND_MAX.
     */
    private static int getThumbIndex(Thumb thumb) {
        int index;
        if (thumb == null) {
            index = -1;
        } else {
            switch (thumb) {
                case MIN:
                    index = 0;
                    break;
                case MIDDLE:
                    index = 1;
                    break;
                case MAX:
                    index = 2;
                    break;
                default:
                    index = -1;
                    break;
            }
        }

        return index;
    }

    /**
     * Applies the tracked pointer's x to the grabbed thumb. End thumbs keep the grab offset from
     * touch-down: with the finger 6 px right of a thumb at x 100, touchOffset is 6, and a move to
     * 120 puts the thumb at 114. The middle handle shifts both bounds by the distance covered
     * since the previous point.
     */
    private void moveThumb(MotionEvent event) {
        int index = event.findPointerIndex(activePointerId);
        float x = event.getX(index);
        if (Thumb.MIN.equals(pressedThumb)) {
            if (x - normalizedToX(normalizedMin) > 0) {
                x -= touchOffset;
            } else if (normalizedToX(normalizedMin) - x > 0) {
                x += touchOffset;
            }
            this.setNormalizedMin(this.xToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            if (x - normalizedToX(normalizedMax) > 0) {
                x -= touchOffset;
            } else if (normalizedToX(normalizedMax) - x > 0) {
                x += touchOffset;
            }
            this.setNormalizedMax(this.xToNormalized(x));
        }else if (Thumb.MIDDLE.equals(pressedThumb)){
            // lastPoint holds the previous move's position, so delta is the last step; the
            // direction comes from movingRight, not from the step's sign.
            double delta = Math.abs(xToNormalized(x) -xToNormalized(lastPoint.x));
            // A step is skipped when the selection already touches the edge it is heading toward.
            if (!movingRight && normalizedMin != 0) {
                normalizedMin -= delta;
                normalizedMax -= delta;
            }
            if (movingRight && normalizedMax != 1) {
                normalizedMin += delta;
                normalizedMax += delta;
            }

            // After clamping, a selection pinned at an edge is rebuilt from normalizedGap to keep
            // its width: with gap 0.3, min 0.05 and a left step of 0.1, min clamps to 0 and max
            // becomes 0.3.
            normalizedMin = Math.max(0, Math.min(normalizedMin, 1));
            normalizedMax = Math.min(1, Math.min(normalizedMax, 1));
            if (normalizedMin == 0) {
                normalizedMax = normalizedGap;
            }
            if (normalizedMax == 1) {
                normalizedMin = normalizedMax - normalizedGap;
            }
            normalizedCenter = (normalizedMin + normalizedMax) / 2;
            invalidate();
        }
    }

    /**
     * Distance in px between the touch-down x and the grabbed end thumb's centre; 0 for the middle
     * handle.
     */
    private float touchOffset;

    /**
     * Tracks one pointer at a time through activePointerId. While the view is enabled it returns
     * true, except where super.onTouchEvent decides: a touch that hits no thumb, or a release tap
     * outside the track.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean needsInvalidate = false;
        if (this.isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    actionFlags |= MotionEvent.ACTION_DOWN;
                    // The last pointer in the event becomes the tracked one.
                    activePointerId = event.getPointerId(event.getPointerCount() - 1);
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    downPoint.set(event.getX(), event.getY());
                    lastPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                    currentPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                    boolean inMinThumb = this.isPointInThumb(lastPoint.x, Thumb.MIN);
                    boolean inMiddleThumb = this.isPointInThumb(lastPoint.x, Thumb.MIDDLE);
                    boolean inMaxThumb = this.isPointInThumb(lastPoint.x, Thumb.MAX);
                    // Precedence: both end thumbs, then MIN, then MAX, then the middle region;
                    // null means no thumb was hit.
                    pressedThumb = inMinThumb && inMaxThumb ? Thumb.MIN_AND_MAX :
                            (inMinThumb ? Thumb.MIN : (inMaxThumb ? Thumb.MAX :
                                    (inMiddleThumb ? Thumb.MIDDLE : null)));
                    pressedThumbIndex = getThumbIndex(pressedThumb);
                    // 初始化触摸点偏移量
                    touchOffset = 0;

                    if (Thumb.MIN.equals(pressedThumb)) {
                        touchOffset = Math.abs(event.getX() - normalizedToX(normalizedMin));

                    } else if (Thumb.MAX.equals(pressedThumb)) {
                        touchOffset = Math.abs(event.getX() - normalizedToX(normalizedMax));

                    } else if (Thumb.MIDDLE.equals(pressedThumb)) {
                        touchOffset = 0;
                    }
                    // A touch away from every thumb is left to the ImageView; touchOffset stays 0
                    // for it.
                    if (pressedThumb == null) {
                        return super.onTouchEvent(event);
                    }
                    this.setPressed(true);
                    this.invalidate();
                    this.thumbPressed = true;
                    this.disallowParentIntercept();
                    Log.e("TAG", "RangeSeekBar Down:" + this.lastPoint.x);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 如果滑动落点超出临界值，记录action标记
                    if (Math.abs(downPoint.x - event.getX()) >= touchSlop) {
                        actionFlags |= MotionEvent.ACTION_MOVE;
                    }
                    if (moveEnabled) {
                        int pointerIndex1 = event.findPointerIndex(activePointerId);
                        // Shifts the previous point along before reading the new one, so the
                        // direction test and moveThumb see only the last step.
                        lastPoint.set(currentPoint);
                        currentPoint.set(event.getX(pointerIndex1), event.getY(pointerIndex1));
                        float stepWidth = 1;
                        // 用于辨清用户移动方向，精度差可自行调整
                        if (lastPoint.x - currentPoint.x > stepWidth) {
                            movingRight = false;
                        } else if (currentPoint.x - lastPoint.x > stepWidth) {
                            movingRight = true;
                        }

                        // When close thumbs were hit together, the first direction decides which
                        // one moves: right moves MAX, left moves MIN.
                        if (pressedThumb == Thumb.MIN_AND_MAX) {
                            pressedThumb = (movingRight ? Thumb.MAX : Thumb.MIN);
                            pressedThumbIndex = getThumbIndex(pressedThumb);
                        }

                        if (pressedThumb != null) {
                            if (this.thumbPressed) {
                                this.moveThumb(event);
                            } else if (Math.abs(event.getX(pointerIndex1) - lastPoint.x) > touchSlop) {
                                this.setPressed(true);
                                this.thumbPressed = true;
                                this.moveThumb(event);
                                this.disallowParentIntercept();
                            }
                            if (this.notifyWhileMoving && rangeListener != null && this.pressedThumbIndex != -1) {
                                this.rangeListener.onRangeChanged(this.pressedThumbIndex, this.getSelectedMinMillis(), this.getSelectedMaxMillis());
                            }
                        }
                        this.invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A drag past slop makes actionFlags 2|1 or 2|3, both 3 (ACTION_CANCEL); a tap
                    // makes 1 (ACTION_UP); a cancel without a drag makes 3.
                    actionFlags |= event.getActionMasked();
                    if (this.thumbPressed) {
                        this.thumbPressed = false;
                        this.setPressed(false);
                    } else {
                        this.thumbPressed = true;
                        this.thumbPressed = false;
                    }
                    // A drag has finished: enforce the minimum span, then report the final bounds.
                    if (this.rangeListener != null && pressedThumbIndex != -1 && actionFlags == MotionEvent.ACTION_CANCEL) {
                        if (minGapRatio != 0) {
                            long min = getSelectedMinMillis();
                            long max = getSelectedMaxMillis();
                            // With minGapRatio 0.5, a span of 400 ms is too short: releasing MIN
                            // sets min to max − 500 and releasing MAX sets max to min + 500. res
                            // is applied only for indexes 0 and 2.
                            if ((max - min) <= minGapRatio * 1000) {
                                int index = pressedThumbIndex;
                                long minValue = getSelectedMinMillis();
                                long maxValue = getSelectedMaxMillis();
                                float gapValue = minGapRatio * 1000;
                                long res = -1;
                                if (index == 0) {
                                    res = (int) (maxValue - gapValue);

                                } else if (index == 2) {
                                    res = (int) (minValue + gapValue);

                                }
                                if (pressedThumbIndex == 0) {
                                    setSelectedMinMillis(res);
                                } else if (pressedThumbIndex == 2) {
                                    setSelectedMaxMillis(res);
                                }
                            }
                        }
                        this.rangeListener.onRangeChanged(pressedThumbIndex, this.getSelectedMinMillis(), this.getSelectedMaxMillis());
                    }
                    // Tap without a drag: the end thumb on the tapped side of the selection's
                    // centre jumps to the tap x; taps at or beyond the track ends go to the
                    // superclass.
                    if (this.rangeListener != null && actionFlags == MotionEvent.ACTION_UP) {
                        // Parks downPoint outside the view.
                        downPoint.set(-100, -100);
                        boolean isLittleMin = (event.getX() > normalizedToX(0.0) && event.getX() <= normalizedToX(normalizedCenter));
                        boolean isLittleMax = (event.getX() >= normalizedToX(normalizedCenter) && event.getX() < normalizedToX(1.0));
                        if (isLittleMin) {
                            pressedThumb = Thumb.MIN;
                        } else if (isLittleMax) {
                            pressedThumb = Thumb.MAX;
                        } else {
                            return super.onTouchEvent(event);
                        }
                        pressedThumbIndex = getThumbIndex(pressedThumb);
                        // moveThumb reuses touchOffset from touch-down, which is 0 when no thumb
                        // was hit then.
                        moveThumb(event);
                        this.rangeListener.onRangeChanged(pressedThumbIndex, this.getSelectedMinMillis(), this.getSelectedMaxMillis());
                    }
                    // Clears the gesture state; pressedThumbIndex keeps its value, so the touch
                    // listener below still receives the release.
                    actionFlags = 0;
                    pressedThumb = null;
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new finger becomes the tracked pointer, and its position seeds lastPoint.
                    pointerIndex = event.getPointerCount() - 1;
                    lastPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                    activePointerId = event.getPointerId(pointerIndex);
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int index = event.getAction();
                    // Reads the lifted pointer's index from the action bits; if it was the tracked
                    // one, tracking passes to pointer 0 or 1, whichever remains.
                    pointerIndex = (index & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastPoint.set(event.getX(newPointerIndex), event.getY(newPointerIndex));
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            // Raw events go to the touch listener whenever a thumb index is set.
            if (touchListener != null && pressedThumbIndex != -1) {
                this.touchListener.onRangeTouch(event, pressedThumbIndex);
            }
            needsInvalidate = true;
        }
        return needsInvalidate;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;

        int minWLittle = 200;
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = minWLittle;
        }

        int minH = minThumbBitmap.getHeight();
        int height;
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = minH;
        }

        this.setMeasuredDimension(width, height);
    }

    private void drawMinThumb(float screenCoord, Canvas canvas) {
        // Centres the bitmap horizontally on screenCoord and vertically on the view's middle.
        canvas.drawBitmap(minThumbBitmap, screenCoord - this.halfThumbWidth, 0.5F * (float) this.getEvenHeight() - halfThumbHeight, this.paint);
    }

    private void drawMaxThumb(float screenCoord, Canvas canvas) {
        canvas.drawBitmap(maxThumbBitmap, screenCoord - this.halfThumbWidth, 0.5F * (float) this.getEvenHeight() - this.halfThumbHeight, this.paint);
    }

    /**
     * Rounds an odd height up so that half of it is a whole number, e.g. 51 becomes 52, whose half
     * is 26.
     */
    private int getEvenHeight() {
        int height = this.getHeight();
        return height % 2 != 0 ? height + 1 : height;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);

        if (!threeColorMode) {
            // The unselected track spans the view inset by half the padding, with rounded corners;
            // the selection colour is painted over it between the thumbs.
            RectF bgRect = new RectF(horizontalPadding / 2, (float) (this.getEvenHeight() - thumbHeight) * .5f, (float) this.getWidth() - horizontalPadding / 2, (float) (this.getEvenHeight() + thumbHeight) * .5f);
            this.paint.setColor(trackColor);
            canvas.drawRoundRect(bgRect, (float) cornerRadiusX, (float) cornerRadiusY, this.paint);

            RectF currRect = new RectF(normalizedToX(normalizedMin), 0.5F * (float) this.getEvenHeight() - halfThumbHeight,
                    normalizedToX(normalizedMax), 0.5F * (float) this.getEvenHeight() + halfThumbHeight);
            this.paint.setColor(selectedColor);
            canvas.drawRect(currRect, this.paint);

            // Middle handle centred between the x positions of the two thumbs.
            float left = (normalizedToX(normalizedMin) + normalizedToX(normalizedMax)) / 2 - this.middleThumbWidth / 2;
            float top = (float) (this.getEvenHeight() - middleThumbHeight) / 2;
            canvas.drawBitmap(middleThumbBitmap, left, top, this.paint);
        } else {
            // Three-colour mode: the left part runs from the padding to the min thumb, the middle
            // part between the thumbs, and the right part from the max thumb to the far padding.
            RectF leftRect = new RectF(horizontalPadding, (float) (this.getEvenHeight() - thumbHeight) * .5f, normalizedToX(normalizedMin),
                    (float) (this.getEvenHeight() + thumbHeight) * .5f);
            this.paint.setColor(leftColor);
            canvas.drawRoundRect(leftRect, (float) cornerRadiusX, (float) cornerRadiusY, this.paint);

            RectF middleRect = new RectF( (float) horizontalPadding / 2, (float) (this.getEvenHeight() - thumbHeight) * .5f,
                    (float) this.getWidth() - horizontalPadding/2,
                     (float) (this.getEvenHeight() + thumbHeight) * .5f);
            // Only the vertical bounds set in the constructor are kept; both sides are replaced by
            // the thumb positions.
            middleRect.left = normalizedToX(normalizedMin);
            middleRect.right = normalizedToX(normalizedMax);
            this.paint.setColor(middleColor);
            canvas.drawRect(middleRect, this.paint);

            RectF rightRect = new RectF(normalizedToX(normalizedMax), (float) (this.getEvenHeight() - thumbHeight) * .5f,
                    (float) this.getWidth() - horizontalPadding, (float) (this.getEvenHeight() + thumbHeight) * .5f);
            this.paint.setColor(rightColor);
            canvas.drawRoundRect(rightRect, (float) cornerRadiusX, (float) cornerRadiusY, this.paint);


        }
        // millisToNormalized does not clamp, so a progress time past the range end draws past the
        // track end.
        if (progressMillis > rangeMinMillis) {
            float progressX = normalizedToX(millisToNormalized(progressMillis));
            this.paint.setColor(progressColor);
            canvas.drawRect(progressX - 1, 0.5F * (float) this.getEvenHeight() - halfThumbHeight, progressX + 1,
                    0.5F * (float) this.getEvenHeight() + halfThumbHeight, this.paint);
        }
        // 根据normalizedMin和normalizedMax的大小关系以及movingRight的值进行绘制操作
        if (normalizedMin >= normalizedMax && movingRight) {
            // 先绘制 normalizedMax，再绘制 normalizedMin
            float maxXValue = this.normalizedToX(normalizedMax);
            // When the bounds coincide after a rightward move, the min thumb is drawn last and
            // covers the max thumb; otherwise the max thumb ends up on top.
            this.drawMaxThumb(maxXValue, canvas);
            float minXValue = this.normalizedToX(normalizedMin);
            this.drawMinThumb(minXValue, canvas);
        } else if (normalizedMax <= normalizedMin && !movingRight) {
            // 先绘制 normalizedMin，再绘制 normalizedMax
            float minXValue = this.normalizedToX(normalizedMin);
            this.drawMinThumb(minXValue, canvas);
            float maxXValue = this.normalizedToX(normalizedMax);
            this.drawMaxThumb(maxXValue, canvas);
        } else {
            float minXValue = this.normalizedToX(normalizedMin);
            this.drawMinThumb(minXValue, canvas);
            float maxXValue = this.normalizedToX(normalizedMax);
            this.drawMaxThumb(maxXValue, canvas);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", this.normalizedMin);
        bundle.putDouble("MAX", this.normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        this.normalizedMin = bundle.getDouble("MIN");
        this.normalizedMax = bundle.getDouble("MAX");
    }
}
