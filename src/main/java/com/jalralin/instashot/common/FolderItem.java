/*
 * Plain holder pairing a folder's display name with its path, both starting null.
 */
package com.jalralin.instashot.common;

public final class FolderItem {
    public String name;
    public String path;

    public FolderItem() {
        this.name = null;
        this.path = null;
    }
}
