/*
 * Stands in for uk.co.senab.photoview.gestures.GestureDetector of the PhotoView library (written
 * from its callers): takes the touch events of a view.
 */
package uk.co.senab.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);
}
