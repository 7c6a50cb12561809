package com.jalralin.instashot.floatingview;

import android.content.Context;
import android.util.AttributeSet;

import com.jalralin.instashot.common.CircleView;

/**
 * The main screen's more panel: action 0 takes a video, 1 takes a photo, 2 opens the recent
 * media, whose thumbnail shows in the round view.
 */
public class WSMoreContentView extends FloatingActionContentView {

    public WSMoreContentView(Context context) {
        super(context);
    }

    public WSMoreContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final CircleView getCircleView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CircleView) {
                return (CircleView) getChildAt(i);
            }
        }
        return null;
    }
}
