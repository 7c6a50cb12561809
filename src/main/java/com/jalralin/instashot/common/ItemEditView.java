/*
 * Draws the overlay items held in the shared ItemHolder singleton above a head image item, and
 * turns touches into selection, dragging, handle-based rotation and scaling, and delete, edit,
 * double-tap and long-press callbacks. onTouch handles raw events for the selected item. When
 * nothing is selected, or in page-scroll mode off an item, events go to a gesture detector. That
 * detector calls back onDrag, onScale and RotateListener.onRotate, which pan, zoom and rotate the
 * head image or scroll the page. onDraw paints each editable item active at currentTime. For the
 * current item it also paints a border and handle icons, recording the hit rectangles that the
 * next ACTION_DOWN tests, so handles work only after loadIcons. Text edits from TextFragment are
 * applied to the current text item, and results leave through ItemActionListener and
 * OnScrollChangedListener.
 */
package com.jalralin.instashot.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.PointUtils;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.instashot.AbstractEditActivity;
import com.jalralin.instashot.TextFragment;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.gesture.RotationAdjuster;

import uk.co.senab.photoview.Compat;
import uk.co.senab.photoview.gestures.GestureDetector;
import uk.co.senab.photoview.gestures.OnGestureListener;
import uk.co.senab.photoview.gestures.VersionedGestureDetector;
import uk.co.senab.photoview.multitouch.RotateGestureDetector;

public final class ItemEditView extends View implements View.OnTouchListener, TextFragment.TextEditListener, OnGestureListener {
    /**
     * Drag distance gathered on each axis since the head image snapped to the view center; once it
     * passes 20 dp, onDrag lets that axis move again.
     */
    private float dragAccumX = 0.0f;
    private float dragAccumY = 0.0f;
    /**
     * Whether the head image's center is held at the view center on each axis; both start true, so
     * the first drag must leave the 10 dp band before a snap can happen.
     */
    private boolean verticalSnapped = true;
    private boolean horizontalSnapped = true;
    private GestureDetector gestureDetector;
    /**
     * When true, the ACTION_MOVE branches neither rotate or scale through the rotate handle nor
     * drag the selected item.
     */
    private boolean locked;
    private AbstractEditActivity editActivity;
    /**
     * True while the item rests at a snapped right angle, or before handle rotation has begun; in
     * that state rotation waits until the finger swings more than 8 degrees from rotateStartPoint.
     */
    private boolean rotationSettled = true;
    /**
     * Set during each handle move to say whether the incremental angleDelta is applied after the
     * snap logic; a snap clears it so the item is not turned twice in one event.
     */
    private boolean applyRotation = true;
    /**
     * Finger position relative to the item center with y flipped to point up, refreshed on each
     * move.
     */
    private PointF touchPoint = new PointF();
    /**
     * Offset of the rotate handle (currentPoints 4 and 5) from the item center in the same y-up
     * form, used to line the handle up with the finger.
     */
    private PointF itemCenterOffset = new PointF();
    /**
     * Finger offset where the current hold began; the 8-degree release test measures from here,
     * and a snap resets it to the finger's position at the snap.
     */
    private PointF rotateStartPoint = new PointF();
    /**
     * Whether onDrag moves the head image on each axis this event; both are reported to the scroll
     * listener and are reset to true on ACTION_UP.
     */
    private boolean horizontalMove = true;
    private boolean verticalMove = true;
    private float scale = 1.0f;
    private float rotationAngle = 0.0f;
    private int handleCount = 3;
    /**
     * TOUCH_ITEM when the last ACTION_DOWN landed on an item, which makes ACTION_MOVE drag it and
     * keeps page-scroll gestures off.
     */
    private int touchState;
    /**
     * Set on ACTION_DOWN and ACTION_POINTER_UP and cleared on ACTION_POINTER_DOWN; onDrag pans the
     * head only while it is true, so a second finger stops panning during a pinch.
     */
    private boolean pressed = false;
    private boolean gestureDisabled = false;
    private float zoomLimit = 5.0f;
    /**
     * Set when a down hits the edit handle; moves are then ignored and ACTION_UP reports
     * onEditClicked instead of the usual tap handling.
     */
    private boolean editHandleTouched = false;
    private boolean hideHandles = false;
    private boolean clockwise = false;
    /**
     * Armed when heightAngle sits at least 5 degrees away from every right angle (bands 5-85,
     * 95-175, 185-265, 275-355); a snap can happen only while armed, so an item resting next to an
     * axis is not pulled back onto it.
     */
    private boolean snapReady = false;
    /**
     * Hit rectangles of the delete, edit and rotate icons, written by onDraw and tested on the
     * next ACTION_DOWN; while empty, RectF.contains returns false.
     */
    private RectF deleteRect = new RectF();
    private RectF editRect = new RectF();
    private RectF rotateRect = new RectF();
    /**
     * Finger-to-center distance at the previous handle move; 0 means no earlier sample, so the
     * next move only records a distance and does not scale.
     */
    private float lastScaleDistance = 1.0f;
    private float currentAngle = 0.0f;
    private float startAngle = 0.0f;
    /**
     * Non-null only from a down on the rotate handle until ACTION_UP or ACTION_CANCEL; it routes
     * ACTION_MOVE into the rotate-and-scale branch and keeps page-scroll gestures off.
     */
    private PointF downPoint = null;
    private PointF tmpPoint;
    /**
     * When true, a down only checks whether it hit the current item; selection does not change and
     * no listener call is made.
     */
    private boolean editMode = false;
    private ItemHolder itemManager;
    private ItemActionListener itemListener;
    /**
     * Time of the last ACTION_POINTER_UP; onDrag ignores drags for 200 ms after it so the
     * remaining finger's jump does not pan the head.
     */
    private long pointerDownTime = 0L;
    /**
     * Time of the last selecting down; moves within 200 ms of it do nothing, and ACTION_UP resets
     * it to 0 so later handle drags pass at once.
     */
    private long lastTapTime = 0L;
    private Bitmap deleteIcon;
    private Bitmap editIcon;
    private Bitmap rotateIcon;
    /**
     * Time of the last selecting down, used to spot a second tap within 300 ms as a double tap.
     */
    private long lastClickTime = 0L;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Last finger position used for drag deltas and for the double-tap test; it starts off-screen
     * at -1,-1 so the first tap cannot match it.
     */
    private PointF lastTouch = new PointF(-1.0f, -1.0f);
    /**
     * Set when a down re-selects the item that was already current at least 300 ms after the last
     * click; a move later than 200 ms clears it, otherwise ACTION_UP reports onItemLongPressed.
     */
    private boolean longPressed = false;
    /**
     * Bit 2 is set by a move and bit 1 by an up; a value of exactly 1 at the up means the finger
     * went down and up with no move, and the up resets it to 0.
     */
    private int actionFlags = 0;

