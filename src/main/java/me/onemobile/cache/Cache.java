/*
 * Holds one cached object with its absolute expiry time and its ETag. refresh extends the expiry
 * from now and swaps in new data only when some is given, and toObject hands the data back only as
 * the requested type.
 */
package me.onemobile.cache;

/** One cached answer: the object, when it goes stale and the server's ETag. */
public class Cache {
    public long expireTime;
    public String etag;
    private Object data;

    Cache(Object data, long expireTime) {
        this.data = data;
        this.expireTime = expireTime;
    }

    /** Keeps the entry (with the new data when given) for another expires milliseconds, e.g. after a 304. */
    public void refresh(com.google.a.a.d_2 data, long expires) {
        if (data != null) {
            this.data = data;
        }
        expireTime = System.currentTimeMillis() + expires;
    }

    public Object toObject(Class<?> type) {
        // Returns null both when the data is null and when it is of another class, so a caller
        // can't tell these cases apart.
        return type.isInstance(data) ? data : null;
    }
}
