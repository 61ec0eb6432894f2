/*
 * Each char is XORed with the key and cast back to char, which keeps only the key's low 16 bits;
 * the result always has the input's length.
 */
package com.fw.basemodules.utils;

public final class HashUtils {

    /** Scrambles each character with the key (XOR); the same call with the same key undoes it. */
    public static String encode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
