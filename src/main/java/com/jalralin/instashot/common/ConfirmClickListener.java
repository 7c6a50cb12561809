/*
 * Confirms the selector's current directory. It first checks that the directory is writable by
 * creating and deleting a probe file. It then returns the path under the "file" extra with result
 * code 2 and finishes. An exception while creating the probe shows a cannot-write toast and keeps
 * the selector open.
 */
package com.jalralin.instashot.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalralin.dialog.AppUtils;

import java.io.File;

import videoeditor.video.star.videostars.R;

final class ConfirmClickListener implements View.OnClickListener {
    final FolderSelector selector;

    ConfirmClickListener(final FolderSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void onClick(final View view) {
        final File file = new File(this.selector.currentDirectory.getAbsolutePath(), "test.xml");
        boolean created = false;
        try {
            // createNewFile returns false if the probe already exists, and that existing file is
            // then left in place.
            created = file.createNewFile();
        }
        catch (Exception ex) {
            if (file.exists()) {
                file.delete();
            }
            ex.printStackTrace();
            AppUtils.showToast(this.selector, this.selector.getString(R.string.folder_cannot_write));
            return;
        }
        if (created) {
            file.delete();
        }
        // Both branches return the same result, so selectMode does not change the outcome.
        if (!this.selector.selectMode) {
            final Intent intent = new Intent();
            final Bundle extras = new Bundle();
            extras.putString("file", this.selector.currentDirectory.getAbsolutePath());
            intent.putExtras(extras);
            this.selector.setResult(2, intent);
            this.selector.finish();
            return;
        }
        final Intent intent2 = new Intent();
        final Bundle extras2 = new Bundle();
        extras2.putString("file", this.selector.currentDirectory.getAbsolutePath());
        intent2.putExtras(extras2);
        this.selector.setResult(2, intent2);
        this.selector.finish();
    }
}
