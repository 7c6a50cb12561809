package com.jalralin.instashot.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of action views; a tap on the child at index i reports action i to the listener, with the
 * tapped view.
 */
public class FloatingActionContentView extends LinearLayout {

    public interface ActionListener {
        void onActionSelected(int actionID, View createdView);
    }

    private ActionListener actionListener;

    public FloatingActionContentView(Context context) {
        super(context);
    }

    public FloatingActionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int actionID = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onActionSelected(actionID, v);
                    }
                }
            });
        }
    }

    public final void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The id of the action view that is the given view, or View.NO_ID when the view is not one of
     * this panel's actions.
     */
    public final int getActionViewId(View view) {
        int index = indexOfChild(view);
        return index < 0 ? View.NO_ID : getChildAt(index).getId();
    }

    public final void setItemTouchListener(OnTouchListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnTouchListener(listener);
        }
    }
}
