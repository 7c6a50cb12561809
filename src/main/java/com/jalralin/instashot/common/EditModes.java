package com.jalralin.instashot.common;

/**
 * The edit modes ModeIndexMap maps to switch cases (written from its reads): the two mode numbers
 * and the list of them.
 */
final class EditModes {
    interface Mode {
        int FIRST = 1;
        int SECOND = 2;

        /**
         * Builds a new array on every call, so a caller can change it without affecting others.
         */
        static int[] values() {
            return new int[]{FIRST, SECOND};
        }
    }
}
