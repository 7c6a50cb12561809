package com.jalralin.dialog;

import android.util.Base64;

/**
 * Turns binary content (the zipped logs) into text for a form field of the upload protocol.
 */
public final class ByteEncoder {

    /**
     * Base64 without line breaks, e.g. {0x50, 0x4b} gives "UEs=".
     */
    public static String encode(byte[] bytes) {
        // NO_WRAP keeps the whole output on one line, as a single form field needs.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
