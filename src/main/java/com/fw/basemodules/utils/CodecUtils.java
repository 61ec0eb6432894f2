/*
 * Text helpers: decode returns its input unchanged, and encode writes bytes as a single line of
 * Base64.
 */
package com.fw.basemodules.utils;

import android.util.Base64;

public final class CodecUtils {

    /** Hidden strings are not decoded: the text comes back as given. */
    public static String decode(String text, String charset) {
        return text;
    }

    public static String encode(byte[] data) {
        // NO_WRAP leaves out line breaks, so the bytes {0x61, 0x62, 0x63} give "YWJj".
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
