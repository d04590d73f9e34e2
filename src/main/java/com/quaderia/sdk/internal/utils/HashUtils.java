/*
 * Turns text into a fixed-length SHA-1 fingerprint in lower-case hex; hash passes the digest's 20
 * bytes to encode.
 */
package com.quaderia.sdk.internal.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashing and hex encoding of identifiers. */
public final class HashUtils
{

    private HashUtils()
    {
    }

    /** SHA-1 of the UTF-8 text, as lower-case hex (40 characters). */
    public static String hash(String text)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return encode(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch(NoSuchAlgorithmException e)
        {
            // Every Java platform must provide SHA-1.
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex, two characters per byte: 16 bytes give 32 characters. */
    public static String encode(byte[] bytes)
    {
        // Each byte becomes two characters, so an empty array gives an empty string.
        char[] out = new char[bytes.length * 2];
        for(int i = 0; i < bytes.length; i++)
        {
            // The high nibble comes first, and the mask drops the sign bits that the shift copies
            // from a negative byte: 0xAF gives 'a' and then 'f'.
            out[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    private static final char[] HEX = "0123456789abcdef".toCharArray();
}
