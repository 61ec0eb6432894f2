package com.pd.td.referrer;

import android.content.Context;

import com.fw.basemodules.net.ApiRequest;

import me.onemobile.json.JsonData;
import me.onemobile.json.JsonDataException;
import me.onemobile.http.core.HttpResult;

public final class ReferralChecker {
    // Returns the server's "result" value for the referrer, or -1 if there is none
    public static int queryAfCheck(Context context, String referrer) {
        // Posts the referrer to the check endpoint on the calling thread.
        HttpResult response = ApiRequest.create(context).setPath("stat/afcheck").addPostParam("refer", referrer).post();
        if (response != null && response.getBody() != null) {
            JsonData json = (JsonData) response.getBody();
            if (json.has("result")) {
                try {
                    return json.getInt("result");
                } catch (JsonDataException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also -1 when there is no response or body, or when "result" is not an int.
        return -1;
    }
}
