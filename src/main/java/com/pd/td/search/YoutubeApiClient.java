/*
 * Runs a cached search request and turns its JSON into a VideoListResult. It then makes a second
 * request, for all found video ids at once, to fill in title, channel, thumbnail, duration and
 * view count. openRequest builds the search URL from a format kept in ApiConfig plus the request
 * arguments, placing args[0] and args[1] around the device language and country. parseResponse
 * passes the reply to parseVideoList, which calls loadVideoDetails. parseCached returns null, so a
 * cache entry yields no parsed result.
 */
package com.pd.td.search;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.net.CachedRequest;
import com.fw.basemodules.utils.StringUtils;
import com.pd.td.config.ApiConfig;
import com.pd.td.model.PlaylistModels.PlaylistResult;
import com.pd.td.model.PlaylistModels.PlaylistResult.PlaylistItem;
import com.pd.td.models.VideoListResult;
import com.pd.td.util.DeviceUtils;

import java.util.List;

import me.onemobile.cache.Cache;
import me.onemobile.http.core.BaseRequest;
import me.onemobile.http.core.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

public final class YoutubeApiClient extends CachedRequest {

    @Override
    public final Object parseResponse(HttpResult response, String cacheKey, String[] args) {
        return parseVideoList(response);
    }

    @Override
    public final Object parseCached(Cache item, String[] args) {
        return null;
    }

    public YoutubeApiClient(Context context) {
        super(context, "MY/MYSL");
        ApiConfig.init(context);
    }

    @Override
    public final HttpResult openRequest(String cacheKey, String url, String... args) {
        // The search format is decoded only on first use and kept in the static ApiConfig field
        // for every later request.
        if (ApiConfig.searchUrlFormat == null) {
            ApiConfig.searchUrlFormat = StringUtils.decode("3yPGJJWOJ6Tz2HyNwPl0uWhyVsA//eZ77egjWG5N74fxKnuDSb3XrIaOiWKcFLjeiVKXBdsm9qsARkt5jWuqEvzHOFgn8KZQJeZoxiXgc4XEPvoDqYaKzGo3fo2278IvjSU9hcJ1kNi0HbsKtJDLGWIDzAD62zgOhze/CT1SMe1Uo4O+skdoFqEQtQPBMo5jXIqepcjzy8c3kpOqHNvP+v8SIBWSokjgH7MuFvIZd9JKsSUOSKCHvBHDpe+WIhiOmVl0lbyuKPsCi8VOqSboXBVBywDuVuwxcRKLiiMUYWi87GB76+Jdf/BzwIVjKA1+QxpesQJM6/lhNlA7a5kMYQ==");
        }
        // The format takes four string values in this order; args must hold at least two entries,
        // or an ArrayIndexOutOfBoundsException is thrown.
        String finalUrl = String.format(ApiConfig.searchUrlFormat, args[0], DeviceUtils.getLanguageCode(this.appContext), DeviceUtils.getCountryCode(this.appContext), args[1]);
        BaseRequest builder = BaseRequest.create(finalUrl);
        builder.connectTimeout = 5000;
        builder.readTimeout = 5000;
        return builder.execute();
    }

