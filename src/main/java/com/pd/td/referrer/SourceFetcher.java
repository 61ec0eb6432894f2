/*
 * Queries source/query with appid 105, saves the returned data.source through AdPreferences and
 * returns it. Every failure path returns an empty string without saving anything: an exception, a
 * non-200 status, a null body or a missing data object.
 */
package com.pd.td.referrer;

import android.content.Context;

import com.fw.basemodules.net.ApiRequest;
import com.pd.td.util.AdPreferences;

import me.onemobile.json.JsonData;
import me.onemobile.http.core.HttpResult;

public final class SourceFetcher {
    public static String fetchSource(Context context) {
        try {
            HttpResult response = ApiRequest.create(context).setPath("source/query").addParam("appid", "105").get();
            if (response.getStatusCode() == 200) {
                JsonData json = (JsonData) response.getBody();
                if (json != null) {
                    JsonData data = json.optJsonData("data");
                    if (data != null) {
                        // A missing source field gives "", and that empty value is still saved.
                        String source = data.optString("source", "");
                        AdPreferences.getInstance(context).saveSourceReturnFromServer(source);
                        return source;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
