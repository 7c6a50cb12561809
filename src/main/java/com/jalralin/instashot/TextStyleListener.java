/*
 * Forwards text style changes from TextFragment to the activity. Each colour, alignment or font
 * change is stored in textProperty and applied to the item view; a font change also sets the
 * typeface of the input field.
 */
package com.jalralin.instashot;

import android.graphics.Typeface;
import android.text.Layout;

final class TextStyleListener implements TextFragment.TextEditListener {
    final AbstractEditActivity activity;

    TextStyleListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onColorChanged(int color) {
        activity.textProperty.setTextColor(color);
        activity.itemView.onColorChanged(color);
    }

    @Override
    public final void onAlignmentChanged(Layout.Alignment alignment) {
        activity.textProperty.setAlignment(alignment);
        activity.itemView.onAlignmentChanged(alignment);
    }

    @Override
    public final void onFontChanged(String s) {
        if (activity.textInputView != null) {
            // The string is an asset path. Typeface.createFromAsset loads the font on every call
            // and throws if the asset cannot be found.
            activity.textInputView.setTypeface(Typeface.createFromAsset(activity.getAssets(), s));
        }
        activity.textProperty.setFontPath(s);
        activity.itemView.onFontChanged(s);
    }
}