    private AbstractEditActivity.OnScrollChangedListener scrollListener;
    /**
     * Time used to hide and skip timed items; onDraw replaces it with the start time of the
     * current item when that item is a TimedItem.
     */
    private int currentTime;
    public boolean touchDisabled;
    /**
     * False while a tool owns the items (e.g. the time axis): taps select no item.
     */
    public boolean selectable = true;
    /**
     * True while the delete-item dialog is up.
     */
    public boolean deleteDialogShowing = false;
    private boolean showEditHandle = false;
    private boolean pageScrollMode = false;
    /**
     * lastDragTime and pendingScroll throttle page scrolling: vertical drag is summed and handed
     * to the activity at most once per 100 ms.
     */
    private long lastDragTime = 0L;
    private float pendingScroll = 0.0f;
    private final float[] matrixValues = new float[9];
    /**
     * Snap target for the current move: 1 to 4 for clockwise snaps onto 0, 270, 180 and 90
     * degrees, and -1 to -4 for counterclockwise snaps onto 270, 180, 90 and 0; 0 means no snap.
     */
    private int quadrant = 0;
    /**
     * Adjusts the two-finger rotation delta before onRotate applies it to the head image.
     */
    private RotationAdjuster transform = new RotationAdjuster();

    private static final int TOUCH_NONE = 0x0;
    private static final int TOUCH_ITEM = 0x1;

    /**
     * The activity must be an AbstractEditActivity, or the cast throws. The view is its own touch
     * listener, and the gesture detector reports drags, scales and flings back to this view and
     * rotations to RotateListener.
     */
    public ItemEditView(Activity activity) {
        super(activity);

        editActivity = (AbstractEditActivity) activity;
        itemManager = ItemHolder.getInstance();
        setOnTouchListener(this);
        gestureDetector = VersionedGestureDetector.newInstance(
                getContext(),
                this,
                new ItemEditView.RotateListener());
        tmpPoint = new PointF();
        // Starts with a software layer; invalidate may later switch it depending on the head
        // image's mask shape.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
    }


    public final void setItemListener(ItemActionListener listener) {
        itemListener = listener;
    }

    public final void setScrollListener(AbstractEditActivity.OnScrollChangedListener listener) {
        scrollListener  = listener;
    }

    public final void setGestureDisabled(boolean flag) {
        gestureDisabled = flag;
    }

    /**
     * onScale uses the larger of this value and 5, so a limit below 5 has no effect; for example,
     * a limit of 3 still lets the head zoom up to 5.
     */
    public final void setZoomLimit(float limit) {
        zoomLimit = limit;
    }

    /**
     * onDraw overwrites this value whenever the current item is a TimedItem.
     */
    public final void setCurrentTime(int time) {
        currentTime = time;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);
        // Clipping to the activity's rectangle keeps items and handles from painting outside it;
        // with no rectangle the whole view is used.
        RectF clipRect = editActivity.getClipRect();
        if (clipRect != null) {
            canvas.clipRect(clipRect);
        }
        BaseItem currentItem = itemManager.getCurrentItem();

        // This also feeds selection and handle hit tests in onTouch, since they read the same
        // currentTime field.
        if (currentItem instanceof TimedItem) {
            currentTime = ((TimedItem) currentItem).getStartTime();
        }

        // Items are painted in list order, so later ones appear on top; selectItemAt searches from
        // the end to match.
        for (BaseItem item : itemManager.items) {
            if (!item.isEditable()) {
                continue;
            }
            if (item instanceof TimedItem && !item.isActiveAt(currentTime))
                continue;
            item.drawContent(canvas);
        }

