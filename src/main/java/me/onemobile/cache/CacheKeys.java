/*
 * Builds cache keys by joining a base key and its params with '/': build("a", "b", "c") gives
 * "a/b/c" and build("a") gives "a".
 */
package me.onemobile.cache;

/** Cache keys: a request's key joined with its params. */
public final class CacheKeys {
    private CacheKeys() {
    }

    public static String build(String key, String... params) {
        // String.valueOf turns a null key into the text "null" rather than failing.
        StringBuilder sb = new StringBuilder(String.valueOf(key));
        if (params != null) {
            for (String p : params) {
                sb.append('/').append(p);
            }
        }
        return sb.toString();
    }
}
