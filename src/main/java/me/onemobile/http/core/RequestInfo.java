/*
 * Carries the full request URL and the post params, in insertion order, from BaseRequest to its
 * EntityFactory.
 */
package me.onemobile.http.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** What an EntityFactory gets to build a request body from. */
public class RequestInfo {
    public String url;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
}
