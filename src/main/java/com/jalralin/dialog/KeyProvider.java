package com.jalralin.dialog;

/**
 * Supplies the key that LogUploader encrypts error reports with; callers use its first 16
 * characters.
 */
public final class KeyProvider {

    /**
     * Returns the lowercase hex MD5 of the seed, 32 characters, or "" when MD5 is unavailable.
     */
    public static String getKey(String seed) {
        // The same seed always gives the same key, so the seed must not change between encrypting
        // and decrypting.
        return Md5Utils.md5(seed);
    }
}
