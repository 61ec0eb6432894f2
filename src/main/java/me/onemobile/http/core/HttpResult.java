/*
 * An immutable answer from BaseRequest. Status 0 with result code -1 means no answer came. expires
 * is a freshness span in milliseconds taken from the response headers, 0 when none, and is not a
 * clock time.
 */
package me.onemobile.http.core;

/** A request's answer: HTTP status, result code (below 0 when no answer came), parsed body, and freshness. */
public class HttpResult {
    private final int statusCode;
    private final int resultCode;
    private final Object body;
    private final long expires;

    public HttpResult(int statusCode, int resultCode, Object body, long expires) {
        this.statusCode = statusCode;
        this.resultCode = resultCode;
        this.body = body;
        this.expires = expires;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getBody() {
        return body;
    }

    public long getExpires() {
        return expires;
    }
}
