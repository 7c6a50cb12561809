/*
 * Stands in for uk.co.senab.photoview.gestures.OnGestureListener of the PhotoView library (written
 * from its callers): drag, fling and pinch callbacks.
 */
package uk.co.senab.photoview.gestures;

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
