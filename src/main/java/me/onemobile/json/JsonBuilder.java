/*
 * Wraps a params map so that toString yields its JSON object text.
 */
package me.onemobile.json;

import java.util.Map;

/** Builds a JSON object text from request params. */
public class JsonBuilder extends JsonData {
    public JsonBuilder(Map<String, ?> params) {
        super(params);
    }
}
