/*
 * Orders FolderItem entries by name, ignoring case. As a raw Comparator it casts both arguments,
 * so other types throw ClassCastException and null names throw NullPointerException.
 */
package com.jalralin.instashot.common;

import java.util.Comparator;

final class FolderNameComparator implements Comparator {
    final FolderSelector selector;

    FolderNameComparator(final FolderSelector selector) {
        this.selector = selector;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        final FolderItem folderItem = (FolderItem)o;
        final FolderItem folderItem2 = (FolderItem)o2;
        return folderItem.name.compareToIgnoreCase(folderItem2.name);
    }
}
