/*
 * Keeps one shared, ordered list of editable items, with side lists of text and emoji items, and
 * tracks the selected item by its index in the main list. Adding puts the image item at position 0
 * and the mask item just after it, or at 0 when no image leads. All other items are appended.
 * Inserts and removals shift selectedIndex so it keeps pointing at the same item. The selection,
 * visibility and editability methods walk these lists.
 */
package com.jalralin.instashot.data;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.EmojiItem;
import com.jalralin.instashot.common.ImageItem;
import com.jalralin.instashot.common.MaskItem;
import com.jalralin.instashot.common.TextItem;

import java.util.ArrayList;
import java.util.List;

public final class ItemHolder {

    public BaseItem headItem;
    /**
     * -1 means nothing is selected, and getCurrentItem then returns null.
     */
    public int selectedIndex = -1;
    public List<BaseItem> items = new ArrayList<>();

    private static ItemHolder instance;
    public BaseItem maskItem;
    public List<BaseItem> textItems = new ArrayList<>();
    public List<BaseItem> emojiItems = new ArrayList<>();

    /**
     * Creates the instance lazily, and only the first call logs. Synchronization stops two
     * concurrent first calls from each creating one.
     */
    public static synchronized ItemHolder getInstance() {
        if (instance == null) {
            Logger.e("ItemHolder", "getInstance");
            instance = new ItemHolder();
        }
        return instance;
    }

    private ItemHolder() {
    }

    public final void addItem(BaseItem baseItem) {
        if (baseItem instanceof TextItem) {
            textItems.add(baseItem);
        } else if (baseItem instanceof EmojiItem) {
            emojiItems.add(baseItem);
        }

        // The image item is kept first, the mask item right after it
        if (baseItem instanceof ImageItem) {
            headItem = baseItem;
            // Inserting at 0 moves every existing item up one place, so a valid selection follows
            // it; for example, selected index 2 becomes 3.
            items.add(0, baseItem);
            if (selectedIndex >= 0) {
                selectedIndex++;
            }
        } else if (baseItem instanceof MaskItem) {
            maskItem = baseItem;
            // Example: with items [image, text] and text selected at 1, the mask goes to 1, text
            // moves to 2 and selectedIndex becomes 2. If the image at 0 is selected, the index is
            // unchanged.
            if (items.size() > 0 && items.get(0) instanceof ImageItem) {
                items.add(1, baseItem);
                if (selectedIndex >= 1) {
                    selectedIndex++;
                }
            } else {
                items.add(0, baseItem);
                if (selectedIndex >= 0) {
                    selectedIndex++;
                }
            }
        } else {
            items.add(baseItem);
        }
    }

    public final void removeItem(BaseItem baseItem) {
        Logger.e("ItemHolder", "deleteItem:" + baseItem);
        if (baseItem instanceof TextItem) {
            textItems.remove(baseItem);
            // This runs before the item leaves the main list, so getCurrentItem can still find it
            // there.
            if (baseItem == getCurrentItem()) {
                selectedIndex = -1;
            }
        } else if (baseItem instanceof EmojiItem) {
            emojiItems.remove(baseItem);
            if (baseItem == getCurrentItem()) {
                selectedIndex = -1;
            }
        }
        // Removing an item before the selected one shifts selectedIndex down, so it keeps pointing
        // at the same item.
        int removedIndex = items.indexOf(baseItem);
        // The index is read before removal. Example: with items [image, mask, text] and text
        // selected at 2, removing the mask at 1 leaves text at index 1.
        if (removedIndex >= 0 && removedIndex < selectedIndex) {
            selectedIndex--;
        }
        items.remove(baseItem);
    }

    public final BaseItem getCurrentItem() {
        // Also catches an index beyond the list size and returns null for it.
        if (selectedIndex == -1 || selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    public final TextItem getCurrentTextItem() {
        BaseItem currentItem = getCurrentItem();
        return currentItem != null && currentItem instanceof TextItem ? (TextItem) currentItem : null;
    }

    public final EmojiItem getCurrentEmojiItem() {
        BaseItem currentItem = getCurrentItem();
        return currentItem != null && currentItem instanceof EmojiItem ? (EmojiItem) currentItem : null;
    }

    public final void clearSelection() {
        selectedIndex = -1;
        for (BaseItem baseItem : items) {
            baseItem.setSelected(false);
        }
    }

    public final void selectItem(BaseItem baseItem) {
        int i = 0;

        for (BaseItem baseItem2 : items) {
            if (baseItem2 == baseItem) {
                baseItem2.setSelected(true);
                this.selectedIndex = i;
            } else {
                baseItem2.setSelected(false);
            }
            i++;
        }
    }

    /**
     * Releases each item before dropping the references, and returns the holder to its initial
     * empty state.
     */
    public final void clearItems() {
        Logger.e("ItemHolder", "clearItems");
        for (BaseItem baseItem : items) {
            baseItem.release();
        }
        items.clear();
        textItems.clear();
        emojiItems.clear();
        selectedIndex = -1;
        headItem = null;
        maskItem = null;
    }

    public final void bringItemToFront(BaseItem baseItem) {
        // Moves the item to the end of the list and selects it at its new last position.
        items.remove(baseItem);
        items.add(baseItem);
        selectedIndex = items.size() - 1;
    }

    /**
     * Toggles text items through setEnabled; the main list and the selection are left untouched.
     */
    public final void setTextItemsVisible(boolean isVisible) {
        for (BaseItem baseItem : textItems) {
            baseItem.setEnabled(isVisible);
        }
    }

    public final void setEmojiItemsVisible(boolean isVisible) {
        for (BaseItem baseItem : emojiItems) {
            baseItem.setEnabled(isVisible);
        }
    }

    /**
     * Makes only the current item editable. Mask and image items that aren't current keep their
     * present editable state.
     */
    public final void updateItemSelection() {
        BaseItem currentItem  = getCurrentItem();
        for (BaseItem baseItem : items) {
            if (baseItem == currentItem) {
                baseItem.setEditable(true);
            } else if (!(baseItem instanceof MaskItem) && !(baseItem instanceof ImageItem)) {
                baseItem.setEditable(false);
            }
        }
    }

    /**
     * Applies to every item except mask and image items, whose editable state stays as it is.
     */
    public final void setAllItemsHighlighted(boolean isHigh) {
        for (BaseItem baseItem : items) {
            if (!(baseItem instanceof MaskItem) && !(baseItem instanceof ImageItem)) {
                baseItem.setEditable(isHigh);
            }
        }
    }
}
