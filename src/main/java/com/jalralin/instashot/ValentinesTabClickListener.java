package com.jalralin.instashot;

import android.view.View;

/**
 * Shows the Valentine's Day sticker tab (index 2), locked until its set is unlocked.
 */
final class ValentinesTabClickListener implements View.OnClickListener {
    final EmojiFragment fragment;

    ValentinesTabClickListener(EmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The old tab is cleared by its index before the index moves to this tab.
        fragment.highlightSelected(view);
        // Index 2 must stay paired with valentinesAdapter; general stickers are 1 and Thanksgiving
        // is 3.
        fragment.selectedIndex = 2;
        fragment.emojiList.setAdapter(fragment.valentinesAdapter);
        fragment.updateUnlockLayout();
        fragment.recordAction("ValentinesDay");
    }
}
