/*
 * Parses a response body as one JSON object and wraps it in JsonData; a body that is not a JSON
 * object makes parse throw.
 */
package com.fw.basemodules.net;

import me.onemobile.http.core.BaseRequest;
import me.onemobile.json.JsonData;

import org.json.JSONObject;

/** Turns the API server's answer into JsonData. */
public final class ResponseParser implements BaseRequest.Parser {
    @Override
    public Object parse(String body) throws Exception {
        return new JsonData(new JSONObject(body));
    }
}
