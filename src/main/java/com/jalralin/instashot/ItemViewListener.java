package com.jalralin.instashot;

import com.jalralin.dialog.DialogFactory;
import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.ItemEditView;
import com.jalralin.instashot.common.TextItem;
import com.jalralin.instashot.data.ItemHolder;

/**
 * The photo editor's answers to taps on the items: delete asks first, a text item opens the text
 * panel on double tap or its edit handle, and a tap beside the items drops the selection unless
 * a text is being edited.
 */
final class ItemViewListener implements ItemEditView.ItemActionListener {
    final ImageEditActivity activity;

    ItemViewListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDeleteClicked(BaseItem baseItem) {
        if (activity.itemView != null) {
            // Set before the dialog opens so the view knows a delete confirmation is pending.
            activity.itemView.deleteDialogShowing = true;
        }
        DialogFactory.showDeleteTextConfirmDialog(activity, new EditDialogClickListener(activity));
    }

    @Override
    public final void onItemSwitched(BaseItem prev, BaseItem next) {
        // Only a redraw; the selection change itself is handled by the view.
        activity.itemView.invalidate();
    }

    @Override
    public final void onEditClicked(BaseItem baseItem) {
        if (baseItem instanceof TextItem) {
            activity.showTextFragment();
        }
    }

    @Override
    public final void onItemDoubleTapped(BaseItem baseItem) {
        if (baseItem instanceof TextItem) {
            activity.showTextFragment();
        }
    }

    @Override
    public final void onItemLongPressed(BaseItem baseItem) {
        activity.itemView.invalidate();
    }

    @Override
    public final void onEmptyAreaTapped(BaseItem baseItem) {
        // State 6 keeps the selection so the text being edited stays selected; other states drop
        // it.
        if (activity.editState != 6) {
            ItemHolder.getInstance().clearSelection();
        }
        // Redrawn in every state so a dropped selection disappears.
        activity.itemView.invalidate();
    }
}
