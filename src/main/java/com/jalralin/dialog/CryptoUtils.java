package com.jalralin.dialog;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts error reports for the error service: AES-128 in CBC mode with PKCS5 padding, the
 * 16-character key serving as both key and IV.
 */
public final class CryptoUtils {

    /**
     * Returns the UTF-8 bytes of text encrypted with key, or null when encryption fails.
     */
    public static byte[] encrypt(String key, String text) {
        try {
            // These bytes are both key and IV. CBC needs a 16-byte IV, so the key must encode to
            // exactly 16 bytes.
            byte[] keyBytes = key.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 of the encrypted bytes, URL- and filename-safe and without line breaks, so it can
     * stand in a form body unescaped.
     */
    public static String encode(byte[] bytes) {
        // URL_SAFE writes '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
