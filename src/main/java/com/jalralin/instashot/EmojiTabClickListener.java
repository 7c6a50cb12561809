package com.jalralin.instashot;

import android.view.View;

/**
 * Shows the emoji tab (index 0) in the fragment's list.
 */
final class EmojiTabClickListener implements View.OnClickListener {
    final EmojiFragment fragment;

    EmojiTabClickListener(EmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The old tab is cleared by its index before the index moves to this tab.
        fragment.highlightSelected(view);
        // Set before updateUnlockLayout, which reads it to decide on the unlock layout for this
        // tab.
        fragment.selectedIndex = 0;
        // Swapping the adapter replaces the whole list content with this tab's emoji.
        fragment.emojiList.setAdapter(fragment.emojiAdapter);
        fragment.updateUnlockLayout();
        fragment.recordAction("Emoji");
    }
}
