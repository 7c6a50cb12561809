/*
 * Handles the delete-item dialog over the item view. Yes removes the current item from ItemHolder,
 * clears the selection and redraws; no, or a tap on the text layout, only closes the dialog.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.instashot.data.ItemHolder;

import videoeditor.video.star.videostars.R;

final class EditDialogClickListener implements View.OnClickListener {
    final AbstractEditActivity activity;

    EditDialogClickListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            // Every branch clears deleteDialogShowing, so the item view no longer treats the
            // dialog as open.
            activity.itemView.deleteDialogShowing = false;
            ItemHolder.getInstance().removeItem(ItemHolder.getInstance().getCurrentItem());
            // -1 means that no item is selected.
            ItemHolder.getInstance().selectedIndex = -1;
            activity.itemView.invalidate();
            // The handler may be null; message 12288 is sent only when it exists.
            if (activity.handler != null) {
                activity.handler.sendEmptyMessage(12288);
            }
        } else if (v.getId() == R.id.btn_no) {
            activity.itemView.deleteDialogShowing = false;
        } else if (v.getId() == R.id.show_delete_text_layout) {
            activity.itemView.deleteDialogShowing = false;
        }
    }
}