        // Handles need the delete and rotate icons loaded; a text item also has to be active at
        // currentTime, while other item types get handles regardless of time.
        if (currentItem != null
                && !hideHandles
                && deleteIcon != null
                && rotateIcon != null
                && (!(currentItem instanceof TextItem)
                    || currentItem.isActiveAt(currentTime))) {
            currentItem.drawBorder(canvas);
            // currentPoints holds x,y pairs: indices 0-1 place the delete icon, 2-3 the edit icon
            // and 4-5 the rotate icon, each centered on its point.
            canvas.drawBitmap(deleteIcon, currentItem.currentPoints[0] - deleteIcon.getWidth() / 2, currentItem.currentPoints[1] - deleteIcon.getHeight() / 2, null);
            if (this.showEditHandle) {
                canvas.drawBitmap(editIcon, currentItem.currentPoints[2] - editIcon.getWidth() / 2, currentItem.currentPoints[3] - editIcon.getHeight() / 2, null);
                // editRect is refreshed only while the edit handle is shown; onTouch tests
                // showEditHandle before using it.
                this.editRect.set(currentItem.currentPoints[2] - editIcon.getWidth() / 2, currentItem.currentPoints[3] - editIcon.getHeight() / 2, (currentItem.currentPoints[2] - editIcon.getWidth() / 2) + editIcon.getWidth(), (currentItem.currentPoints[3] - editIcon.getHeight() / 2) + editIcon.getHeight());
            }
            canvas.drawBitmap(rotateIcon, currentItem.currentPoints[4] - rotateIcon.getWidth() / 2, currentItem.currentPoints[5] - rotateIcon.getHeight() / 2, null);
            // Each rectangle is the icon's bounds centered on its point with integer halving; for
            // example, a 48 px icon at x 100 spans 76 to 124.
            this.deleteRect.set(currentItem.currentPoints[0] - deleteIcon.getWidth() / 2, currentItem.currentPoints[1] - deleteIcon.getHeight() / 2, (currentItem.currentPoints[0] - deleteIcon.getWidth() / 2) + deleteIcon.getWidth(), (currentItem.currentPoints[1] - deleteIcon.getHeight() / 2) + deleteIcon.getHeight());
            this.rotateRect.set(currentItem.currentPoints[4] - rotateIcon.getWidth() / 2, currentItem.currentPoints[5] - rotateIcon.getHeight() / 2, (currentItem.currentPoints[4] - rotateIcon.getWidth() / 2) + rotateIcon.getWidth(), (currentItem.currentPoints[5] - rotateIcon.getHeight() / 2) + rotateIcon.getHeight());
        }

    }


    private void notifyScrollChanged(boolean scrollX, boolean scrollY) {
        if (scrollListener != null)
            scrollListener.onScrollChanged(scrollX, scrollY);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        BaseItem currentItem;

        // With touches disabled, the event goes to View's default handling and none of the item
        // logic runs.
        if (touchDisabled)
            return super.onTouchEvent(event);

        boolean callback = false;
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: { //按下

                pressed = true;
                snapReady = false;
                editHandleTouched = false;
                actionFlags |= TOUCH_NONE;
                // Handles are tested only when an item is selected and active at currentTime,
                // against the rectangles from the last draw.
                if (itemManager.selectedIndex != -1) {

                    currentItem = itemManager.getCurrentItem();
                    if (currentItem.isActiveAt(this.currentTime)) {
                        // A rotate-handle down records the finger offset as the hold start and
                        // sets downPoint, then consumes the event without running any selection
                        // logic.
                        if (rotateRect.contains(event.getX(), event.getY())) {
                            currentItem.getHeightAngle();
                            touchPoint.set(event.getX() - currentItem.getCenter().x, currentItem.getCenter().y - event.getY());

                            rotateStartPoint.set(this.touchPoint.x, this.touchPoint.y);

                            downPoint = new PointF(event.getX(), event.getY());
                            // Zeroing the distance makes the first move only measure, so the item
                            // does not jump in size.
                            lastScaleDistance = 0.0f;
                            // startAngle holds the finger's angle around the item center at the
                            // down, which the first move compares against.
                            startAngle = PointUtils.angleBetween(new PointF((int) event.getX(), (int) event.getY()), currentItem.getCenter());
                            return true;
                        } else if (deleteRect.contains(event.getX(), event.getY())) {
                            // Returning false after the delete callback leaves the rest of this
                            // gesture unhandled by the view.
                            itemListener.onDeleteClicked(itemManager.getCurrentItem());
                            return false;
                        } else if (showEditHandle && editRect.contains(event.getX(), event.getY())) {
                            editHandleTouched = true;
                            return true;
                        }
                    }
                }
                // Taken before selectItemAt changes the selection, so the listener calls below
                // receive the previously current item.
                currentItem = itemManager.getCurrentItem();

                if (!this.editMode) {
                    // selectItemAt clears the old selection first, so a miss leaves nothing
                    // selected.
                    if (selectable && selectItemAt(event.getX(), event.getY())) {
                        touchState = TOUCH_ITEM;

                        BaseItem selectedItem = itemManager.getCurrentItem();

                        // A double tap needs the previous selecting down within 300 ms and that
                        // earlier touch point inside the item just selected.
                        if ((System.currentTimeMillis() - lastClickTime) < 300 && selectedItem.containsPoint(lastTouch.x, lastTouch.y)) {
                            itemListener.onItemDoubleTapped(selectedItem);
                        } else {
                            // Re-tapping the current item after 300 ms marks a possible long
                            // press; any other case, including a first selection where currentItem
                            // is null, reports a switch.
                            if (currentItem == selectedItem && System.currentTimeMillis() - lastClickTime >= 300L) {
                                longPressed = true;
                            } else {
                                itemListener.onItemSwitched(currentItem, selectedItem);
                            }
                        }

                        lastTapTime = System.currentTimeMillis();
                        lastClickTime = System.currentTimeMillis();
                        lastTouch.set(event.getX(), event.getY());
                    } else {
                        // Also reached when selectable is false; the listener receives the
                        // previous item, which may be null.
                        itemListener.onEmptyAreaTapped(currentItem);
                        touchState = TOUCH_NONE;
                    }
                } else {
                    // In edit mode the down only decides whether later moves drag the current
                    // item.
                    if (currentItem != null && currentItem.containsPoint(event.getX(), event.getY())) {
                        lastTouch.set(event.getX(), event.getY());
                        touchState = TOUCH_ITEM;
                    } else {
                        touchState = TOUCH_NONE;
                    }
                }
                break;
            }
            // Going from several fingers to one; the time stamp lets onDrag skip the remaining
            // finger's first 200 ms.
            case MotionEvent.ACTION_POINTER_UP: {   //从多点触控将要变成单点触控
                pressed = true;
                pointerDownTime = System.currentTimeMillis();
                break;
            }
            // A second finger stops head panning in onDrag until a finger lifts.
            case MotionEvent.ACTION_POINTER_DOWN: {
                pressed = false;
                pointerDownTime = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Ignoring moves keeps the gesture an edit-handle click when the finger lifts.
                if (editHandleTouched) {
                    return true;
                }
                // lastTouch is updated only by item drags and selecting downs, so this catches
                // repeated events at the same point.
                if (lastTouch.x == event.getX() && lastTouch.y == event.getY()) {
                    return true;
                }
                actionFlags |= 2;
                // Without a selected item nothing happens here, and the event falls through to the
                // gesture detector below.
                if (itemManager.selectedIndex != -1) {
                    // Moves in the first 200 ms after a selecting tap are ignored; callback still
                    // becomes true.
                    if (System.currentTimeMillis() - lastTapTime > 200L) {
                        longPressed = false;
                        currentItem = itemManager.getCurrentItem();
                        touchPoint.set(event.getX() - currentItem.getCenter().x, currentItem.getCenter().y - event.getY());

                        PointF itemCenter = currentItem.getCenter();
                        // downPoint marks a rotate-handle drag, which rotates and scales around
                        // the item center.
                        if (downPoint != null && !locked) {
                            // Angle differences over 300 degrees are read as crossing the 0/360
                            // line; for example, start 350 and current 5 give 345, which becomes
                            // (360 - 345) * -1 = -15.
                            currentAngle = PointUtils.angleBetween(new PointF((int) event.getX(), (int) event.getY()), itemCenter);
                            float angleDelta = startAngle - currentAngle;
                            if (Math.abs(angleDelta) > 300.0f) {
                                angleDelta = (360.0f - Math.abs(angleDelta)) * (-angleDelta / Math.abs(angleDelta));
                            }
                            clockwise = angleDelta > 0.0f;

                            currentItem = itemManager.getCurrentItem();
                            if (currentItem != null) {
                                currentItem.getHeightAngle();
                                float currentAngle = currentItem.heightAngle;

                                // Any of these four bands arms the snap; the bands leave 5 degrees
                                // on each side of 0, 90, 180 and 270 unarmed.
                                if (currentAngle >= 5.0f && currentAngle <= 85.0f) {
                                    snapReady = true;
                                }
                                if (currentAngle >= 95.0f && currentAngle <= 175.0f) {
                                    snapReady = true;
                                }
                                if (currentAngle >= 185.0f && currentAngle <= 265.0f) {
                                    snapReady = true;
                                }
                                if (currentAngle >= 275.0f && currentAngle <= 355.0f) {
                                    snapReady = true;
                                }

                                //开始判断是否在其它象限
                                if (!rotationSettled) {
                                    //设置一个临界角度,比如正负5度；在0,90,180,270度左右吸附,再判断方向
                                    boolean nearAngle = false;

                                    // The snap logic runs only once rotation has started; quadrant
                                    // is reset on each move, so a snap is decided per event.
                                    currentAngle = currentItem.heightAngle;
                                    quadrant = 0;
                                    if (snapReady) {
                                        // Clockwise, the item snaps when heightAngle is within 5
                                        // degrees below a right angle, and disarms when it is
                                        // already just past one, so it is not pulled back. For
                                        // example, 357 gives quadrant 1.
                                        if (clockwise) {
                                            if (currentAngle > 355.0f && currentAngle < 360.0f) {
                                                nearAngle = true;
                                                quadrant = 1;
                                            }
                                            if (currentAngle < 270.0f && currentAngle > 265.0f) {
                                                nearAngle = true;
                                                quadrant = 2;
                                            }
                                            if (currentAngle < 180.0f && currentAngle > 175.0f) {
                                                nearAngle = true;
                                                quadrant = 3;
                                            }
                                            if (currentAngle < 90.0f && currentAngle > 85.0f) {
                                                nearAngle = true;
                                                quadrant = 4;
                                            }
                                            if (currentAngle > 0.0f && currentAngle < 5.0f) {
                                                snapReady = false;
                                                Log.e("Cross", "坐标轴第一象限顺时针越过到达第四象限：清空越界标识符");
                                            }
                                            if (currentAngle > 270.0f && currentAngle < 275.0f) {
                                                snapReady = false;
                                                Log.e("Cross", "坐标轴第二象限顺时针越过到达第一象限：清空越界标识符");
                                            }
                                            if (currentAngle > 180.0f && currentAngle < 185.0f) {
                                                snapReady = false;
                                                Log.e("Cross", "坐标轴第三象限顺时针越过到达第二象限：清空越界标识符");
                                            }
                                            if (currentAngle > 90.0f && currentAngle < 95.0f) {
                                                snapReady = false;
                                                Log.e("Cross", "坐标轴第四象限顺时针越过到达第三象限：清空越界标识符");
                                            }
                                        }
                                        // Counterclockwise mirrors this: within 5 degrees above a
                                        // right angle it snaps, and just below one it disarms.
                                        // Strict bounds mean exactly 270 does not snap.
                                        if (!clockwise) {
                                            if (currentAngle > 270.0f && currentAngle < 275.0f) {
                                                quadrant = -1;
                                                nearAngle = true;
                                            }
                                            if (currentAngle > 180.0f && currentAngle < 185.0f) {
                                                quadrant = -2;
                                                nearAngle = true;
                                            }
                                            if (currentAngle > 90.0f && currentAngle < 95.0f) {
                                                quadrant = -3;
                                                nearAngle = true;
                                            }
                                            if (currentAngle > 0.0f && currentAngle < 5.0f) {
                                                quadrant = -4;
                                                nearAngle = true;
                                            }
                                            if (currentAngle > 355.0f && currentAngle < 360.0f) {
                                                snapReady = false;
                                                Log.e("Cross", "坐标轴第四象限逆时针越过到达第一象限：清空越界标识符");
                                            }
                                            if (currentAngle > 265.0f && currentAngle < 270.0f) {
                                                snapReady = false;
                                                Log.e("Cross", "坐标轴第一象限逆时针越过达到第二象限：清空越界标识符");
                                            }
                                            if (currentAngle > 175.0f && currentAngle < 180.0f) {
                                                snapReady = false;
                                                Log.e("Cross", "坐标轴第二象限逆时针越过到达第三象限：清空越界标识符");
                                            }
                                            if (currentAngle > 85.0f && currentAngle < 90.0f) {
                                                snapReady = false;
                                                Log.e("Cross", "坐标轴第三象限逆时针越过到达第四象限：清空越界标识符");
                                            }
                                        }
                                    }

                                    // A snap replaces the finger's delta with the exact distance
                                    // to the right angle, marks rotation settled and restarts the
                                    // hold from the current finger position, so the item stays put
                                    // until the finger swings 8 degrees further.
                                    if (nearAngle) {
                                        angleDelta = 0.0f;
                                        float angle;

                                        // For example, quadrant 1 at heightAngle 357 gives 360 - 0
                                        // - 357 = 3, rotating onto 0; quadrant 2 targets 270, 3
                                        // targets 180 and 4 targets 90.
                                        if (quadrant > 0) {
                                            currentItem.getHeightAngle();
                                            snapReady = false;
                                            angle = (360 - (quadrant - 1) * 90) - currentItem.heightAngle;
                                            angleDelta = angle;
                                        }

                                        // For example, quadrant -1 at heightAngle 272 gives -90 +
                                        // 360 - 272 = -2, rotating back onto 270.
                                        if (quadrant < 0) {
                                            angle = (quadrant) * 90 + 360;
                                            currentItem.getHeightAngle();
                                            snapReady = false;
                                            angle -= currentItem.heightAngle;
                                            angleDelta = angle;
                                        }
                                        // heightAngle is written to the exact right angle so that
                                        // float drift from the rotation can't leave it just inside
                                        // a snap band.
                                        if (quadrant == 1 || quadrant == -4) {
                                            currentItem.heightAngle = 0.0f;
                                        } else if (quadrant == 2 || quadrant == -1) {
                                            currentItem.heightAngle = 270.0f;
                                        } else if (quadrant == 3 || quadrant == -2) {
                                            currentItem.heightAngle = 180.0f;
                                        } else if (quadrant == 4 || quadrant == -3) {
                                            currentItem.heightAngle = 90.0f;
                                        }

                                        currentItem.rotateAroundCenter(angleDelta);
                                        rotationSettled = true;
                                        this.applyRotation = false;
                                        rotateStartPoint.set(event.getX() - currentItem.getCenter().x, currentItem.getCenter().y - event.getY());
                                    } else {
                                        this.applyRotation = true;
                                    }
                                } else {
                                    // While settled, the item holds until the finger's angle
                                    // differs from the hold start by more than 8 degrees. The item
                                    // is then turned so the rotate handle lines up with the
                                    // finger; for example, handle at 45 and finger at 55 gives a
                                    // 10-degree turn. angleDelta is then zeroed so the turn is not
                                    // applied twice.
                                    if (Math.abs(PointUtils.angleOf(touchPoint) - PointUtils.angleOf(rotateStartPoint)) > 8.0f) {
                                        rotationSettled = false;
                                        snapReady = false;
                                        this.applyRotation = true;

                                        itemCenterOffset.set(currentItem.currentPoints[4] - currentItem.getCenter().x, currentItem.getCenter().y - currentItem.currentPoints[5]);

                                        float angle = PointUtils.angleOf(touchPoint) - PointUtils.angleOf(itemCenterOffset);
                                        currentItem.rotateAroundCenter(angle);

                                        angleDelta = 0.0f;
                                    } else {
                                        this.applyRotation = false;
                                    }
                                }

                                // Outside a snap or release, the item follows the finger by the
                                // per-event angle change.
                                if (this.applyRotation && angleDelta != 0.0f) {
                                    currentItem.rotateAroundCenter(angleDelta);
                                }
                            }

                            currentItem.getWidthAngle();
                            // startAngle takes the local currentAngle declared above, which is the
                            // item's heightAngle, not the field holding the finger angle.
                            startAngle = currentAngle;

                            // Scale follows the ratio of finger-to-center distances; for example,
                            // 100 to 120 px gives 1.2. Growth is always allowed, but shrinking
                            // stops once width or height drops below 10.
                            float newDistance = PointUtils.distance(event.getX(), event.getY(), itemCenter.x, itemCenter.y);
                            if (lastScaleDistance != 0.0f) {
                                if (newDistance / lastScaleDistance > 1.0f) {
                                    currentItem.scaleAround(newDistance / lastScaleDistance, itemCenter.x, itemCenter.y);
                                } else if (currentItem.getWidth() >= 10 && currentItem.getHeight() >= 10) {
                                    currentItem.scaleAround(newDistance / lastScaleDistance, itemCenter.x, itemCenter.y);
                                }
                            }

                            lastScaleDistance = newDistance;
                            invalidate();
                        } else if (touchState == TOUCH_ITEM) {
                            if (!locked) {
                                if (this.lastTouch != null) {
                                    // The event x and y are subtracted as floats, matching the
                                    // float values kept in lastTouch.
                                    currentItem.translate(event.getX() - this.lastTouch.x, event.getY() - this.lastTouch.y);
                                    this.lastTouch.set(event.getX(), event.getY());
                                }
                                this.invalidate();
                            }
                        } else {
                            invalidate();
                        }
                    }
                    // Any move with a selected item counts as handled, even when it was ignored.
                    callback = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ends any handle drag, and clears the tap time so the next handle drag is not
                // held back by the 200 ms check.
                downPoint = null;
                lastTapTime = 0L;

                actionFlags |= 1;

                if (longPressed) {
                    itemListener.onItemLongPressed(itemManager.getCurrentItem());
                }
                longPressed = false;

                // The edit click returns at once, skipping the scroll reset, bring-to-front and
                // zoom-back steps.
                if (editHandleTouched) {
                    itemListener.onEditClicked(itemManager.getCurrentItem());
                } else {
                    horizontalMove = true;
                    verticalMove = true;

                    // Tells the scroll listener that both axes are free again after the drag.
                    notifyScrollChanged(true, true);

                    // 只有按下和抬起,没有移动
                    if (actionFlags == 1
                            && itemManager.selectedIndex != -1) {
                        currentItem = itemManager.getCurrentItem();
                        itemManager.bringItemToFront(currentItem);
                    }

                    actionFlags = TOUCH_NONE;

                    // The head item has to be an ImageItem or null for this cast.
                    ImageItem headItem =  (ImageItem) itemManager.headItem;

                    // A head zoomed out below 0.1 is animated back to 0.1 around its mapped
                    // center; for example, from 0.06 to 0.1 over 200 ms.
                    if (headItem != null && getZoomRatio() < 0.1f) {
                        RectF mappedRect = headItem.getMappedBounds();
                        v.post(new ZoomAnimation(getZoomRatio(), mappedRect.centerX(), mappedRect.centerY()));
                        callback = true;
                    }

                    invalidate();
                    break;
                }
                return true;
            }
        }

        // The gesture detector sees the event when a head exists and nothing is selected, or in
        // page-scroll mode when the touch is neither on an item nor a handle drag.
        if (itemManager.headItem != null
                && itemManager.selectedIndex == -1
                && gestureDetector != null
                && gestureDetector.onTouchEvent(event)) {
            callback = true;
        }
        if (pageScrollMode
                && touchState != TOUCH_ITEM
                && downPoint == null
                && gestureDetector != null
                && gestureDetector.onTouchEvent(event)) {
            callback = true;
        }

        // With an item selected the view claims every event, so it keeps receiving the gesture;
        // otherwise it claims only what a branch or the detector handled.
        currentItem = itemManager.getCurrentItem();
        if (currentItem == null) {
            return callback;
        }

        return true;
    }


    /**
     * This also runs on each move. A mask shape on the head needs a software layer and otherwise
     * hardware is used, except on API 16, where the layer set in the constructor stays.
     * setLayerType is called only when the type differs.
     */
    @Override
    public final void invalidate() {
        super.invalidate();
        ImageItem headItem = (ImageItem) itemManager.headItem;
        if ((headItem != null) && (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN)) {
            int layoutType = headItem.isMaskShapeEnabled() ? ViewCompat.LAYER_TYPE_SOFTWARE : ViewCompat.LAYER_TYPE_HARDWARE;
            if (ViewCompat.getLayerType(this) != layoutType)
                ViewCompat.setLayerType(this, layoutType, null);
        }
    }

    /**
     * Clears the current selection, then scans from the last item to the first so the topmost
     * painted item wins. Timed items count only when active, editable and enabled, and the head
     * item is never chosen. On a hit, the method records the index, flags the item selected and
     * returns true.
     */
    private boolean selectItemAt(float x, float y) {
        BaseItem item;
        if (itemManager.selectedIndex != -1) {
            itemManager.getCurrentItem().selected = false;
            itemManager.selectedIndex = -1;
        }
        for (int index = itemManager.items.size() - 1; index >= 0; index--) {
            item = itemManager.items.get(index);
            if (item instanceof TimedItem && (!item.isActiveAt(currentTime) || !item.isEditable() || !item.isEnabled()))
                continue;
            if (item.containsPoint(x, y) && item != itemManager.headItem) {
                itemManager.selectedIndex = index;
                item.selected = true;
                return true;
            }
        }
        return false;
    }


    /**
     * Returns 1 with no head, so the zoom-back check at ACTION_UP and the zoom limit in onScale
     * both pass harmlessly.
     */
    private float getZoomRatio() {
        ImageItem headItem = (ImageItem) itemManager.headItem;
        if (headItem == null)
            return 1.0f;
        return headItem.getScaleRatio();
    }

    @Override
    public final void onDrag(float dx, float dy) {
        // In page-scroll mode only the vertical delta matters; it is summed and handed to the
        // activity as an int at most once per 100 ms. The first call flushes at once because
        // lastDragTime starts at 0.
        if (pageScrollMode) {
            pendingScroll += dy;
            if (System.currentTimeMillis() - lastDragTime > 100L) {
                editActivity.scrollByOffset((int) pendingScroll, false);
                lastDragTime = System.currentTimeMillis();
                pendingScroll = 0.0f;
            }
            return;
        }

        ImageItem imageItem = (ImageItem) itemManager.headItem;

        if (gestureDisabled)
            return;
        if (!pressed || imageItem == null)
            return;
        // Drags within 200 ms of a finger lifting from a multi-touch gesture are dropped.
        if (System.currentTimeMillis() - pointerDownTime > 200L) {
            ImageItem headItem = (ImageItem) itemManager.headItem;
            if (headItem != null) {
                // Each axis snaps the head's center to the view center: when the moved center
                // would fall within 10 dp, the head is shifted so its center lands exactly there
                // and that axis stops for this event. For example, w2 540, center 530 and dx 4
                // give 534, so the head moves by 10.
                int w2 = getWidth() / 2;
                int h2 = getHeight() / 2;

                RectF bounds = new RectF(headItem.getMappedBounds());
                bounds.offset(dx, dy);

                float centerX = bounds.centerX();
                float centerY = bounds.centerY();

                if (!horizontalSnapped) {
                    if (Math.abs(w2 - centerX) < AppUtils.dpToPx(getContext(), 10.0f)) {
                        headItem.translate(w2 - (centerX - dx), 0.0f);
                        horizontalSnapped = true;
                        dragAccumX = 0.0f;
                        horizontalMove = false;
                    } else {
                        horizontalMove = true;
                    }
                } else {
                    // While snapped, drag is summed; the axis moves again once the sum passes 20
                    // dp, and the snap is released when the center is more than 10 dp off.
                    dragAccumX = dragAccumX + dx;
                    if (Math.abs(w2 - centerX) > AppUtils.dpToPx(getContext(), 10.0f)) {
                        horizontalSnapped = false;
                    }
                    if (Math.abs(dragAccumX) > AppUtils.dpToPx(getContext(), 20.0f)) {
                        horizontalMove = true;
                    }
                }
                if (!verticalSnapped) {
                    if (Math.abs(h2 - centerY) < AppUtils.dpToPx(getContext(), 10.0f)) {
                        headItem.translate(0.0f, h2 - (centerY - dy));
                        verticalSnapped = true;
                        dragAccumY = 0.0f;
                        verticalMove = false;
                    } else {
                        verticalMove = true;
                    }
                } else {
                    dragAccumY = dragAccumY + dy;
                    if (Math.abs(h2 - centerY) > AppUtils.dpToPx(getContext(), 10.0f)) {
                        verticalSnapped = false;
                    }
                    if (Math.abs(dragAccumY) > AppUtils.dpToPx(getContext(), 20.0f)) {
                        verticalMove = true;
                    }
                }

                if (verticalMove) {
                    headItem.translate(0.0f, dy);
                }
                if (horizontalMove) {
                    headItem.translate(dx, 0.0f);
                }
                // Reports to the scroll listener which axes actually moved.
                notifyScrollChanged(horizontalMove, verticalMove);
            }
            imageItem.setChanged(true);
            invalidate();
        }
    }

    /**
     * Flings are ignored, so the head stops where the finger lifts.
     */
    @Override
    public final void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public final void onScale(float scaleFactor, float focusX, float focusY) {
        ImageItem imageItem = (ImageItem) itemManager.headItem;
        if (gestureDisabled)
            return;

        if (pageScrollMode)
            return;

        if (imageItem == null)
            return;

        // Zooming in is allowed only while the ratio is below max(zoomLimit, 5), and zooming out
        // is always allowed. One step may overshoot the limit, for example 4.8 times 1.1 is 5.28.
        // The head is scaled around its own center, not the pinch focus.
        if (getZoomRatio() < Math.max(zoomLimit, 5.0f) || scaleFactor < 1.0f) {
            imageItem.setScale(imageItem.getScaleRatio() * scaleFactor);
            imageItem.scaleAround(scaleFactor, imageItem.getCenterX(), imageItem.getCenterY());
            imageItem.setChanged(true);
            invalidate();
        }
    }


    /**
     * Until this runs, onDraw paints no handles, and the empty hit rectangles never match a touch.
     */
    public final void loadIcons() {
        deleteIcon = ImageUtils.decodeResourceSafe(getResources(), videoeditor.video.star.videostars.R.drawable.handle_delete);
        rotateIcon = ImageUtils.decodeResourceSafe(getResources(), videoeditor.video.star.videostars.R.drawable.handle_rotate);
        editIcon = ImageUtils.decodeResourceSafe(getResources(), videoeditor.video.star.videostars.R.drawable.handle_edit);
    }

    /**
     * Color, text, alignment and font changes apply only when getCurrentTextItem returns an item;
     * otherwise they do nothing.
     */
    @Override
    public final void onColorChanged(int color) {
        TextItem textItem = itemManager.getCurrentTextItem();
        if (textItem != null) {
            textItem.setTextColor(color);
            invalidate();
        }
    }

    public final void setText(String text) {
        TextItem textItem = itemManager.getCurrentTextItem();
        if (textItem != null) {
            textItem.setText(text);
            // The layout is rebuilt after the text changes, which color and alignment changes do
            // not do here.
            textItem.refreshLayout();
            invalidate();
        }
    }

    @Override
    public final void onAlignmentChanged(Layout.Alignment alignment) {
        TextItem textItem = itemManager.getCurrentTextItem();
        if (textItem != null) {
            textItem.setAlignment(alignment);
            invalidate();
        }
    }

    @Override
    public final void onFontChanged(String fontPath) {
        TextItem textItem = itemManager.getCurrentTextItem();
        if (textItem != null) {
            // fontPath names an asset, loaded again on each call through Typeface.createFromAsset.
            textItem.setTypeface(Typeface.createFromAsset(this.editActivity.getAssets(), fontPath));
            this.invalidate();
        }
    }

    public final void setEditMode(boolean flag) {
        this.editMode = flag;
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * In page-scroll mode, vertical drags scroll the activity, and scaling through onScale is off.
     */
    public final void setPageScrollMode(boolean flag) {
        this.pageScrollMode = flag;
    }

    public final void setShowEditHandle(boolean show) {
        this.showEditHandle = show;
    }

    public final RotationAdjuster getTransform() {
        return this.transform;
    }


    /**
     * Receives the outcomes of onTouch; it is called without a null check, so it has to be set
     * before touches arrive.
     */
    public interface ItemActionListener {
        void onDeleteClicked(BaseItem baseItem);

        /**
         * prev is the item current before the down and may be null; next is the newly selected
         * item.
         */
        void onItemSwitched(BaseItem prev, BaseItem next);

        void onEditClicked(BaseItem baseItem);

        void onItemDoubleTapped(BaseItem baseItem);

        /**
         * Fires on the up after a down that re-selected the current item at least 300 ms after the
         * last click, with no move counted after 200 ms.
         */
        void onItemLongPressed(BaseItem baseItem);

        /**
         * Receives the item that was current before the tap, which may be null.
         */
        void onEmptyAreaTapped(BaseItem baseItem);
    }

    /**
     * Two-finger rotation of the head image, driven by the gesture detector.
     */
    private final class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public final void onRotateEnd(RotateGestureDetector rotateGestureDetector) {
            super.onRotateEnd(rotateGestureDetector);
        }

        @Override
        public final boolean onRotate(RotateGestureDetector detector) {
            boolean rotated = false;
            // The per-callback rotation delta in degrees passes through the RotationAdjuster,
            // which returns the angle actually applied.
            float currentAngleDiff = detector.getRotationDegreesDelta();
            ImageItem imageItem = (ImageItem) itemManager.headItem;
            // No head, or a head whose position mode is 7, leaves the rotation unhandled.
            if (imageItem == null || imageItem.getPositionMode() == 7) {
                return rotated;
            }

            rotated = true;
            imageItem.rotateAround(getTransform().adjustRotation(imageItem, currentAngleDiff), imageItem.getCenterX(), imageItem.getCenterY());
            invalidate();
            return rotated;
        }
    }


    /**
     * Animates the head's zoom ratio from startScale to 0.1, the threshold checked at ACTION_UP,
     * over 200 ms with an accelerate-decelerate curve, reposting itself each frame.
     */
    private final class ZoomAnimation implements Runnable {
        public ZoomAnimation(float startScale, float scaleToX, float scaleToY) {
            this.pivotX = scaleToX;
            this.pivotY = scaleToY;
            this.startTime = System.currentTimeMillis();
            this.startScale = startScale;
            this.endScale = 0.1f;
        }

        private final float pivotX;
        private final float pivotY;
        private final long startTime;
        private final float startScale;
        private final float endScale;

        @Override
        public final void run() {
            ImageItem imageItem = (ImageItem) itemManager.headItem;
            if (imageItem == null)
                return;
            // Elapsed time is mapped to 0..1 and clamped; for example, 100 ms gives 0.5, which the
            // interpolator also maps to 0.5.
            float t = Math.min(1.0f, (float) (System.currentTimeMillis() - this.startTime) * 1.0f / 200.0f);

            t = interpolator.getInterpolation(t);

            float nextScale = this.startScale + (this.endScale - this.startScale) * t;
            // Each frame computes the target scale and divides it by the ratio getZoomRatio
            // reports, giving a relative factor; for example, target 0.075 over current 0.06 gives
            // 1.25.
            imageItem.scaleAround(nextScale / getZoomRatio(), this.pivotX, this.pivotY);
            invalidate();
            // Frames stop once the curve reaches 1.
            if (t < 1.0f)
                Compat.postOnAnimation(ItemEditView.this, this);
        }
    }

}
