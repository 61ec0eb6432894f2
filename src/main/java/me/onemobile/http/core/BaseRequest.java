/*
 * Sends one HTTP request and wraps the answer in an HttpResult. Callers set the path, query
 * params, post params and headers through the builder methods, then get(), post() or execute()
 * runs the request. The full URL is stored in the shared RequestInfo first, so an EntityFactory
 * sees it when it writes a POST body. A cached ETag from CacheManager goes out as If-None-Match,
 * and a new one from a 200 answer is written back to the same Cache object. No failure is thrown:
 * each one comes back as status 0 with result code -1.
 */
package me.onemobile.http.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import me.onemobile.cache.Cache;
import me.onemobile.cache.CacheManager;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/** One HTTP request over HttpURLConnection: headers, query and post params, an optional body entity and parser. */
public class BaseRequest {

    /** Turns a response body into the object that HttpResult.getBody() gives. */
    public interface Parser {
        /**
         * A parse exception is swallowed by execute and leaves the result's body null.
         */
        Object parse(String body) throws Exception;
    }

    public boolean logEnabled;
    public EntityFactory entityFactory;
    public Parser responseParser;
    /**
     * Timeouts in milliseconds, applied to the connection on every execute.
     */
    public int connectTimeout = 30000;
    public int readTimeout = 30000;

    private String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * Shared with the EntityFactory; it carries the final URL and the post params.
     */
    private final RequestInfo info = new RequestInfo();
    private String cacheKey;
    private boolean useEtag;

    public BaseRequest(String url) {
        this.url = url;
    }

    public static BaseRequest create(String url) {
        return new BaseRequest(url);
    }

    public BaseRequest setPath(String path) {
        url = url == null || url.endsWith("/") || path.startsWith("/") ? url + path : url + "/" + path;
        return this;
    }

    public BaseRequest addParam(String name, String value) {
        // The LinkedHashMap keeps params in the order they were added, and adding a name twice
        // keeps only the last value.
        params.put(name, value);
        return this;
    }

    public BaseRequest addPostParam(String name, String value) {
        info.params.put(name, value);
        return this;
    }

    public void setContentType(String type) {
        headers.put("Content-Type", type);
    }

    public void setAccept(String[] types) {
        addHeader("Accept", (Object[]) types);
    }

    public void setAcceptEncoding(String[] encodings) {
        addHeader("Accept-Encoding", (Object[]) encodings);
    }

    public void addHeader(String name, Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            // Values are joined with commas, so ("gzip", "deflate") gives "gzip,deflate"; the
            // result replaces any earlier value for the same header name.
            sb.append(sb.length() > 0 ? "," : "").append(v);
        }
        headers.put(name, sb.toString());
    }

    /** Keys this request's ETag in the cache: a cached ETag is sent as If-None-Match and a new one stored. */
    public void setCacheKey(String key, boolean useEtag) {
        this.cacheKey = key;
        this.useEtag = useEtag;
    }

    public HttpResult get() {
        return execute("GET");
    }

    public HttpResult post() {
        return execute("POST");
    }

    public HttpResult execute() {
        return execute("GET");
    }

    private HttpResult execute(String method) {
        HttpURLConnection conn = null;
        try {
            StringBuilder full = new StringBuilder(url);
            String query = encode(params);
            if (query.length() > 0) {
                // Uses '&' when the base URL already has a query: "/list?x=1" plus a=2 gives
                // "/list?x=1&a=2".
                full.append(url.indexOf('?') < 0 ? '?' : '&').append(query);
            }
            info.url = full.toString();
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            // The lookup uses cacheKey exactly as given; with no entry, or an entry without an
            // ETag, no If-None-Match is sent.
            Cache cache = useEtag && cacheKey != null ? CacheManager.getInstance().get(cacheKey) : null;
            if (cache != null && cache.etag != null) {
                // This is set after the caller's headers, so it overrides any If-None-Match added
                // through addHeader.
                conn.setRequestProperty("If-None-Match", cache.etag);
            }
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                if (entityFactory != null) {
                    // info.url is already set here, so the factory can use the full URL; a null
                    // entity throws and ends as result code -1.
                    HttpEntity entity = entityFactory.onCreateEntity(info);
                    entity.writeTo(out);
                } else {
                    if (!headers.containsKey("Content-Type")) {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }
                    // Post params are form-encoded the same way as the query string.
                    out.write(encode(info.params).getBytes("UTF-8"));
                }
                out.close();
            }
            int status = conn.getResponseCode();
            // Error statuses read the error stream, which can be null; text then stays null and
            // the body is null.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = null;
            if (in != null) {
                // Gzip answers are unzipped by hand when the server reports gzip content encoding.
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                // The body is always decoded as UTF-8, whatever charset the server names.
                text = bytes.toString("UTF-8");
            }
            if (logEnabled) {
                Log.d("BaseRequest", method + " " + info.url + " -> " + status);
            }
            Object body = null;
            if (text != null && text.length() > 0) {
                try {
                    // Without a parser the text must be a JSON object; an array or plain text
                    // fails to parse and leaves the body null.
                    body = responseParser != null ? responseParser.parse(text) : new JSONObject(text);
                } catch (Exception e) {
                    // an answer the parser can't read has no body
                }
            }
            String etag = conn.getHeaderField("ETag");
            // A new ETag is stored only for a 200 answer when a cache entry exists; a 304 leaves
            // the stored ETag as it is.
            if (cache != null && etag != null && status == 200) {
                cache.etag = etag;
            }
            // Result code 0 marks that an answer came, whatever its HTTP status.
            return new HttpResult(status, 0, body, expiresOf(conn));
        } catch (Exception e) {
            if (logEnabled) {
                Log.w("BaseRequest", method + " " + url, e);
            }
            // Bad URLs, timeouts and I/O errors all end here with status 0, result code -1 and no
            // body.
            return new HttpResult(0, -1, null, 0);
        } finally {
            if (conn != null) {
                // Runs after both success and failure, so the connection is released every time.
                conn.disconnect();
            }
        }
    }

    /** Milliseconds the answer stays fresh (Cache-Control max-age, else Expires), 0 when the server gives none. */
    private static long expiresOf(HttpURLConnection conn) {
        String cc = conn.getHeaderField("Cache-Control");
        if (cc != null && cc.contains("max-age=")) {
            try {
                // The regex keeps only the digits after max-age=, so "public, max-age=300" gives
                // 300 s, or 300000 ms; "max-age=" with no digits leaves the text unchanged,
                // parseLong fails and 0 is returned.
                return Long.parseLong(cc.replaceAll(".*max-age=(\\d+).*", "$1")) * 1000;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // getExpiration gives the Expires header as epoch milliseconds, or 0 when it is absent; a
        // date already past is clamped to 0.
        long exp = conn.getExpiration();
        return exp > 0 ? Math.max(0, exp - System.currentTimeMillis()) : 0;
    }

    private static String encode(Map<String, String> map) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : map.entrySet()) {
            // Example: {a="x y", b=null} encodes as "a=x+y&b=", since URLEncoder writes spaces as
            // '+'.
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
