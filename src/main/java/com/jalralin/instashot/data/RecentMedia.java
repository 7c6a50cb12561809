/*
 * Plain mutable holder for one media entry with unchecked setters; copyFrom overwrites all three
 * fields from another instance in place, so a caller can keep one object and refresh it instead of
 * swapping references.
 */
package com.jalralin.instashot.data;

/**
 * Mutable record of the newest photo or video: its path, media type (0 photo, 1 video) and date modified.
 */
public final class RecentMedia {

    private String path;
    private int mediaType;
    private long dateModified;

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final int getMediaType() {
        return mediaType;
    }

    public final void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public final long getDateModified() {
        return dateModified;
    }

    public final void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * Copies all three fields by value; the path reference is shared, and a null argument throws
     * NullPointerException.
     */
    public final void copyFrom(RecentMedia recentMedia) {
        // The three assignments are not synchronized, so callers on different threads must order
        // their access themselves.
        this.path = recentMedia.path;
        this.dateModified = recentMedia.dateModified;
        this.mediaType = recentMedia.mediaType;
    }
}
