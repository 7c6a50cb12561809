package com.jalralin.instashot;

import android.view.View;

/**
 * Shows the Christmas sticker tab (index 4), locked until its set is unlocked.
 */
final class ChristmasTabClickListener implements View.OnClickListener {
    final EmojiFragment fragment;

    ChristmasTabClickListener(EmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The old tab is cleared by its index before the index moves to this tab.
        fragment.highlightSelected(view);
        // The index moves only after highlightSelected has cleared the old tab.
        fragment.selectedIndex = 4;
        fragment.emojiList.setAdapter(fragment.christmasAdapter);
        // This runs after the index change, so the lock state shown is this tab's.
        fragment.updateUnlockLayout();
        fragment.recordAction("Christmas");
    }
}
