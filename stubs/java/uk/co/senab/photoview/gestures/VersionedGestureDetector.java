/*
 * Stands in for uk.co.senab.photoview.gestures.VersionedGestureDetector of the PhotoView library,
 * which has no form that also takes a rotate listener (written from its callers): one detector
 * that turns touches into drag, fling, pinch and two-finger rotate callbacks.
 */
package uk.co.senab.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import uk.co.senab.photoview.multitouch.RotateGestureDetector;

public final class VersionedGestureDetector {
    private VersionedGestureDetector() {
    }

    public static GestureDetector newInstance(Context context, OnGestureListener listener,
                                              RotateGestureDetector.OnRotateGestureListener rotateListener) {
        // Builds the same detector on every SDK level, whereas the library's newInstance picks a
        // Cupcake, Eclair or Froyo detector by SDK version.
        return new MultiGestureDetector(context, listener, rotateListener);
    }

    /**
     * The library's own form, without rotation (the video player's drag).
     */
    public static GestureDetector newInstance(Context context, OnGestureListener listener) {
        return newInstance(context, listener, null);
    }

    private static final class MultiGestureDetector implements GestureDetector {
        private final OnGestureListener listener;
        private final ScaleGestureDetector scaleDetector;
        private final RotateGestureDetector rotateDetector;
        private final float touchSlop;
        private final float minimumVelocity;
        private VelocityTracker velocityTracker;
        private float lastTouchX;
        private float lastTouchY;
        private boolean dragging;
        private int activePointerId = -1;
        private int activePointerIndex = 0;

        MultiGestureDetector(Context context, OnGestureListener listener,
                             RotateGestureDetector.OnRotateGestureListener rotateListener) {
            this.listener = listener;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scaleFactor = detector.getScaleFactor();
                    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                        return false;
                    }
                    MultiGestureDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            rotateDetector = rotateListener != null ? new RotateGestureDetector(context, rotateListener) : null;
        }

        private float getActiveX(MotionEvent ev) {
            try {
                return ev.getX(activePointerIndex);
            } catch (Exception e) {
                return ev.getX();
            }
        }

        private float getActiveY(MotionEvent ev) {
            try {
                return ev.getY(activePointerIndex);
            } catch (Exception e) {
                return ev.getY();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            scaleDetector.onTouchEvent(ev);
            if (rotateDetector != null) {
                rotateDetector.onTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    int pointerIndex = ev.getActionIndex();
                    if (ev.getPointerId(pointerIndex) == activePointerId) {
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastTouchX = ev.getX(newPointerIndex);
                        lastTouchY = ev.getY(newPointerIndex);
                    }
                    break;
                }
                default:
                    break;
            }
            activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            if (activePointerIndex < 0) {
                activePointerIndex = 0;
            }

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    lastTouchX = getActiveX(ev);
                    lastTouchY = getActiveY(ev);
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float x = getActiveX(ev);
                    float y = getActiveY(ev);
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    if (!dragging) {
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    // This detector drops drags while a pinch is in progress. The library's
                    // detector reports drags during a pinch too, and its PhotoViewAttacher ignores
                    // them while scaling.
                    if (dragging && !scaleDetector.isInProgress()) {
                        listener.onDrag(dx, dy);
                        lastTouchX = x;
                        lastTouchY = y;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        lastTouchX = getActiveX(ev);
                        lastTouchY = getActiveY(ev);
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                            listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                        }
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
