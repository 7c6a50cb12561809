package com.jalralin.instashot;

import android.view.View;

/**
 * Shows the general sticker tab (index 1), locked until its set is unlocked.
 */
final class StickerTabClickListener implements View.OnClickListener {
    final EmojiFragment fragment;

    StickerTabClickListener(EmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The old tab is cleared by its index before the index moves to this tab.
        fragment.highlightSelected(view);
        fragment.selectedIndex = 1;
        // The adapter and selectedIndex are both set before updateUnlockLayout runs, so the lock
        // state it shows belongs to this tab.
        fragment.emojiList.setAdapter(fragment.stickerAdapter);
        fragment.updateUnlockLayout();
        fragment.recordAction("Sticker");
    }
}
