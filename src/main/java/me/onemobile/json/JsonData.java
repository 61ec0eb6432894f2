/*
 * Wraps an org.json JSONObject. getInt turns a missing or unreadable value into the checked
 * JsonDataException. The opt methods return null or the given fallback instead of throwing.
 */
package me.onemobile.json;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object read from an answer or built from a map. */
public class JsonData {
    private final JSONObject json;

    public JsonData(Map<String, ?> map) {
        json = new JSONObject(map);
    }

    public JsonData(JSONObject json) {
        this.json = json;
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public int getInt(String name) throws JsonDataException {
        try {
            return json.getInt(name);
        } catch (JSONException e) {
            throw new JsonDataException(e);
        }
    }

    public JsonData optJsonData(String name) {
        JSONObject o = json.optJSONObject(name);
        // Nested objects are wrapped too; a missing value or one that is not an object gives null.
        return o == null ? null : new JsonData(o);
    }

    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