    /**
     * Returns null when the response is missing or not 200, when the body is null, when the reply
     * has no items array, or when any exception occurs while parsing. Otherwise the result carries
     * the page count, the page size and the filled playlist.
     */
    private static VideoListResult parseVideoList(HttpResult response) {
        VideoListResult videoListResult = new VideoListResult();
        if (response == null || response.getStatusCode() != 200) {
            return null;
        }
        PlaylistResult result = new PlaylistResult();
        JSONObject json = (JSONObject) response.getBody();
        if (json == null) {
            return null;
        }
        try {
            int totalResults;
            int resultsPerPage;
            // optString stores "" rather than null when nextPageToken is absent.
            result.setNextPageToken(json.optString("nextPageToken"));
            JSONObject pageInfo = json.optJSONObject("pageInfo");
            if (pageInfo != null) {
                totalResults = pageInfo.optInt("totalResults");
                resultsPerPage = pageInfo.optInt("resultsPerPage");
            } else {
                resultsPerPage = 0;
                totalResults = 0;
            }
            // At most 400 results are used, counted in pages of 20
            if (totalResults > 400) {
                totalResults = 400;
            }
            // totalCount is the page count rounded up. For example, 45 results give 2 full pages
            // plus 1, so 3; 400 or more give exactly 20; and 0 gives 0.
            if (totalResults % 20 == 0) {
                videoListResult.totalCount = totalResults / 20;
            } else {
                videoListResult.totalCount = (totalResults / 20) + 1;
            }
            videoListResult.resultsPerPage = resultsPerPage;
            JSONArray items = json.optJSONArray("items");
            if (items != null) {
                for (int index = 0; index < items.length(); index++) {
                    JSONObject itemJson = items.optJSONObject(index);
                    if (itemJson != null) {
                        // Entries with no id object, or with an empty videoId, are skipped, so the
                        // playlist can be shorter than the items array.
                        JSONObject idJson = itemJson.optJSONObject("id");
                        if (idJson != null) {
                            String videoId = idJson.optString("videoId");
                            if (!TextUtils.isEmpty(videoId)) {
                                PlaylistItem item = new PlaylistItem();
                                item.setVideoId(videoId);
                                item.setUrl(String.format(ApiConfig.getVideoUrlFormat(), videoId));
                                result.addItem(item);
                            }
                        }
                    }
                }
                // Details are loaded in place even when no item was kept, and an empty items array
                // still returns a non-null result.
                loadVideoDetails(result);
                videoListResult.result = result;
                return videoListResult;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    // Requests the details of all collected video ids in one call and fills them into the items
    private static PlaylistResult loadVideoDetails(PlaylistResult playlistResult) {
        // detailsUrl stays null when the item list is null and "" when it is empty; both skip the
        // request, and the same object is returned unchanged.
        String detailsUrl = null;
        List playlistItems = playlistResult.items;
        if (playlistItems != null) {
            detailsUrl = "";
            if (playlistItems.size() > 0) {
                String videoIds = "";
                for (int i = 0; i < playlistItems.size(); i++) {
                    // Null entries are skipped, and the id list keeps a trailing comma: ids a and
                    // b give "a,b,".
                    videoIds = playlistItems.get(i) != null ? videoIds + ((PlaylistItem) playlistItems.get(i)).videoId + "," : videoIds;
                }
                detailsUrl = String.format(ApiConfig.getVideoDetailsFormat(), videoIds);
            }
        }
        if (!TextUtils.isEmpty(detailsUrl) && detailsUrl != null) {
            try {
                // The details request uses BaseRequest's defaults, without the 5000 ms timeouts
                // set on the search request.
                HttpResult response = BaseRequest.create(detailsUrl).execute();
                if (response != null && response.getStatusCode() == 200) {
                    JSONObject json = (JSONObject) response.getBody();
                    if (json != null) {
                        JSONArray items = json.optJSONArray("items");
                        if (items != null) {
                            for (int index = 0; index < playlistResult.items.size(); index++) {
                                // Detail entries are matched to playlist items by video id, as a
                                // deleted or private video has none.
                                PlaylistItem item = playlistResult.getItem(index);
                                if (item != null) {
                                    JSONObject itemJson = PlaylistItemsRequest.findDetails(items, item.videoId);
                                    if (itemJson != null) {
                                        JSONObject snippet = itemJson.optJSONObject("snippet");
                                        if (snippet != null) {
                                            item.setTitle(snippet.optString("title"));
                                            item.setChannelTitle(snippet.optString("channelTitle"));
                                            JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                                            // The high thumbnail URL is set only when the
                                            // thumbnails and high objects both exist. optString
                                            // never returns null, so a missing url field sets an
                                            // empty string.
                                            if (!(thumbnails == null || thumbnails.optJSONObject("high") == null || thumbnails.optJSONObject("high").optString("url") == null)) {
                                                item.setThumbnailUrl(thumbnails.optJSONObject("high").optString("url"));
                                            }
                                            // Duration and view count are copied as the raw
                                            // strings from the reply, and only for items that have
                                            // a snippet.
                                            JSONObject contentDetails = itemJson.optJSONObject("contentDetails");
                                            if (contentDetails != null) {
                                                item.setDuration(contentDetails.optString("duration"));
                                            }
                                            JSONObject statistics = itemJson.optJSONObject("statistics");
                                            if (statistics != null) {
                                                item.setViewCount(statistics.optString("viewCount"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while loading details is only logged. Items filled before the failure
                // keep their values, and the rest stay without details.
                e.printStackTrace();
            }
        }
        return playlistResult;
    }
}
