package com.jalralin.instashot;

import android.view.View;

/**
 * Cancel button of the emoji panel: records the action and hands the click to the host editor.
 */
final class EmojiCancelClickListener implements View.OnClickListener {
    /**
     * Host fragment; its activity must implement View.OnClickListener, or the click fails with a
     * ClassCastException.
     */
    final EmojiFragment fragment;

    EmojiCancelClickListener(EmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The action is recorded before the host handles the click, which may close this panel.
        fragment.recordAction("Cancel");
        // The host editor handles the button by its id, as it does for its own buttons.
        ((View.OnClickListener) fragment.activity).onClick(view);
    }
}
