/*
 * Hands out placement ids in round-robin order through shared static state.
 */
package com.jalralin.ads;

public final class AdPlacementRotator {

    public AdPlacementRotator() {
    }

    /**
     * Wraps index to 0 before reading, so with the nine ids the calls return entries 0 through 8
     * and then start again at 0.
     */
    public static String nextPlacementId() {
        if(index >= placementIds.length)
            index = 0;
        String s = placementIds[index];
        index = 1 + index;
        return s;
    }

    public static void release() {
    }

    public static int index;
    public static String placementIds[] = {
        "YOUR_PLACEMENT_ID_1", "YOUR_PLACEMENT_ID_2", "YOUR_PLACEMENT_ID_3", "YOUR_PLACEMENT_ID_4", "YOUR_PLACEMENT_ID_5", "YOUR_PLACEMENT_ID_6", "YOUR_PLACEMENT_ID_7", "YOUR_PLACEMENT_ID_8", "YOUR_PLACEMENT_ID_9"
    };

    static {
        index = 0;
    }
}
