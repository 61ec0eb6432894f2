/*
 * A checked wrapper for the JSONException behind a failed JsonData read.
 */
package me.onemobile.json;

/** Thrown when a JsonData value is missing or of another type. */
public class JsonDataException extends Exception {
    public JsonDataException(Throwable cause) {
        super(cause);
    }
}
