package com.jalralin.instashot;

import android.view.View;

/**
 * Shows the Thanksgiving sticker tab (index 3), locked until its set is unlocked.
 */
final class ThanksgivingTabClickListener implements View.OnClickListener {
    final EmojiFragment fragment;

    ThanksgivingTabClickListener(EmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The old tab is cleared by its index before the index moves to this tab.
        fragment.highlightSelected(view);
        // Tab indices are 1 for general stickers, 2 for Valentine's and 3 for Thanksgiving; this
        // value must stay paired with thanksgivingAdapter.
        fragment.selectedIndex = 3;
        fragment.emojiList.setAdapter(fragment.thanksgivingAdapter);
        fragment.updateUnlockLayout();
        fragment.recordAction("ThanksGiving");
    }
}
