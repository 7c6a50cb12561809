package com.jalralin.instashot.common;

// Maps the mode constants to the case indices used by switch statements.
final class ModeIndexMap {
    static final int[] indexMap;

    static {
        // The array is sized by the number of modes, so each constant minus one must be below that
        // count.
        indexMap = new int[EditModes.Mode.values().length];
        try {
            // A NoSuchFieldError for a missing constant is swallowed, leaving its slot at zero.
            indexMap[EditModes.Mode.FIRST - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EditModes.Mode.SECOND - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
