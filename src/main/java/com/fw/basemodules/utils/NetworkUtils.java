/*
 * Two static helpers: one is true when the JVM's http.proxyHost system property is set and not
 * empty, and the other form-encodes a string as UTF-8 for use in a URL query.
 */
package com.fw.basemodules.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NetworkUtils {

    /** Whether the device sends its HTTP traffic through a proxy. */
    public static boolean isHfEnabled(Context context) {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static String encodeParams(String params) throws UnsupportedEncodingException {
        return URLEncoder.encode(params, "UTF-8");
    }
}
