/*
 * Forwards colour picks from the selector bar to the style fragment's listener, which is read at
 * the moment of each pick.
 */
package com.jalralin.instashot;

import com.jalralin.instashot.common.ColorSelectorBar;

/**
 * Passes colours picked on the selector bar on to the style panel's edit listener, when one is
 * set.
 */
final class TextColorListener implements ColorSelectorBar.OnColorSelectedListener {
    final FontStylePanelFragment fragment;

    @Override
    public final void onColorSelected(int color) {
        // The listener is looked up on every call, so one set after construction is still reached;
        // while it is null the colour is dropped.
        if (this.fragment.listener != null) {
            this.fragment.listener.onColorChanged(color);
        }
    }

    TextColorListener(FontStylePanelFragment fragment) {
        this.fragment = fragment;
    }
}
