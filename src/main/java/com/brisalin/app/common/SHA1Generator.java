package com.brisalin.app.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Generator
{
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. For example, 0x3A becomes
	 * "3a".
	 */
	private static String convertToHex(byte[] data) 
    {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) 
        {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop runs exactly twice, first for the high nibble and then for the low one.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while(two_halfs++ < 1);
        }
        
        return buf.toString();
    }
	
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  
    {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // The whole ISO-8859-1 byte array is hashed; a character outside the basic plane (a
        // surrogate pair) encodes to one byte, so the array can be shorter than text.length().
        byte[] bytes = text.getBytes("iso-8859-1");
        md.update(bytes, 0, bytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
}
