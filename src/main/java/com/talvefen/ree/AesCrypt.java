package com.talvefen.ree;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, under a fixed key and IV. encrypt gives the bytes that
 * engine 10 sends as hex. There is no decoder: decrypt refuses, so callers fall back to the text
 * they were given.
 */
public class AesCrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Each string is 16 ASCII bytes. That gives a 128-bit AES key and the 16-byte IV that CBC
     * needs.
     */
    private static final byte[] KEY = "ree.talvefen.key".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "ree.talvefen.ivv".getBytes(StandardCharsets.US_ASCII);
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public byte[] encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        // The key and IV never change, so the same text always gives the same bytes. Padding
        // always adds bytes: an 11-byte id gives 16 bytes, and a 16-byte one gives 32.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decrypt(String text) throws GeneralSecurityException {
        throw new GeneralSecurityException("No decoder");
    }

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String bytesToHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that the shift copies from negative bytes. For example,
            // 0xAB gives 'a' then 'b'.
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }
}
