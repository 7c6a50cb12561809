/*
 * A touch listener that drops a view to half opacity on press and restores it on release or
 * cancel.
 */
package com.jalralin.instashot.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a touched view its pressed look by dimming it while the finger is down. The event is not
 * consumed, so clicks still reach the view's click listener.
 */
public final class PressDimTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel also restores full opacity; without it, a gesture taken over by a parent
            // would leave the view dimmed.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
