/*
 * Turns Serializable objects into strings of the letters a to p and back, using Java serialization
 * with each byte written as two letters. null and the empty string map to each other.
 */
package com.jalralin.dialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Utilities used to serialize and deserialize objects individually.
 * Note: this object must be serializable, or you will have exception.
 */
public final class SerializeUtils {
	/**
	 * Serialize a object.
	 */
	public static String serialize(Serializable object) throws IOException{
		try {
			if(object == null) return "";
			
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
	        ObjectOutputStream objectOS = new ObjectOutputStream(byteArrayOS);
	        objectOS.writeObject(object);
	        objectOS.close();
	        return bytesToLetters(byteArrayOS.toByteArray());
		} catch( Exception ex ) {
			// Any failure becomes an IOException that carries only the original message.
			throw new IOException("Serialization error: " + ex.getMessage());
		}
        
	}
	
	/**
	 * De-serialize a string.
	 */
	public static Object deserialize(String string ) throws IOException{
		try{
			if(string == null || string.length() == 0) return null;
			
			ObjectInputStream objectIS = new ObjectInputStream(new ByteArrayInputStream(lettersToBytes(string)));
			return objectIS.readObject();
		} catch( Exception ex ) {
			throw new IOException("Deserialization error: " + ex.getMessage());
		}
		
	}
	
	private static String bytesToLetters(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
        for (int i=0; i<bytes.length; i++) {
            // Each nibble becomes one letter, so byte 0x3F gives "dp".
            stringBuffer.append((char)('a' + ((bytes[i] >> 4) & 0x0F)));
            stringBuffer.append((char)('a' + (bytes[i] & 0x0F)));
        }
        return stringBuffer.toString();
    }

    private static byte[] lettersToBytes(String letters) {
        byte[] bytes = new byte[letters.length()/2];
        // An odd-length string reads past its end here, which deserialize reports as an
        // IOException.
        for (int i=0; i<letters.length(); i+=2) {
            // The high nibble shifted into a byte may be negative, and adding the low nibble wraps
            // back to the right value: "kl" gives -96 + 11 = -85, which is 0xAB.
            bytes[i/2] = (byte)((letters.charAt(i)-'a')<<4);
            bytes[i/2] += (byte)(letters.charAt(i+1)-'a');
        }
        return bytes;
    }

}
