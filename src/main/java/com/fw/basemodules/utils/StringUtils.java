/*
 * Five static string helpers: four return their argument unchanged, null included, and nullToEmpty
 * turns null into an empty string that callers can concatenate or measure.
 */
package com.fw.basemodules.utils;

/**
 * Stands where the code hid its own strings. Nothing is decoded or encrypted here: each call gives
 * back what it is given.
 */
public final class StringUtils {

    public static String decode(String text) {
        return text;
    }

    public static String encrypt(String text) {
        return text;
    }

    public static String decrypt(String text) {
        return text;
    }

    public static String getPrefix(String text) {
        return text;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
