package com.jalralin.instashot;

import android.graphics.Typeface;
import android.text.Layout;

/**
 * Sends text style changes to both the preview and the item view, which must be set when these
 * fire.
 */
final class TextStyleListener implements TextFragment.TextEditListener {
    final AbstractEditActivity activity;

    TextStyleListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onColorChanged(int color) {
        activity.textPreview.applyTextColor(color);
        activity.itemView.applyTextColor(color);
    }

    @Override
    public final void onAlignmentChanged(Layout.Alignment alignment) {
        activity.textPreview.applyAlignment(alignment);
        activity.itemView.applyAlignment(alignment);
    }

    @Override
    public final void onFontChanged(String s) {
        if (activity.editText != null) {
            // The font string is an asset path, loaded with Typeface.createFromAsset.
            activity.editText.setTypeface(Typeface.createFromAsset(activity.getAssets(), s));
        }
        activity.textPreview.applyFont(s);
        activity.itemView.applyFont(s);
    }
}
