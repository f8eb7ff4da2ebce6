// Stand-in for the RenRen SDK's RennResponse; not the real SDK.
package com.renn.rennsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON answer of one request.
 */
public class RennResponse {

    private final String mResponse;

    public RennResponse(String response) {
        mResponse = response;
    }

    public JSONArray getResponseArray() throws JSONException {
        return new JSONArray(mResponse);
    }

    public JSONObject getResponseObject() throws JSONException {
        return new JSONObject(mResponse);
    }
}
