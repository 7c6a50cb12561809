package com.jalralin.instashot.edit;

/**
 * Receives the free-angle changes of the rotate panel, as a change from the item's current angle.
 */
public interface EditActionListener {
    /**
     * The value is a change; it is added to the item's angle rather than set as the angle.
     */
    void onAngleChanged(float angle);
}
