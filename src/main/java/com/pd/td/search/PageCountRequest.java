/*
 * Fetches how many items a playlist holds, turns that into a count of ten-item pages, and caches
 * the result. openRequest fills a lazily decoded URL format with the first param, parseResponse
 * reads the count and saves the result, and parseCached rebuilds it from the cache store.
 */
package com.pd.td.search;

import android.content.Context;

import com.fw.basemodules.net.CachedRequest;
import com.fw.basemodules.utils.StringUtils;
import com.pd.td.config.ApiConfig;
import com.pd.td.model.PageCountModels.PageCountResult;

import java.net.HttpURLConnection;

import me.onemobile.cache.Cache;
import me.onemobile.http.core.BaseRequest;
import me.onemobile.http.core.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageCountRequest extends CachedRequest {

    public PageCountRequest(Context context) {
        super(context, "MY/CYM");
        ApiConfig.init(context);
    }

    @Override
    public HttpResult openRequest(String request, String reqeustKey, String... params) {
        // The URL format is decoded on first use and kept in ApiConfig for later requests.
        if (ApiConfig.pageCountUrl == null) {
            ApiConfig.pageCountUrl = StringUtils.decode("3yPGJJWOJ6Tz2HyNwPl0uWhyVsA//eZ77egjWG5N74fgMX5gQTpClkQF22CE+aU92ydZBBPEc+mEFT0sF4W2Kn1pZjZblpQGnjg5CdxrHzCHXfFMbuU8dePSkECJYbxWH2BcSdqetG84bdjGOVCkrs+7zojzFNURjd8hwb34nuBekMeT3WmYgGGOAVvYU4HrW7UxXLSOq8O/d+UxKl5UscqY0fx3FjnzNCdVjoe1qrIdHb5iwYI0a5CwR34EtaHuZvfQnMaZivrcSNMcRKNVcA==");
        }
        // params[0] fills the format's placeholder; both timeouts are 5 seconds.
        BaseRequest httpRequest = BaseRequest.create(String.format(ApiConfig.pageCountUrl, params[0]));
        httpRequest.connectTimeout = 5000;
        httpRequest.readTimeout = 5000;
        return httpRequest.execute();
    }

    @Override
    public Object parseResponse(HttpResult response, String request, String[] params) {
        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            PageCountResult result = new PageCountResult();
            JSONObject rootObject = (JSONObject) response.getBody();
            if (rootObject != null) {
                JSONArray items = rootObject.optJSONArray("items");
                if (items != null) {
                    JSONObject playlist = items.optJSONObject(0);
                    if (playlist != null) {
                        JSONObject listDetail = playlist.optJSONObject("contentDetails");
                        if (listDetail != null) {
                            int videoCount = listDetail.optInt("itemCount");
                            // Ceiling division by ten: 25 items give 3 pages, 30 give 3, and 0
                            // gives 0; a missing itemCount reads as 0.
                            int pageCount = (videoCount % 10 == 0) ? videoCount / 10 : videoCount / 10 + 1;
                            result.setPageCount(pageCount);
                            // Cached under "temp" for 86400000 ms (24 hours), keyed by the request
                            // and params.
                            me.onemobile.cache.CacheManager.save("temp", 86400000L, result, request, params);
                            return result;
                        }
                    }
                }
            }
        }
        // A non-200 status, or any missing level on the path to items[0].contentDetails, gives
        // null.
        return null;
    }

    @Override
    public Object parseCached(Cache cache, String[] params) {
        return cache.toObject(PageCountResult.class);
    }
}
