package com.jalralin.instashot.data;

/**
 * Mutable record of a label, track index and time offset.
 */
public final class ItemSnapshot {

    private String label;
    private int trackIndex;
    private long timeOffset;

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getTrackIndex() {
        return trackIndex;
    }

    public final void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public final long getTimeOffset() {
        return timeOffset;
    }

    public final void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * Copies all three fields by value; the label reference is shared, and a null argument throws
     * NullPointerException.
     */
    public final void copyFrom(ItemSnapshot itemSnapshot) {
        this.label = itemSnapshot.label;
        this.timeOffset = itemSnapshot.timeOffset;
        this.trackIndex = itemSnapshot.trackIndex;
    }
}
