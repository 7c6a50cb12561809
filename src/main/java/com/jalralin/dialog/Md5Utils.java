/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters, or an
 * empty string if MD5 is unavailable.
 */
package com.jalralin.dialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils
{
public static String md5 ( String string ) {
    String re_md5 = new String();
    try {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // A null argument throws NullPointerException here, which is not caught.
        md5.update( string.getBytes(), 0, string.getBytes().length );
        byte[] byteArray = md5.digest();
        if( byteArray != null )
        {
            StringBuffer md5StrBuff = new StringBuffer( byteArray.length * 2 );
            for ( int i = 0; i < byteArray.length; i++ )
            {
                int tmp = byteArray[i];
                char[] digit = "0123456789abcdef".toCharArray();
                // tmp is sign-extended, but masking with 0x0F keeps only the nibble, so a byte of
                // -1 (0xFF) becomes "ff".
                int index = ( tmp >> 4 ) & 0x0F;
                md5StrBuff.append( digit[index] );
                index = tmp & 0x0F;
                md5StrBuff.append( digit[index] );
            }
            re_md5 = md5StrBuff.toString();
        }
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
    }

    return re_md5;
}
}
