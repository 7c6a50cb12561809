package com.jalralin.instashot;

import android.view.View;

/**
 * Shows the New Year sticker tab (index 5), locked until its set is unlocked.
 */
final class NewYearTabClickListener implements View.OnClickListener {
    final EmojiFragment fragment;

    NewYearTabClickListener(EmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The old tab is cleared by its index before the index moves to this tab.
        fragment.highlightSelected(view);
        // Set before updateUnlockLayout, which reads it to show the unlock layout while the set is
        // locked.
        fragment.selectedIndex = 5;
        // Swapping the adapter replaces the whole list content with this tab's stickers.
        fragment.emojiList.setAdapter(fragment.newYearAdapter);
        fragment.updateUnlockLayout();
        fragment.recordAction("NewYear");
    }
}
