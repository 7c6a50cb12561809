/*
 * Forwards the unlock button's click to the emoji fragment, which does all the unlock work.
 */
package com.jalralin.instashot;

import android.view.View;

/**
 * "Unlock for free" button over a locked sticker set: offers the reward video, or unlocks the set
 * straight away when none is ready, and hides the unlock layout.
 */
final class UnlockForFreeClickListener implements View.OnClickListener {
    final EmojiFragment fragment;

    UnlockForFreeClickListener(EmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; the fragment's unlockLayout is passed instead.
        fragment.unlockStickerSet(fragment.unlockLayout);
    }
}
