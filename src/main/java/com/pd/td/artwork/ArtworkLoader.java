/*
 * Fetches artist information from an HTTP service whose base URL is stored in the "settings"
 * preferences, and hands the parsed name and images back to a listener. request reads the URL on
 * the calling thread, runs load on a two-thread pool, and posts the outcome to the main looper, so
 * the listener is always called on the main thread. One shared instance is created lazily and
 * serves every caller.
 */
package com.pd.td.artwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pd.td.artwork.callbacks.ArtworkListener;
import com.pd.td.artwork.models.ArtistInfo;
import com.pd.td.artwork.models.ArtistInfoRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.onemobile.http.core.BaseRequest;
import me.onemobile.http.core.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

/** Looks artists' pictures up at the artist-info service (setting "artwork_api_url") off the main thread. */
public final class ArtworkLoader {
    private static ArtworkLoader instance;

    private final Context context;
    /**
     * At most two lookups run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ArtworkLoader(Context context) {
        // Keeps the application context, so the shared instance holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first callers cannot create two instances; contexts passed by later
     * calls are ignored.
     */
    public static synchronized ArtworkLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ArtworkLoader(context);
        }
        return instance;
    }

    public void request(final ArtistInfoRequest request, final ArtworkListener listener) {
        // Read on every request, so a changed setting applies to the next lookup. If the URL is
        // not set, no network call is made and onLoadFailed is posted.
        final String baseUrl = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("artwork_api_url", null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArtistInfo info = baseUrl == null ? null : load(baseUrl, request.artistName);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            listener.onArtistInfoLoaded(info);
                        } else {
                            listener.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    private static ArtistInfo load(String baseUrl, String artistName) {
        BaseRequest httpRequest = BaseRequest.create(baseUrl).addParam("artist", artistName);
        // Each lookup waits about 5 s at most to connect and about 5 s at most for each read.
        httpRequest.connectTimeout = 5000;
        httpRequest.readTimeout = 5000;
        HttpResult response = httpRequest.get();
        // Any status other than 200, or a body that is not a JSON object, counts as a failure.
        if (response.getStatusCode() != 200 || !(response.getBody() instanceof JSONObject)) {
            return null;
        }
        JSONObject json = (JSONObject) response.getBody();
        ArtistInfo info = new ArtistInfo();
        // Falls back to the requested name when the response has none.
        info.name = json.optString("name", artistName);
        JSONArray images = json.optJSONArray("images");
        // A missing images array leaves the list empty. Entries that are not objects are skipped,
        // and a missing size or url becomes an empty string.
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject o = images.optJSONObject(i);
            if (o != null) {
                ArtistInfo.Image image = new ArtistInfo.Image();
                image.size = o.optString("size");
                image.url = o.optString("url");
                info.images.add(image);
            }
        }
        return info;
    }
}
