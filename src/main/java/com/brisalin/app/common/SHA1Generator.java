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
        // The byte count passed is text.length(). This matches the ISO-8859-1 byte array because
        // that encoding is one byte per character.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
}
