/*
 * Fetches one page of a playlist's items, makes a second request for the details of all those
 * videos, and caches the combined result. openRequest fills a lazily decoded URL with two params.
 * parseResponse keeps the page token and each item's video id and playback URL, then fillDetails
 * adds title, channel, thumbnail, duration and view count, matching entries by id through
 * findDetails. parseCached rebuilds the result from the cache store.
 */
package com.pd.td.search;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.net.CachedRequest;
import com.pd.td.config.ApiConfig;
import com.pd.td.model.PlaylistModels.PlaylistResult;
import com.pd.td.model.PlaylistModels.PlaylistResult.PlaylistItem;

import java.net.HttpURLConnection;
import java.util.List;

import me.onemobile.cache.Cache;
import me.onemobile.http.core.BaseRequest;
import me.onemobile.http.core.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaylistItemsRequest extends CachedRequest {


    public PlaylistItemsRequest(Context context) {
        super(context, "MY/TLYM");
        ApiConfig.init(context);
    }

    @Override
    public HttpResult openRequest(String request, String reqeustKey, String... params) {
        // With no params there is no request; otherwise both params[0] and params[1] must be
        // present.
        if (params == null) {
            return null;
        }
        // Decoded on first use and kept in ApiConfig for later requests.
        if (ApiConfig.playlistItemsUrl == null) {
            ApiConfig.playlistItemsUrl = com.fw.basemodules.utils.StringUtils.decode("3yPGJJWOJ6Tz2HyNwPl0uWhyVsA//eZ77egjWG5N74cQQPWdqNPJGLiEnvFpyqJ77jEF1XjQ8lOgZ4QXu0KqCWssGd6RSL1HttkL1Y/tdfil2WRCx0fnZkZy4YGqSALomwBpCxIGFppobfSTQssd3MlkH6A2gBCPbKlYfGW8hs1ZzeJ4RkfD89xQJ43HNBwYW7UxXLSOq8O/d+UxKl5UsX0WfgQcspga5EzuNZC1b67QtuFIOK5tRFvm0ySCdeoEWuDfx/EsyPOp2IN0qa3SuLENjyvNicWfIB0f3knMVhk=");
        }
        BaseRequest httpRequest = BaseRequest.create(String.format(ApiConfig.playlistItemsUrl, params[0], params[1]));
        httpRequest.connectTimeout = 5000;
        httpRequest.readTimeout = 5000;
        return httpRequest.execute();
    }

    @Override
    public Object parseResponse(HttpResult response, String request, String[] params) {
        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            PlaylistResult result = new PlaylistResult();
            JSONObject rootObject = (JSONObject) response.getBody();
            if (rootObject == null) {
                return null;
            }
            try {
                // optString gives an empty string when the key is absent, so the stored token is
                // never null.
                String nextPageToken = rootObject.optString("nextPageToken");
                result.setNextPageToken(nextPageToken);

                JSONArray items = rootObject.optJSONArray("items");
                if (items != null) {
                    // Entries without contentDetails or with an empty videoId are skipped, so the
                    // result can hold fewer items than the page.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null) {
                            JSONObject contentDetail = item.optJSONObject("contentDetails");
                            if (contentDetail != null) {
                                String videoId = contentDetail.optString("videoId");
                                if (!TextUtils.isEmpty(videoId)) {
                                    PlaylistItem song = new PlaylistItem();
                                    song.setVideoId(videoId);
                                    song.setUrl(String.format(ApiConfig.getVideoUrlFormat(), videoId));
                                    result.addItem(song);
                                }
                            }
                        }
                    }
                    // The second network request runs here, before caching, so the cached copy
                    // already carries the details.
                    fillDetails(result);
                    me.onemobile.cache.CacheManager.save("temp", 86400000L, result, request, params);
                    return result;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // Null for a failed status, a missing body or items array, or any exception thrown while
        // parsing.
        return null;
    }

    /**
     * Requests details for all items at once. Each item takes the detail entry of its video id, so
     * an entry left out (a deleted or private video) leaves only that item without details.
     */
    private static PlaylistResult fillDetails(PlaylistResult result) {
        // build the details url from the comma separated video ids
        String detailsUrl = null;
        // A null list leaves detailsUrl null and an empty one leaves it empty; either way the
        // check below skips the request.
        List videos = result.items;
        if (videos != null) {
            detailsUrl = "";
            if (videos.size() > 0) {
                String videoIds = "";
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i) != null) {
                        // Each id is followed by a comma, so ids a and b give "a,b," with a
                        // trailing comma; null entries are left out.
                        videoIds = videoIds + ((PlaylistItem) videos.get(i)).videoId + ",";
                    }
                }
                detailsUrl = String.format(ApiConfig.getVideoDetailsFormat(), videoIds);
            }
        }
        if (!TextUtils.isEmpty(detailsUrl)) {
            try {
                // Any failure in this block is caught and printed, and the result is still
                // returned with whatever details were filled so far.
                HttpResult res = BaseRequest.create(detailsUrl).execute();
                if (res != null && res.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject rootObject = (JSONObject) res.getBody();
                    if (rootObject != null) {
                        JSONArray items = rootObject.optJSONArray("items");
                        if (items != null) {
                            // Matching by id means the two arrays need not be in the same order;
                            // each item costs one scan of the details array.
                            for (int i = 0; i < result.items.size(); i++) {
                                PlaylistItem playlistItem = result.getItem(i);
                                if (playlistItem != null) {
                                    JSONObject item = findDetails(items, playlistItem.videoId);
                                    if (item != null) {
                                        JSONObject snippet = item.optJSONObject("snippet");
                                        if (snippet != null) {
                                            playlistItem.setTitle(snippet.optString("title"));
                                            playlistItem.setChannelTitle(snippet.optString("channelTitle"));

                                            JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                                            if (thumbnails != null) {
                                                // Only the "high" thumbnail is used; without it the
                                                // thumbnail URL stays unset.
                                                if (thumbnails.optJSONObject("high") != null && thumbnails.optJSONObject("high").optString("url") != null) {
                                                    playlistItem.setThumbnailUrl(thumbnails.optJSONObject("high").optString("url"));
                                                }
                                            }

                                            // Duration and view count sit inside the snippet
                                            // check, so an entry with no snippet gets neither.
                                            JSONObject contentDetails = item.optJSONObject("contentDetails");
                                            if (contentDetails != null) {
                                                playlistItem.setDuration(contentDetails.optString("duration"));
                                            }

                                            JSONObject statistics = item.optJSONObject("statistics");
                                            if (statistics != null) {
                                                playlistItem.setViewCount(statistics.optString("viewCount"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // the detail entry whose id is the video id, or null when the response leaves it out
    static JSONObject findDetails(JSONArray items, String videoId) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // optString returns an empty string for a missing id, so equals is never called on
            // null.
            if (item != null && item.optString("id").equals(videoId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public Object parseCached(Cache cache, String[] params) {
        // Rebuilds the stored result as a PlaylistResult, details included.
        return (PlaylistResult) cache.toObject(PlaylistResult.class);
    }
}
