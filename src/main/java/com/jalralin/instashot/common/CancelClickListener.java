/*
 * Click handler that closes the folder selector by calling its finish, setting no result itself.
 */
package com.jalralin.instashot.common;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final FolderSelector selector;

    CancelClickListener(final FolderSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void onClick(final View view) {
        this.selector.finish();
    }
}
